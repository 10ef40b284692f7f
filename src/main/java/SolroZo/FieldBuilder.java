/*
 * Turns a field's API type name into a java.sql.Types code, matching names ignoring case; any type
 * not listed, including null or empty, becomes VARCHAR.
 */
package SolroZo;

import java.sql.Types;

/**
 * Maps the API's field types to SQL type codes.
 */
public class FieldBuilder {
	private final ProviderConnection connection;

	public FieldBuilder(ProviderConnection connection) {
		this.connection = connection;
	}

	public int toSqlType(String type) {
		// For example "DateTimeCombo" lowercases to "datetimecombo" and gives TIMESTAMP.
		switch (Strings.defaultIfEmpty(type, "").toLowerCase()) {
		case "bool":
			return Types.BOOLEAN;
		case "int":
			return Types.INTEGER;
		case "decimal": case "currency": case "float": case "double":
			return Types.DECIMAL;
		case "date":
			return Types.DATE;
		case "datetime": case "datetimecombo":
			return Types.TIMESTAMP;
		default:
			return Types.VARCHAR;
		}
	}
}
