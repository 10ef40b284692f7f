/*
 * Combines two filter conditions with AND or OR and evaluates to a boolean ColumnValue.
 */
package SolroZo;

/** AND or OR of two conditions. */
public class LogicalFilterExpression extends FilterExpression {
	private final FilterExpression left;
	private final LogicalOperator operator;
	private final FilterExpression right;

	public LogicalFilterExpression(FilterExpression left, LogicalOperator operator, FilterExpression right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public FilterExpression getLeft() {
		return left;
	}

	public FilterExpression getRight() {
		return right;
	}

	public LogicalOperator getOperator() {
		return operator;
	}

	@Override
	public ColumnValue evaluate(EvalContext row) {
		// The right side is evaluated only when needed. Any operator other than And, including
		// null, is treated as OR.
		boolean l = left.matches(row);
		return new ColumnValue(operator == LogicalOperator.And ? l && right.matches(row) : l || right.matches(row));
	}
}
