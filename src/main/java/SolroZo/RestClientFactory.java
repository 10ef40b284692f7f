package SolroZo;

/** Makes the HTTP requests of a connection and finds its tables' metadata. */
public class RestClientFactory {
	public static HttpRequest createHttpRequest(ConnectionProperties connectionProperties) {
		return new HttpRequest();
	}

	public static TableMetadata getModuleMetadata(ConnectionSource connection, String tableName) throws SugarException {
		return connection.getTableMetadata(tableName);
	}

	/** The descriptor that identifies the table's records in requests: the table's own. */
	public static FieldMetadata getIdField(ConnectionProperties connection, String tableName, boolean required)
			throws SugarException {
		return ((ProviderConnection) connection).getTableMetadata(tableName);
	}
}
