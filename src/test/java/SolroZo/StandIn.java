/*
 * On the first call, starts one local HTTP server on a port the OS picks, loading its data from
 * stubs/sugar-data.json, and builds driver URLs and connections to it. Every test in the JVM
 * shares that server and its data, so a test that writes must undo its changes.
 */
package SolroZo;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

/** Test helper: the SugarCRM stand-in on a free loopback port, and connections to it. */
public class StandIn {
	private static HttpServer server;

	/**
	 * Synchronized so that concurrent first calls start only one server.
	 */
	public static synchronized String url() throws Exception {
		if (server == null)
			server = stubs.SugarStandIn.start(0, Path.of("stubs/sugar-data.json"));
		return "jdbc:sugarcrm:URL=http://127.0.0.1:" + server.getAddress().getPort() + ";User=admin;Password=admin";
	}

	public static Connection connect(String properties) throws Exception {
		// Extra properties go after the URL's own, separated by ";", so they come later in the
		// string than User and Password.
		return DriverManager.getConnection(url() + (properties.isEmpty() ? "" : ";" + properties));
	}

	/** The rows of a query, each row's values joined with "|". */
	public static List<String> rows(Connection connection, String sql) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				// JDBC columns are numbered from 1, and a null value is appended as "null".
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.append(i > 1 ? "|" : "").append(rs.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}
}
