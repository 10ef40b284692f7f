/*
 * Categories that ProviderConnection.log prints in brackets before each message.
 */
package SolroZo;

public enum LogCategory {
	QUERY, REQUEST
}
