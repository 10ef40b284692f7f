package SolroZo;

/** A condition: its value is true or false. */
public abstract class FilterExpression extends ValueExpression implements QueryCriteria {

	@Override
	public FilterExpression getExpression() {
		return this;
	}

	public boolean matches(EvalContext row) {
		return evaluate(row).asBoolean();
	}
}
