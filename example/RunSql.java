/*
 * Opens a JDBC connection from the first argument and executes the second as SQL. It prints either
 * an update count or a header of column labels followed by one line per row, with values joined by
 * " | ".
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * Runs one SQL statement through the driver and prints its rows or update count.
 * Usage: RunSql "jdbc:sugarcrm:URL=...;User=...;Password=..." "SELECT ..."
 */
public class RunSql {
	public static void main(String[] args) throws Exception {
		try (Connection connection = DriverManager.getConnection(args[0]); Statement statement = connection.createStatement()) {
			// execute returns false when the first result is an update count, not rows.
			if (!statement.execute(args[1])) {
				System.out.println(statement.getUpdateCount() + " row(s) affected");
				return;
			}
			ResultSet rows = statement.getResultSet();
			ResultSetMetaData columns = rows.getMetaData();
			StringBuilder line = new StringBuilder();
			for (int i = 1; i <= columns.getColumnCount(); i++)
				line.append(i > 1 ? " | " : "").append(columns.getColumnLabel(i));
			System.out.println(line);
			while (rows.next()) {
				line.setLength(0);
				// getString gives null for SQL NULL, which StringBuilder appends as "null".
				for (int i = 1; i <= columns.getColumnCount(); i++)
					line.append(i > 1 ? " | " : "").append(rows.getString(i));
				System.out.println(line);
			}
		}
	}
}
