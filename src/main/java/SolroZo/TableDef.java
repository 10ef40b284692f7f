package SolroZo;

/**
 * A column: its name, SQL type code (java.sql.Types) and its attributes, such as
 * other:EnglishName, the name the API uses.
 */
public class TableDef {
	public String name;
	public String defaultValue;
	protected int sqlType = java.sql.Types.VARCHAR;
	protected FieldProperties properties = new FieldProperties();

	public TableDef(String name, String defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	public int getDataType() {
		return sqlType;
	}

	public void setDataType(int sqlType) {
		this.sqlType = sqlType;
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public FieldProperties getProperties() {
		return properties;
	}
}
