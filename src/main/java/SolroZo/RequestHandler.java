package SolroZo;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/**
 * Sends an {@link HttpRequest} with the JDK's HTTP client, checks the status and hands the parsed
 * JSON of the answer to the listener.
 */
public class RequestHandler {
	private static final HttpClient CLIENT = HttpClient.newHttpClient();
	private final HttpRequest request;
	private final ResponseListener listener;
	private JsonResponseParser parser = new JsonResponseParser();
	private ResponseHandler handler = new ResponseHandler();
	private String body;
	private HttpResponse<byte[]> response;

	public RequestHandler(HttpRequest request, ResponseListener listener) {
		this.request = request;
		this.listener = listener;
	}

	public void setResponseParser(JsonResponseParser parser) {
		this.parser = parser;
	}

	public void setHandler(ResponseHandler handler) {
		this.handler = handler;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/** Sends with POST when a body is set, else with GET. */
	public void execute() throws SugarException {
		send(body == null ? "GET" : "POST");
	}

	public void get() throws SugarException {
		send("GET");
	}

	public void post() throws SugarException {
		send("POST");
	}

	public void put() throws SugarException {
		send("PUT");
	}

	public void delete() throws SugarException {
		send("DELETE");
	}

	/** The answer of the request sent last: its status, headers and bytes. */
	public HttpResponse<byte[]> getResponse() {
		return response;
	}

	private void send(String method) throws SugarException {
		java.net.http.HttpRequest.Builder http = java.net.http.HttpRequest.newBuilder(URI.create(request.getResourcePath()))
				.method(method, body == null ? java.net.http.HttpRequest.BodyPublishers.noBody()
						: java.net.http.HttpRequest.BodyPublishers.ofString(body))
				.header("Content-Type", request.getContentType());
		request.getHeaders().forEach(http::header);
		try {
			response = CLIENT.send(http.build(), HttpResponse.BodyHandlers.ofByteArray());
		} catch (Exception e) {
			throw new SugarException("500", "Could not send " + request.describe(method) + ": " + Strings.errorMessage(e));
		}
		String text = new String(response.body(), StandardCharsets.UTF_8);
		handler.check(request, response.statusCode(), text);
		if (listener != null)
			listener.onResponse(parser.parse(text));
	}
}
