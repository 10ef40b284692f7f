package SolroZo;

/**
 * A condition element of a script: the body of the element runs only when the condition holds.
 */
abstract class BaseCondition {
	protected ParsedElement parsedElement;
	/** The attribute tested. */
	protected AttributeRef attrRef;
	/** The named item the attribute is read from; the current item when null. */
	protected AttributeRef itemRef;
	/** The value template the attribute is compared with. */
	protected AttributeRef compareValue;
	protected String action;
	/** "hasvalue", "equals" or "equalsignorecase". */
	protected String operator;
	protected BaseCondition nested;

	public abstract String getName();

	protected boolean matches(EvaluationContext ctx) throws ConnectorException {
		return matches(this, ctx);
	}

	/** Applies the condition's operator to its attribute. */
	static boolean matches(BaseCondition condition, EvaluationContext ctx) throws ConnectorException {
		String actual = condition.itemRef == null ? condition.attrRef.read(ctx)
				: ctx.get(condition.itemRef.evaluate(ctx) + "." + condition.attrRef.ref);
		if (condition.operator.equals("hasvalue"))
			return !Strings.isEmpty(actual);
		String expected = condition.compareValue.evaluate(ctx);
		return condition.operator.equals("equals") ? Strings.areEqual(actual, expected) : Strings.equalsIgnoreCase(actual, expected);
	}
}
