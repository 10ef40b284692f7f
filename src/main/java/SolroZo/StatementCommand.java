package SolroZo;

/** A statement as the provider receives it. */
public class StatementCommand {
	public StatementCommand(QueryNode statement, Object options, Object parameters, Object context) {
	}
}
