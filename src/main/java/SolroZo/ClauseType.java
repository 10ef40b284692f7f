/*
 * Kinds of clause a reader can leave pending: WHERE or ORDER BY.
 */
package SolroZo;

public enum ClauseType {
	Where, OrderBy
}
