package SolroZo;

/**
 * A parsed statement as the engine runs it: the table it reads or writes, its criteria and the
 * values of an INSERT or UPDATE.
 */
public class QueryRequest extends QueryContext {
	private Object options;

	public QueryRequest(StatementType statementType, String tableName) {
		this.statementType = statementType;
		this.tableName = tableName;
	}

	public QueryContext getTable() {
		return this;
	}

	public QueryContext getQuery() {
		return this;
	}

	public Object getOptions() {
		return options;
	}

	/** The WHERE; without one, criteria whose expression is null. */
	public QueryCriteria getCriteria() {
		return where != null ? where : () -> null;
	}

	public SelectQuery getInsertClause() {
		return statementType == StatementType.INSERT ? this : null;
	}

	public SelectQuery getUpdateClause() {
		return statementType == StatementType.UPDATE ? this : null;
	}
}
