package SolroZo;

import java.util.List;

/** Adds imported columns to their tables in the connection's metadata. */
public class ColumnRegistry {
	public static void register(List<ColumnDefinition> columns, ContextWrapper context) {
		ProviderConnection connection = (ProviderConnection) context.getObject("connection");
		for (ColumnDefinition column : columns)
			connection.table(column.tableName).addColumn(column);
	}
}
