package SolroZo;

import java.util.stream.Collectors;

/**
 * Writes conditions as SQL text.
 */
class ExpressionBuilder {

	private static final ExpressionBuilder INSTANCE=new ExpressionBuilder();

	public static ExpressionBuilder getInstance() {
		return INSTANCE;
	}

	/** A condition as col > 1; AND and OR as (left AND right) and (left OR right). */
	public String build(FilterExpression expression) {
		if(expression instanceof LogicalFilterExpression){
			LogicalFilterExpression logical=(LogicalFilterExpression) expression;
			return "(" + build(logical.getLeft())
					+ (logical.getOperator()==LogicalOperator.And ? " AND " : " OR ")
					+ build(logical.getRight()) + ")";
		}
		FilterCondition condition=(FilterCondition) expression;
		return operand(condition.getLeftOperand()) + " " + condition.getOperator().getSymbol() + " "
				+ operand(condition.getRightOperand());
	}

	/** A column by name, text quoted with inner quotes doubled, NULL, a number as is, a list in parentheses. */
	private String operand(ValueExpression expression) {
		if(expression instanceof FieldReference)
			return ((FieldReference) expression).getName();
		LiteralValueExpression literal=(LiteralValueExpression) expression;
		if(literal.isList())
			return literal.getItems().stream().map(this::operand).collect(Collectors.joining(", ", "(", ")"));
		ColumnValue value=literal.evaluate(null);
		if(value.isNull())
			return "NULL";
		if(literal instanceof StringValueExpression)
			return "'" + value.asString("").replace("'", "''") + "'";
		return value.asString("");
	}
}
