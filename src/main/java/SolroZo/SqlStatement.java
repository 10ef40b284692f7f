package SolroZo;

/**
 * A statement the engine runs itself: {@link #run()} validates it, then executes it on the
 * connection, which is also its provider.
 */
public abstract class SqlStatement {
	protected QueryNode statementNode;
	protected Object statementOptions;
	protected StatementCommand command;
	protected Object parameters;
	protected Object options;
	protected ProviderConnection connection;
	protected ScriptContext scriptContext;
	protected boolean checkCapabilities = true;

	protected abstract StatementResult execute() throws Exception;

	protected void validate() throws Exception {
		if (statementNode == null || connection == null)
			throw new SugarException("SQL", "The statement has nothing to run.");
	}

	public StatementResult run() throws SugarException {
		try {
			validate();
			return execute();
		} catch (SugarException e) {
			throw e;
		} catch (Exception e) {
			throw new SugarException("SQL", Strings.errorMessage(e));
		}
	}

	protected ProviderConnection getProvider() {
		return connection;
	}

	protected StatementCommand buildCommand(ProviderConnection provider, StatementCommand command) {
		return command;
	}

	/** Forgets the tables the connection knows, so that they are read again. */
	protected void resetSchemaCache() {
		connection.clearTableCache(null, null, null);
	}
}
