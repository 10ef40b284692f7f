package SolroZo;

/** Fetches a request's answer for a {@link FetchTask}. */
public class HttpFetcher extends RequestHandler {
	public HttpFetcher(HttpRequest request, FetchTask task) {
		super(request, task);
	}
}
