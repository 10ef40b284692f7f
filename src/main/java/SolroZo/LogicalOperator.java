/*
 * The two connectives LogicalFilterExpression joins its conditions with.
 */
package SolroZo;

public enum LogicalOperator {
	And, Or
}
