/*
 * A row matches only when both conditions match, and the result is a boolean ColumnValue.
 */
package SolroZo;

/** Two conditions that hold together, as BETWEEN gives them. */
public class PairCondition extends FilterExpression {
	private final FilterCondition first;
	private final FilterCondition second;

	public PairCondition(FilterCondition first, FilterCondition second) {
		this.first = first;
		this.second = second;
	}

	public FilterCondition getFirst() {
		return first;
	}

	public FilterCondition getSecond() {
		return second;
	}

	@Override
	public ColumnValue evaluate(EvalContext row) {
		// The second condition is never evaluated for a row the first rejects.
		return new ColumnValue(first.matches(row) && second.matches(row));
	}
}
