package SolroZo;

/**
 * A node of a parsed SQL expression.
 */
public abstract class ValueExpression {

	/** The value of this expression for the row; a null row gives the value without one. */
	public abstract ColumnValue evaluate(EvalContext row);

	public ColumnValue evaluate() {
		return evaluate(null);
	}

	public ColumnValue getValue() {
		return evaluate(null);
	}
}
