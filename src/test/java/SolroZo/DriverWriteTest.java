/*
 * Covers writes: INSERT, UPDATE and DELETE on a module table, and the same through Sys_Data, whose
 * Table column names the target module. It also covers the JSON payloads that
 * SugarRestQueryBuilder builds from parsed statements. The first two tests create a row, find its
 * generated Id with a SELECT, and then change and delete it by that Id. The shared server data
 * therefore ends as it began.
 */
package SolroZo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

/** INSERT, UPDATE and DELETE through the driver, and the payloads they send. */
class DriverWriteTest {

	@Test
	void insertUpdateDeleteOnAModule() throws Exception {
		java.sql.Connection c = StandIn.connect("");
		Statement statement = c.createStatement();
		assertEquals(1, statement.executeUpdate("INSERT INTO Accounts (Name, Industry) VALUES ('Written', 'Banking')"));
		// The server creates the Id, so the test looks it up by the Name it just wrote.
		String id = StandIn.rows(c, "SELECT Id FROM Accounts WHERE Name = 'Written'").get(0);
		assertEquals(1, statement.executeUpdate("UPDATE Accounts SET Industry = 'Energy' WHERE Id = '" + id + "'"));
		assertEquals(List.of("Written|Energy"), StandIn.rows(c, "SELECT Name, Industry FROM Accounts WHERE Id = '" + id + "'"));
		assertEquals(1, statement.executeUpdate("DELETE FROM Accounts WHERE Id = '" + id + "'"));
		assertEquals(List.of(), StandIn.rows(c, "SELECT Id FROM Accounts WHERE Name = 'Written'"));
		// A DELETE keyed by Name rather than Id fails with this message.
		assertEquals("No post data specified",
				assertThrows(SQLException.class, () -> statement.executeUpdate("DELETE FROM Accounts WHERE Name = 'Acme Bank'")).getMessage());
	}

	@Test
	void sysDataActsOnTheModuleItsTableNames() throws Exception {
		java.sql.Connection c = StandIn.connect("");
		Statement statement = c.createStatement();
		// Table = 'Accounts' picks the module rather than filtering; the Industry condition and
		// ORDER BY work as they would on Accounts itself.
		assertEquals(List.of("Bluewater Energy", "Delta Power"), StandIn.rows(c, "SELECT Name FROM Sys_Data WHERE Table = 'Accounts' AND Industry = 'Energy' ORDER BY Name"));
		assertEquals(1, statement.executeUpdate("INSERT INTO Sys_Data (Table, Name) VALUES ('Accounts', 'Through Sys_Data')"));
		String id = StandIn.rows(c, "SELECT Id FROM Accounts WHERE Name = 'Through Sys_Data'").get(0);
		// UPDATE and DELETE through Sys_Data also name the module with Table in the WHERE clause,
		// next to the Id condition.
		statement.executeUpdate("UPDATE Sys_Data SET Industry = 'Retail' WHERE Table = 'Accounts' AND Id = '" + id + "'");
		assertEquals(List.of("Retail"), StandIn.rows(c, "SELECT Industry FROM Accounts WHERE Id = '" + id + "'"));
		statement.executeUpdate("DELETE FROM Sys_Data WHERE Table = 'Accounts' AND Id = '" + id + "'");
		assertEquals(List.of(), StandIn.rows(c, "SELECT Id FROM Accounts WHERE Id = '" + id + "'"));
		// Without Table the query has no module to read, so it fails before listing anything.
		assertEquals("The required input [Table] is missing.", assertThrows(SQLException.class, () -> StandIn.rows(c, "SELECT * FROM Sys_Data")).getMessage());
	}

	@Test
	void payloadsFormatValuesAsTheirColumnsNeed() throws Exception {
		// The table is built by hand; each column's other:EnglishName is the key that the payload
		// uses for it.
		TableMetadata table = new TableMetadata("T");
		table.setAttribute("other:EnglishName", "T");
		// The second values are java.sql.Types codes: 12 is VARCHAR, 16 is BOOLEAN and 93 is
		// TIMESTAMP.
		String[][] columns = { { "Name", "12", "name" }, { "Flag", "16", "flag" }, { "Due", "93", "due" }, { "Links", "12", "contacts" } };
		for (String[] c : columns) {
			TableDef column = new TableDef(c[0], null);
			column.setDataType(Integer.parseInt(c[1]));
			column.setProperty("other:EnglishName", c[2]);
			table.addColumn(column);
		}
		// Marking Links as a link column turns its value into an add list of related ids instead
		// of a plain field.
		table.getColumn("Links").setProperty("other:isLinkColumn", "true");
		// In the expected insert JSON the empty Name is left out and 'yes' becomes true. The
		// timestamp gains a T and a +00:00 offset. The list a, 'b' splits on the comma into the
		// ids a and b.
		QueryRequest insert = (QueryRequest) SqlParser.parse("INSERT INTO T (Name, Flag, Due, Links) VALUES ('', 'yes', '2024-01-05 10:00:00', 'a, ''b''')");
		assertEquals("{\"flag\":true,\"due\":\"2024-01-05T10:00:00+00:00\",\"contacts\":{\"add\":[{\"id\":\"a\"},{\"id\":\"b\"}],\"create\":[]}}",
				new SugarRestQueryBuilder(insert, table).buildInsertData(insert));
		QueryRequest update = (QueryRequest) SqlParser.parse("UPDATE T SET Name = '', Flag = 0 WHERE Id = 'x'");
		// Unlike INSERT, UPDATE keeps an empty Name as "" and writes the 0 flag as false.
		assertEquals("{\"name\":\"\",\"flag\":false}", new SugarRestQueryBuilder(update, table).buildUpdateData(update));
		QueryRequest empty = (QueryRequest) SqlParser.parse("INSERT INTO T (Name) VALUES (NULL)");
		// An insert whose only value is NULL leaves no fields, and that is an error rather than an
		// empty object.
		assertEquals("Failed to generate post data for INSERT.",
				assertThrows(ConnectorException.class, () -> new SugarRestQueryBuilder(empty, table).buildInsertData(empty)).getMessage());
	}
}
