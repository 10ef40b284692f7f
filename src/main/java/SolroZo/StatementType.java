/*
 * Statement kinds of a query; SqlParser's parse sets all but CREATE.
 */
package SolroZo;

public enum StatementType {
	SELECT, INSERT, UPDATE, DELETE, CREATE, EXEC
}
