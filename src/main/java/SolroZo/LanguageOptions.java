package SolroZo;

/** The operation state that language and relationship loading run in. */
public class LanguageOptions {
	private final RequestContext context;

	public LanguageOptions(RequestContext context) {
		this.context = context;
	}

	public RequestContext getContext() {
		return context;
	}
}
