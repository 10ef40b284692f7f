package SolroZo;

/** A parsed SQL statement. */
public abstract class QueryNode {

	/** The statement as a CREATE TABLE definition. */
	public CreateTableDefinition h() {
		return (CreateTableDefinition) this;
	}
}
