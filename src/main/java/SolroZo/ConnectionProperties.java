package SolroZo;

/**
 * The connection's properties, named ignoring case. The connection itself (see
 * {@link EngineConnection}) is this object; ProviderConnection, ConnectionSource and DataSource
 * are names of it too.
 */
public abstract class ConnectionProperties {
	protected final FieldProperties properties = new FieldProperties();

	public String getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public boolean getBooleanProperty(String name, boolean def) {
		return Strings.toBoolean(getProperty(name), def);
	}

	public boolean getBoolean(ConnectionProperty property, boolean def) {
		return getBooleanProperty(property.name(), def);
	}
}
