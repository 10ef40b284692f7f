package SolroZo;

import java.util.ArrayList;

/**
 * Predicates read as an AND.
 */
class Conjunction extends ArrayList<Predicate> {

	/**
	 * A new conjunction without repeated predicates, or null when two comparisons (equal, bigger or
	 * smaller) with constant values on one schema can never both hold, as x = 1 AND x = 2 or
	 * x > 5 AND x < 3. All phases simplify alike.
	 */
	public Conjunction simplify(Phase phase) {
		Conjunction nconjunction=new Conjunction();
		next:
		for (Predicate predicate : this) {
			ColumnValue value=constant(predicate);
			for (Predicate kept : nconjunction) {
				ColumnValue keptValue=constant(kept);
				if(value==null || keptValue==null || !predicate.getSchema().equals(kept.getSchema()))
					continue;
				if(predicate.getOperator()==kept.getOperator() && value.equals(keptValue))
					continue next;
				if(disjoint(predicate.getOperator(), value, kept.getOperator(), keptValue))
					return null;
			}
			nconjunction.add(predicate);
		}
		return nconjunction;
	}

	/**
	 * Checks this conjunction's predicates on the schema against the environment's value of its
	 * column: null when one fails; those that hold are dropped unless the settings keep them. A
	 * column the environment does not know leaves the predicates as they are.
	 */
	public Conjunction propagateValues(Schema schema, Environment environment,
			Settings settings) throws ConnectorException {
		boolean known=environment.has(schema.getColumn().getName());
		Conjunction nconjunction=new Conjunction();
		for (Predicate predicate : this) {
			if(known && schema.equals(predicate.getSchema()) && predicate.getValue()!=null){
				if(!new FilterCondition(schema.getColumn().asValueExpression(), predicate.getOperator(),
						predicate.getValue()).matches(environment))
					return null;
				if(!settings.keepKnown)
					continue;
			}
			nconjunction.add(predicate);
		}
		return nconjunction;
	}

	/** The predicate's value when it is a constant other than a list, else null. */
	private static ColumnValue constant(Predicate predicate) {
		ValueExpression value=predicate.getValue();
		if(!(value instanceof LiteralValueExpression) || ((LiteralValueExpression) value).isList())
			return null;
		return ((LiteralValueExpression) value).evaluate(null);
	}

	/** True when x op1 a and x op2 b can never both hold; other operators than comparisons never clash. */
	private static boolean disjoint(ComparisonOperator op1, ColumnValue a, ComparisonOperator op2, ColumnValue b) {
		if(op1!=ComparisonOperator.EQUAL && (op2==ComparisonOperator.EQUAL || isUpper(op1) && isLower(op2)))
			return disjoint(op2, b, op1, a);
		if(op1==ComparisonOperator.EQUAL)
			return !holds(op2, a.compareTo(b));
		if(!isLower(op1) || !isUpper(op2))
			return false;
		boolean strict=(op1==ComparisonOperator.BIGGER || op2==ComparisonOperator.SMALLER);
		return !holds(strict ? ComparisonOperator.SMALLER : ComparisonOperator.SMALLER_EQUAL, a.compareTo(b));
	}

	private static boolean isLower(ComparisonOperator op) {
		return op==ComparisonOperator.BIGGER || op==ComparisonOperator.BIGGER_EQUAL;
	}

	private static boolean isUpper(ComparisonOperator op) {
		return op==ComparisonOperator.SMALLER || op==ComparisonOperator.SMALLER_EQUAL;
	}

	/** Whether a value that compares as c with the operand satisfies the operator. */
	private static boolean holds(ComparisonOperator op, int c) {
		switch (op) {
		case EQUAL:
			return c==0;
		case BIGGER:
			return c>0;
		case BIGGER_EQUAL:
			return c>=0;
		case SMALLER:
			return c<0;
		case SMALLER_EQUAL:
			return c<=0;
		default:
			return true;
		}
	}
}
