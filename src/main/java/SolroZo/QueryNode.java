package SolroZo;

/** A parsed SQL statement. */
public abstract class QueryNode {

	/** The statement as a CREATE TABLE definition. */
	public CreateTableDefinition asCreateTable() {
		return (CreateTableDefinition) this;
	}
}
