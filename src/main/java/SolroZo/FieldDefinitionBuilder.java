/*
 * Collects a column's settings into one FieldDefinition. Type code, type name, table, column name,
 * label, length, nullability and description go to the definition's own setters. Every other
 * setting is stored as a named text attribute, with booleans written as "true" or "false" by
 * String.valueOf.
 */
package SolroZo;

/**
 * Sets up a {@link FieldDefinition} of a column that the engine defines itself.
 */
public class FieldDefinitionBuilder {
	/**
	 * Made once per builder and never replaced, so every setter writes into this same definition.
	 */
	private final FieldDefinition definition = new FieldDefinition();

	public void setDataType(int sqlType) {
		definition.setSqlType(sqlType);
	}

	public void setTableName(String tableName) {
		definition.setModuleName(tableName);
	}

	public void setColumnName(String columnName) {
		definition.setName(columnName);
	}

	public void setDisplayName(String displayName) {
		definition.setLabel(displayName);
	}

	public void setNativeName(String nativeName) {
		definition.setAttribute("other:EnglishName", nativeName);
	}

	public void setSourceName(String sourceName) {
		definition.setAttribute("other:internalname", sourceName);
	}

	public void setNullable(boolean nullable) {
		definition.setNullable(nullable);
	}

	public void setLength(long length) {
		definition.setLength(length);
	}

	public void setSearchable(boolean searchable) {
		definition.setAttribute("searchable", String.valueOf(searchable));
	}

	public void setDescription(String description) {
		definition.setComment(description);
	}

	public void setDefaultValue(String defaultValue) {
		definition.setAttribute("default", defaultValue);
	}

	public void setWriteOnly(boolean writeOnly) {
		definition.setAttribute("writeonly", String.valueOf(writeOnly));
	}

	public void setHidden(boolean hidden) {
		definition.setAttribute("other:ishidden", String.valueOf(hidden));
	}

	public void setAutoIncrement(boolean autoIncrement) {
		definition.setAttribute("autoincrement", String.valueOf(autoIncrement));
	}

	public void setTypeName(String typeName) {
		definition.setType(typeName);
	}

	public void setVirtual(boolean virtual) {
		definition.setAttribute("other:virtual", String.valueOf(virtual));
	}

	/**
	 * Takes any attribute name, including the keys the named setters write (such as "default"), so
	 * whichever of the two is called last sets the value.
	 */
	public void setProperty(String name, String value) {
		definition.setAttribute(name, value);
	}

	public void setHasReportId(boolean hasReportId) {
		definition.setAttribute("other:hasReportId", String.valueOf(hasReportId));
	}

	public void setReportId(String reportId) {
		definition.setAttribute("ReportId", reportId);
	}

	/**
	 * Returns the live definition rather than a copy, so a setter called after build still changes
	 * the returned object.
	 */
	public FieldDefinition build() {
		return definition;
	}
}
