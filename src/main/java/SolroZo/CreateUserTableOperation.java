package SolroZo;

import java.sql.JDBCType;

/** The CreateUserTable operation: writes the schema file of a table that CREATE TABLE defines. */
public class CreateUserTableOperation implements Operation {

	@Override
	public String getDescription() {
		return "<rsb:info title=\"CreateUserTable\" desc=\"Creates a schema file for a new table.\">\r\n"
				+ "  <input name=\"TableName\" required=\"true\"/>\r\n"
				+ "  <input name=\"ColumnNames#\"/>\r\n  <input name=\"ColumnDataTypes#\"/>\r\n  <input name=\"ColumnSizes#\"/>\r\n"
				+ "  <input name=\"ColumnIsKeys#\"/>\r\n  <input name=\"ColumnIsNulls#\"/>\r\n  <input name=\"ColumnDefaults#\"/>\r\n"
				+ "  <input name=\"CreateNotExist\"/>\r\n  <input name=\"location\"/>\r\n"
				+ "  <output name=\"AffectedTables\"/>\r\n</rsb:info>";
	}

	/**
	 * Writes TableName.rsd with one column per ColumnNames# item. With CreateNotExist and an
	 * existing file nothing is written and AffectedTables is 0.
	 */
	@Override
	public void execute(MetadataResponse opState) throws SugarException {
		String tableName = opState.getString("TableName");
		String fileName = tableName + ".rsd";
		if (Strings.toBoolean(opState.getString("CreateNotExist"), false) && SchemaWriter.resolve(opState, fileName).exists()) {
			opState.put("AffectedTables", "0");
			opState.flush();
			return;
		}
		int count = Strings.toInt(opState.getString("ColumnNames#"), 0);
		TableDef[] columns = new TableDef[count];
		for (int i = 1; i <= count; i++) {
			TableDef column = new TableDef(opState.getString("ColumnNames#" + i), opState.getString("ColumnDefaults#" + i));
			column.setDataType(sqlType(opState.getString("ColumnDataTypes#" + i)));
			if (Strings.toInt(opState.getString("ColumnSizes#" + i), -1) > 0)
				column.setProperty("columnsize", opState.getString("ColumnSizes#" + i));
			if (Strings.toBoolean(opState.getString("ColumnIsKeys#" + i), false))
				column.setProperty("key", "true");
			if (!Strings.toBoolean(opState.getString("ColumnIsNulls#" + i), true))
				column.setProperty("required", "true");
			if (!Strings.isEmpty(column.defaultValue))
				column.setProperty("default", column.defaultValue);
			columns[i - 1] = column;
		}
		String schema = SchemaWriter.generate(new FieldDescriptor(tableName), columns, new FieldProperties(),
				"sugarcrmadoProviderOperationCaller", null, null, null, null, false);
		SchemaWriter.write(opState, schema, fileName, 2, false);
		opState.put("AffectedTables", "1");
		opState.flush();
	}

	/** The java.sql.Types code of an SQL type name such as VARCHAR or INT; VARCHAR for unknown names. */
	private static int sqlType(String typeName) {
		try {
			return JDBCType.valueOf(typeName.toUpperCase()).getVendorTypeNumber();
		} catch (RuntimeException e) {
			return Script.sqlType(typeName);
		}
	}
}
