package SolroZo;

/** A view of an operation's state (see {@link RequestContext}) that shares it. */
public class ContextWrapper extends MetadataResponse {
	public ContextWrapper(RequestContext context) {
		super(context);
	}
}
