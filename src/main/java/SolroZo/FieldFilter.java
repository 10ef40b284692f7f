package SolroZo;

/** Called for each entry that a fetch reads, with the entry in the context's row. */
public interface FieldFilter {
	void apply(RequestContext context) throws SugarException;
}
