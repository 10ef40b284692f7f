package SolroZo;

/**
 * Reads a query's rows from the API: initialize sends the request, and each record read is handed
 * to processRow, which flushes the rows of the result.
 */
public interface RowSink extends FieldFilter {
	void initialize(ProviderConnection connection, QueryRequest request, ContextWrapper runner) throws SugarException;

	void processRow(MetadataResponse context) throws SugarException;

	@Override
	default void apply(RequestContext context) throws SugarException {
		processRow(context.getContext());
	}
}
