package SolroZo;

/** Makes a new, empty operation state. */
public class ContextFactory {
	public MetadataResponse create() {
		return new MetadataResponse();
	}
}
