package SolroZo;

/**
 * A condition on one schema's column: an operator and the right-hand value, which may be missing.
 */
class Predicate {

	private final Schema schema;
	private final ComparisonOperator operator;
	private final ValueExpression value;

	public Predicate(Schema schema, ComparisonOperator operator, ValueExpression value) {
		this.schema=schema;
		this.operator=operator;
		this.value=value;
	}

	public Schema getSchema() {
		return schema;
	}

	public ComparisonOperator getOperator() {
		return operator;
	}

	public ValueExpression getValue() {
		return value;
	}
}
