package SolroZo;

import java.sql.SQLException;

import org.h2.tools.SimpleResultSet;

/**
 * The engine's java.sql.ResultSet over the rows a {@link ResultTable} holds, forward only and read only;
 * it is its own ResultSetMetaData. H2's SimpleResultSet does the JDBC work.
 */
public class EngineResultSet extends SimpleResultSet {
	private final String tableName;

	public EngineResultSet(ResultTable source, EngineConnection connection) throws SQLException {
		tableName = source.tableName;
		for (int i = 0; i < source.labels.size(); i++)
			addColumn(source.labels.get(i), source.types.get(i), 0, 0);
		for (Object[] row : source.rows)
			addRow(row);
	}

	@Override
	public String getTableName(int column) {
		return tableName;
	}
}
