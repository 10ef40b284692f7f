package SolroZo;

/** The state of an operation (see {@link RequestContext}) as an operation's response. */
public class MetadataResponse extends RequestContext {
	public MetadataResponse() {
	}

	protected MetadataResponse(RequestContext shared) {
		super(shared);
	}
}
