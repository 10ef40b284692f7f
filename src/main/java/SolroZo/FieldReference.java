package SolroZo;

/**
 * A named expression: a column of a select list or a SET/VALUES pair. Without an expression the
 * name is the column read from the row.
 */
public class FieldReference extends ValueExpression {
	private final String name;
	private final ValueExpression expression;
	private String alias;

	public FieldReference(String name, ValueExpression expression) {
		this.name = name;
		this.expression = expression;
	}

	public String getName() {
		return name;
	}

	public ValueExpression getExpression() {
		return expression == null ? this : expression;
	}

	public String getAlias() {
		return Strings.defaultIfEmpty(alias, name);
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	public ColumnValue evaluate(EvalContext row) {
		if (expression != null)
			return expression.evaluate(row);
		return row == null ? new ColumnValue(null) : row.get(name);
	}
}
