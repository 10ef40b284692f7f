package SolroZo;

import java.util.List;

/**
 * A constant: a number, a boolean, NULL, or the list of an IN.
 */
public class LiteralValueExpression extends ValueExpression {
	private final Object value;

	public LiteralValueExpression(Object value) {
		this.value = value;
	}

	@Override
	public ColumnValue evaluate(EvalContext row) {
		return new ColumnValue(value);
	}

	public boolean isList() {
		return value instanceof List;
	}

	@SuppressWarnings("unchecked")
	public List<ValueExpression> getItems() {
		return (List<ValueExpression>) value;
	}
}
