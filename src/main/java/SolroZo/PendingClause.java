package SolroZo;

/**
 * A condition or sort the request could not express; the driver applies it to the rows read. A
 * Where clause holds a FilterExpression, an OrderBy clause a FieldDescriptor.
 */
public class PendingClause {
	private final Object clause;
	private final ClauseType type;

	public PendingClause(Object clause, ClauseType type) {
		this.clause = clause;
		this.type = type;
	}

	public Object getClause() {
		return clause;
	}

	public ClauseType getType() {
		return type;
	}
}
