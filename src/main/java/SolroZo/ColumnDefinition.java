package SolroZo;

/**
 * A column as CREATE TABLE or the metadata import define it: type name, size, scale, key,
 * nullability, default and auto increment, besides what every column has.
 */
public class ColumnDefinition extends TableDef {
	public String tableName;
	public String dataType;
	public String size;
	public String scale;
	public boolean isKey;
	public boolean isNullable = true;
	public String autoIncrement = "false";

	public ColumnDefinition(String name) {
		super(name, null);
	}

	/** Builds column definitions that differ in a few settings from one template. */
	public static class Builder implements Cloneable {
		public String tableName;
		public String columnName;
		public String label;
		public int sqlType = java.sql.Types.VARCHAR;
		public long length = -1;
		public boolean primaryKey;
		public boolean nullable = true;
		public FieldProperties properties = new FieldProperties();

		public Builder setPrimaryKey(boolean primaryKey) {
			this.primaryKey = primaryKey;
			return this;
		}

		/** The API field the column's values come from. */
		public Builder setSourceColumn(String sourceColumn) {
			properties.put("other:EnglishName", sourceColumn);
			properties.put("other:internalname", sourceColumn);
			return this;
		}

		public Builder setName(String name) {
			this.columnName = name;
			return this;
		}

		public Builder setLabel(String label) {
			this.label = label;
			return this;
		}

		public ColumnDefinition build() {
			ColumnDefinition column = new ColumnDefinition(columnName);
			column.tableName = tableName;
			column.sqlType = sqlType;
			column.dataType = FieldTypeResolver.getTypeName(sqlType);
			column.size = String.valueOf(length);
			column.isKey = primaryKey;
			column.isNullable = nullable;
			column.properties = properties.copy();
			column.properties.put("label", label);
			return column;
		}

		@Override
		public Object clone() {
			try {
				Builder copy = (Builder) super.clone();
				copy.properties = properties.copy();
				return copy;
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
