package SolroZo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cdata.jdbc.sugarcrm.SugarCRMSPResultSet;

/** Through the driver: procedures, CREATE TABLE and the conditions of schema files. */
class DriverProceduresTest {
	/**
	 * JUnit creates a fresh folder for each test, so schema files do not carry over between tests.
	 */
	@TempDir
	Path dir;

	@Test
	void createSchemaWritesToAFileAStreamOrFileData() throws Exception {
		java.sql.Connection c = StandIn.connect("");
		// A FileName without an extension gets ".rsd" added, as the next read of accounts.rsd
		// shows.
		ResultSet result = c.createStatement().executeQuery("EXEC CreateSchema TableName = 'Accounts', FileName = '" + dir.resolve("accounts") + "'");
		assertTrue(result instanceof SugarCRMSPResultSet && result.next());
		assertEquals("success", result.getString("Result"));
		String file = Files.readString(dir.resolve("accounts.rsd"));
		assertTrue(file.contains("title=\"accounts\"") && file.contains("<attr name=\"industry\""), file);
		// A name that already ends in ".RSD", in any case, is kept as given without a second
		// extension.
		StandIn.rows(c, "EXEC CreateSchema TableName = 'Accounts', FileName = '" + dir.resolve("upper.RSD") + "'");
		assertTrue(Files.exists(dir.resolve("upper.RSD")));
		// Without FileName the schema comes back base64-encoded in the first column. Its title is
		// the table name, while the file written above took its title from the file name.
		String data = StandIn.rows(c, "EXEC CreateSchema TableName = 'Accounts'").get(0).split("\\|")[0];
		String decoded = new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
		assertEquals(file.replace("title=\"accounts\"", "title=\"Accounts\""), decoded);
		Files.writeString(dir.resolve("Odd.rsd"), "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Odd\">"
				+ "<attr name=\"Due Date\" xs:type=\"date\"/></rsb:info></rsb:script>");
		// With Location set, CreateSchema finds Odd.rsd in the folder and writes relative
		// FileNames there.
		java.sql.Connection located = StandIn.connect("Location=" + dir);
		StandIn.rows(located, "EXEC CreateSchema TableName = 'Odd', FileName = 'simple'");
		StandIn.rows(located, "EXEC CreateSchema TableName = 'Odd', FileName = 'plain', SimplifyNames = 'false'");
		// Names are simplified by default, so "Due Date" becomes "DueDate"; SimplifyNames =
		// 'false' keeps the space.
		assertTrue(Files.readString(dir.resolve("simple.rsd")).contains("name=\"DueDate\" xs:type=\"date\""));
		assertTrue(Files.readString(dir.resolve("plain.rsd")).contains("name=\"Due Date\""));
		Files.copy(dir.resolve("accounts.rsd"), dir.resolve("copied.rsd"));
		// A schema file copied under a new name is queried as a table of that name and returns the
		// same rows.
		assertEquals(List.of("Bluewater Energy", "Delta Power"), StandIn.rows(located, "SELECT name FROM copied WHERE industry = 'Energy' ORDER BY name"));
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		CallableStatement call = c.prepareCall("{call CreateSchema(?)}");
		// Position 1 maps to the procedure's first declared input.
		call.setString(1, "Accounts");
		call.setObject("FileStream", stream);
		// setNull drops FileName so that the output goes to FileStream, whose content matches the
		// base64 data decoded above.
		call.setNull("FileName", Types.VARCHAR);
		assertTrue(call.execute() && call.getResultSet() instanceof SugarCRMSPResultSet);
		assertEquals(decoded, stream.toString(StandardCharsets.UTF_8));
	}

	@Test
	void oauthProceduresReturnTokensTheStandInAccepts() throws Exception {
		java.sql.Connection c = StandIn.connect("");
		String[] tokens = StandIn.rows(c, "EXEC GetOAuthAccessToken").get(0).split("\\|");
		// tokens[0] is the access token and tokens[1] the refresh token, and refreshing must give
		// a different access token.
		String[] refreshed = StandIn.rows(c, "EXEC RefreshOAuthAccessToken OAuthRefreshToken = '" + tokens[1] + "'").get(0).split("\\|");
		assertNotEquals(tokens[0], refreshed[0]);
		// Only the tokens reach the connection, which goes on as before.
		assertTrue(StandIn.rows(c, "SELECT Name FROM Relationships").contains("accounts_contacts"));
		assertTrue(StandIn.rows(c, "EXEC GetOAuthAuthorizationURL").get(0).matches("http://127\\.0\\.0\\.1:\\d+/rest/v11_17/oauth2/token"));
		// An unknown refresh token is rejected with an SQLException.
		assertThrows(SQLException.class, () -> StandIn.rows(c, "EXEC RefreshOAuthAccessToken OAuthRefreshToken = 'unknown'"));
	}

	@Test
	void createTableWritesASchemaFileOnlyOnCreate() throws Exception {
		String sql = "CREATE TABLE MyTable (Id VARCHAR(36), Name VARCHAR(100))";
		java.sql.Connection onCreate = StandIn.connect("GenerateSchemaFiles=OnCreate;Location=" + dir);
		// A CreateSchema that fails leaves schema file generation on.
		assertThrows(SQLException.class, () -> StandIn.rows(onCreate, "EXEC CreateSchema TableName = 'Nope'"));
		// CREATE TABLE reports zero updated rows and writes MyTable.rsd into the Location folder.
		assertEquals(0, onCreate.createStatement().executeUpdate(sql));
		String file = Files.readString(dir.resolve("MyTable.rsd"));
		assertTrue(file.contains("<attr name=\"Id\"") && file.contains("<attr name=\"Name\""), file);
		// Without GenerateSchemaFiles=OnCreate the same statement is refused with this message.
		assertEquals("The provider does not allow the \"CREATE\" operation.",
				assertThrows(SQLException.class, () -> StandIn.connect("").createStatement().executeUpdate(sql)).getMessage());
	}

