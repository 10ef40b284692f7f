package SolroZo;

/** The WHERE of a statement; its expression is null when there is none. */
public interface QueryCriteria {
	FilterExpression getExpression();
}
