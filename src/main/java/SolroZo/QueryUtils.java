package SolroZo;

import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;

/** Helpers that read tables, statements and rows for the request builders and readers. */
public class QueryUtils {

	public static TableMetadata loadTableMetadata(MetadataResponse context, String tableName) throws SugarException {
		return ((ProviderConnection) context.get("connection")).getTableMetadata(tableName);
	}

	public static TableMetadata loadTableMetadata(DataSource connection, String tableName) throws SugarException {
		return connection.getTableMetadata(tableName);
	}

	/** The table's own descriptor, whose attributes (such as other:EnglishName) requests read. */
	public static FieldDescriptor loadFieldMetadata(MetadataResponse context, String tableName, boolean required)
			throws SugarException {
		return loadTableMetadata(context, tableName);
	}

	public static FieldDescriptor loadTable(ProviderConnection connection, String catalog, String schema, String tableName,
			boolean required, boolean refresh) throws SugarException {
		return connection.getTableMetadata(tableName);
	}

	public static TableDef[] loadTableDefs(DataSource connection, String catalog, String schema, String tableName)
			throws SugarException {
		return connection.getTableMetadata(tableName).getColumns().toArray(new TableDef[0]);
	}

	/** The value the WHERE binds to the column, or "" (see {@link ConnectorRequests#findFieldValue}). */
	public static String getColumnValue(ValueExpression where, String column) {
		return where instanceof FilterExpression ? ConnectorRequests.findFieldValue((FilterExpression) where, column) : "";
	}

	public static String getWhereValue(QueryCriteria criteria, String column) {
		return criteria == null ? "" : ConnectorRequests.findFieldValue(criteria.getExpression(), column);
	}

	/** A column without a list of supported operators supports all of them. */
	public static boolean isOperatorSupported(String supportedOperators, ComparisonOperator op) {
		return Strings.isNullOrEmpty(supportedOperators)
				|| Strings.contains(Strings.split(supportedOperators, ","), op.getSymbol(), true);
	}

	/**
	 * Reads "column op constant" for a request: the table's column and its name (the attribute's
	 * value when the column has it), and the constant's text or, for a list, its values. False when
	 * the left side is not a column of the table or the right side not a constant.
	 */
	public static boolean resolveCondition(FilterCondition condition, FilterValue left, FilterValue right,
			TableMetadata table, ComparisonOperator op, String attribute) throws ConnectorException {
		ValueExpression l = condition.getLeftOperand();
		ValueExpression r = condition.getRightOperand();
		if (!(l instanceof FieldExpression) || !(r instanceof LiteralValueExpression)
				|| !table.hasColumn(((FieldReference) l).getName(), null))
			return false;
		left.column = table.getColumn(((FieldReference) l).getName());
		left.text = Strings.defaultIfEmpty(left.column.getProperty(attribute), left.column.getName());
		if (((LiteralValueExpression) r).isList()) {
			for (ValueExpression item : ((LiteralValueExpression) r).getItems())
				right.getValues().add(item.evaluate().asString(""));
		} else
			right.text = r.evaluate().asString(null);
		return true;
	}

	/** Adds each column's value under its column name where the row has it under the attribute's name. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void mirrorValues(HashMap mirrorFields, TableMetadata table, String attribute) {
		for (TableDef column : table.getColumns()) {
			String source = column.getProperty(attribute);
			if (source != null && mirrorFields.containsKey(source))
				mirrorFields.put(column.getName(), mirrorFields.get(source));
		}
	}

	/** The columns flagged by the attribute take the value the criteria bind to them. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void mirrorValues(HashMap mirrorFields, TableMetadata table, QueryCriteria criteria,
			Hashtable mirrorNames, String attribute) {
		for (TableDef column : table.getColumns()) {
			String value = getWhereValue(criteria, column.getName());
			if (Strings.toBoolean(column.getProperty(attribute), false) && !Strings.isNullOrEmpty(value)) {
				mirrorNames.put(column.getName(), value);
				mirrorFields.put(column.getName(), value);
			}
		}
	}

	/** Writes the mirrored values into the row, and keeps the row's values of the mirrored fields. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void mirrorValues(HashMap mirrorFields, FieldProperties row, Hashtable mirrorNames) {
		for (Object key : mirrorFields.keySet().toArray())
			if (row.has((String) key))
				mirrorFields.put(key, row.get((String) key));
		mirrorNames.forEach((name, value) -> row.put((String) name, (String) value));
	}

	/** How a value of the SQL type is written into JSON. */
	public static int toJsonType(int sqlType, int def) {
		switch (sqlType) {
		case Types.BOOLEAN: case Types.BIT:
			return JsonType.BOOLEAN;
		case Types.INTEGER: case Types.BIGINT: case Types.SMALLINT: case Types.DECIMAL: case Types.NUMERIC: case Types.DOUBLE:
			return JsonType.NUMBER;
		default:
			return def;
		}
	}

	public static String generateSchema(FieldDescriptor table, TableDef[] columns, FieldProperties props, String getOp,
			String postOp, String mergeOp, String deleteOp, String getDeletedOp, boolean simpleNames) {
		return SchemaWriter.generate(table, columns, props, getOp, postOp, mergeOp, deleteOp, getDeletedOp, simpleNames);
	}
}
