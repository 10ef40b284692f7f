/*
 * Gathers a field's metadata through setters and builds a column from it in toColumnBuilder. Name,
 * module, label, length, nullability, key flag and SQL type are plain fields; the remaining
 * descriptive setters write string entries into the attribute map, which becomes the column's
 * properties. The column's SQL type comes from the builder when one is set, so setSqlType matters
 * only without it, and setIdName depends on setType having run first.
 */
package SolroZo;

/**
 * A field as the metadata describes it, before it becomes a table column through
 * {@link #toColumnBuilder()}. Its attributes become the column's properties.
 */
public class FieldDefinition {
	private String name;
	private String type = "";
	private String moduleName;
	private String label;
	/**
	 * Stays -1 unless setLength is called, and reaches the column unchanged.
	 */
	private long length = -1;
	private boolean nullable = true;
	private boolean primaryKey;
	/**
	 * Default used only while no builder is set.
	 */
	private int sqlType = java.sql.Types.VARCHAR;
	private FieldBuilder builder;
	/**
	 * Every value is a string; the boolean setters store "true" or "false".
	 */
	private final FieldProperties attributes = new FieldProperties();

	public FieldDefinition getDefinition() {
		return this;
	}

	public void setAttribute(String attribute, String value) {
		attributes.put(attribute, value);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColumnName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTableName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setDisplayName(String displayName) {
		attributes.put("displayname", displayName);
	}

	/** The API's own name of the field. */
	public void setOriginalName(String originalName) {
		// The same name is kept under both keys.
		attributes.put("other:EnglishName", originalName);
		attributes.put("other:internalname", originalName);
	}

	public void setAggregate(boolean aggregate) {
		attributes.put("other:aggregate", String.valueOf(aggregate));
	}

	public void setPrecision(String precision) {
		attributes.put("precision", precision);
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public void setReadOnly(boolean readOnly) {
		attributes.put("readonly", String.valueOf(readOnly));
	}

	public void setComment(String comment) {
		attributes.put("description", comment);
	}

	/** A related field names the id field to filter by instead. */
	public void setIdName(String idName) {
		// Reads the current type: with type "Relate" and idName "account_id" the entry is stored,
		// while before setType, with type still "", the call does nothing; a null or empty idName
		// is also ignored.
		if (!Strings.isNullOrEmpty(idName) && "relate".equalsIgnoreCase(type))
			attributes.put("other:relatedId", idName);
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public void setSortable(boolean sortable) {
		attributes.put("other:sortable", String.valueOf(sortable));
	}

	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}

	/** Set when the SQL type comes from the field's API type. */
	public void setBuilder(FieldBuilder builder) {
		this.builder = builder;
	}

	public ColumnDefinition.Builder toColumnBuilder() {
		ColumnDefinition.Builder column = new ColumnDefinition.Builder();
		column.tableName = moduleName;
		column.columnName = name;
		column.label = label;
		// With a builder, type "float" gives DECIMAL whatever setSqlType stored.
		column.sqlType = builder == null ? sqlType : builder.toSqlType(type);
		column.length = length;
		column.primaryKey = primaryKey;
		column.nullable = nullable;
		column.properties = attributes.copy();
		return column;
	}
}
