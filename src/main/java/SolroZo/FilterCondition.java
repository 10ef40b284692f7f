package SolroZo;

import java.util.regex.Pattern;

/**
 * A comparison: left operand, operator, right operand. The right side of IN and NOT IN is a
 * list literal; IS and IS NOT compare with NULL.
 */
public class FilterCondition extends FilterExpression {
	private final ValueExpression left;
	private final ComparisonOperator operator;
	private final ValueExpression right;

	public FilterCondition(ValueExpression left, ComparisonOperator operator, ValueExpression right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public ValueExpression getLeftOperand() {
		return left;
	}

	public ValueExpression getRightOperand() {
		return right;
	}

	public ComparisonOperator getOperator() {
		return operator;
	}

	@Override
	public ColumnValue evaluate(EvalContext row) {
		ColumnValue l = left.evaluate(row);
		switch (operator) {
		case IS:
			return new ColumnValue(l.isNull());
		case IS_NOT:
			return new ColumnValue(!l.isNull());
		case IN:
		case NOT_IN:
			boolean found = false;
			for (ValueExpression item : ((LiteralValueExpression) right).getItems())
				found |= !l.isNull() && l.equals(item.evaluate(row));
			return new ColumnValue(!l.isNull() && found == (operator == ComparisonOperator.IN));
		default:
		}
		ColumnValue r = right.evaluate(row);
		// Comparisons with NULL are never true, as in SQL.
		if (l.isNull() || r.isNull())
			return new ColumnValue(false);
		int c = l.compareTo(r);
		switch (operator) {
		case EQUAL:
			return new ColumnValue(c == 0);
		case NOT_EQUAL:
			return new ColumnValue(c != 0);
		case BIGGER:
			return new ColumnValue(c > 0);
		case BIGGER_EQUAL:
			return new ColumnValue(c >= 0);
		case SMALLER:
			return new ColumnValue(c < 0);
		case SMALLER_EQUAL:
			return new ColumnValue(c <= 0);
		default:
			return new ColumnValue(likePattern(r.asString("")).matcher(l.asString("")).matches());
		}
	}

	/** % matches any text and _ one character; the match ignores case. */
	static Pattern likePattern(String like) {
		StringBuilder regex = new StringBuilder();
		for (char ch : like.toCharArray())
			regex.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	}
}
