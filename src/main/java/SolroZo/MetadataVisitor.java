package SolroZo;

/** Called for each metadata entry a fetch reads, with the entry as the context's row. */
public interface MetadataVisitor {
	void visit(ContextWrapper metadata) throws SugarException;
}