	@Test
	void schemaFileConditionsDecideWhatRuns() throws Exception {
		Files.writeString(dir.resolve("Checks.rsd"), "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
				+ "<rsb:info title=\"Checks\"><attr name=\"Result\" xs:type=\"string\"/><input name=\"Mode\"/></rsb:info>"
				+ "<rsb:script method=\"GET\"><rsb:equals attr=\"_input.Mode\" value=\"on\" case=\"ignore\"><rsb:set attr=\"Result\" value=\"equal\"/><rsb:push/></rsb:equals>"
				+ "<rsb:check attr=\"_input.Mode\"><rsb:set attr=\"Result\" value=\"[_input.Mode] given\"/><rsb:push/></rsb:check></rsb:script></rsb:script>");
		java.sql.Connection c = StandIn.connect("Location=" + dir);
		// Mode 'ON' runs both blocks: equals ignores case, and check fires when the input is
		// present, with [_input.Mode] replaced by the value. Without Mode neither block runs, so
		// no rows come back.
		assertEquals(List.of("equal", "ON given"), StandIn.rows(c, "SELECT Result FROM Checks WHERE Mode = 'ON'"));
		assertEquals(List.of("off given"), StandIn.rows(c, "SELECT Result FROM Checks WHERE Mode = 'off'"));
		assertEquals(List.of(), StandIn.rows(c, "SELECT Result FROM Checks"));
		// An input is no filter of the rows that the script reads.
		Files.writeString(dir.resolve("Kinds.rsd"), "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
				+ "<rsb:info title=\"Kinds\" other:EnglishName=\"Accounts\"><attr name=\"name\" other:internalName=\"name\"/><input name=\"Kind\"/></rsb:info>"
				+ "<rsb:check attr=\"_input.Kind\"><rsb:push op=\"sugarcrmadoProviderOperationCaller\"/></rsb:check></rsb:script>");
		// The other:EnglishName of Accounts makes the push read that module, so a known account
		// appears though no row carries Kind 'x'.
		assertTrue(StandIn.rows(c, "SELECT name FROM Kinds WHERE Kind = 'x'").contains("Acme Bank"));
	}

	@Test
	void downloadFileReadsARecordsFile() throws Exception {
		java.sql.Connection c = StandIn.connect("");
		ResultSet file = c.createStatement().executeQuery("EXEC DownloadFile ResourceId = 'doc1'");
		assertTrue(file.next());
		assertEquals("notes.txt", file.getString("FileName"));
		// FileData holds the file's content base64-encoded.
		assertEquals("Call Acme Bank on Monday.\n", new String(Base64.getDecoder().decode(file.getString("FileData")), StandardCharsets.UTF_8));
		// With OutputFolder the file is written to disk under its own name.
		StandIn.rows(c, "EXEC DownloadFile ResourceId = 'doc2', Module = 'Documents', OutputFolder = '" + dir + "'");
		assertEquals("item,price\nwidget,4.50\n", Files.readString(dir.resolve("prices.csv")));
	}

	@Test
	void sysIndexesListsKeyColumns() throws Exception {
		java.sql.Connection c = StandIn.connect("GenerateSchemaFiles=OnCreate;Location=" + dir);
		c.createStatement().executeUpdate("CREATE TABLE Keyed (Id VARCHAR(36) PRIMARY KEY, Label VARCHAR(50))");
		// Only the PRIMARY KEY column is listed, with IsPrimary true.
		assertEquals(List.of("Keyed|Id|true"), StandIn.rows(c, "SELECT TableName, ColumnName, IsPrimary FROM Sys_Indexes"));
	}

	@Test
	void clearMetadataCacheRereadsSchemaFilesAndRequiredInputsAreRefused() throws Exception {
		String schema = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Cached\">%s</rsb:info></rsb:script>";
		Files.writeString(dir.resolve("Cached.rsd"), String.format(schema, "<attr name=\"A\"/>"));
		java.sql.Connection c = StandIn.connect("Location=" + dir);
		assertEquals(1, c.createStatement().executeQuery("SELECT * FROM Cached").getMetaData().getColumnCount());
		Files.writeString(dir.resolve("Cached.rsd"), String.format(schema, "<attr name=\"A\"/><attr name=\"B\"/>"));
		// The first query cached the one-column schema, and clearing the cache by Name makes the
		// next query reread the changed file and see two columns.
		c.createStatement().execute("EXEC Sys_ClearMetadataCache Name = 'Cached'");
		assertEquals(2, c.createStatement().executeQuery("SELECT * FROM Cached").getMetaData().getColumnCount());
		// A required procedure input left out is refused with a message naming it.
		assertEquals("The required input [TableName] is missing.",
				assertThrows(SQLException.class, () -> StandIn.rows(c, "EXEC CreateSchema FileName = 'x.rsd'")).getMessage());
	}
}
