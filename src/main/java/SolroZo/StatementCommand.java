package SolroZo;

/** A statement as the provider receives it. */
public class StatementCommand {
	private final QueryNode statement;

	public StatementCommand(QueryNode statement, Object options, Object parameters, Object context) {
		this.statement = statement;
	}

	public QueryNode getStatement() {
		return statement;
	}
}
