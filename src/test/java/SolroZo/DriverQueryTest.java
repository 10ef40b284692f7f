/*
 * Exercises the JDBC driver end to end against the local HTTP server that StandIn starts. It
 * covers sign-in properties and credential checks, SELECT with filters, sorting and paging, the
 * filter JSON that a WHERE clause becomes, and COUNT aggregates. Most checks go through
 * StandIn.rows, which flattens each row into one "|"-joined string, so expected values are written
 * in that form. whereBecomesFilterJson calls the parser and the request builder directly so it can
 * inspect the request body.
 */
package SolroZo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Signing in, SELECT and COUNT(DISTINCT) through the driver against the SugarCRM stand-in. */
class DriverQueryTest {

	@Test
	void connectsWithTheTokenAndChecksCredentials() throws Exception {
		// StandIn.connect("") adds no properties, so this uses the plain URL with the admin
		// credentials; a Sys_Connect read returning "true" is how a successful sign-in is
		// observed.
		assertEquals(List.of("true"), StandIn.rows(StandIn.connect(""), "SELECT * FROM Sys_Connect"));
		// Cutting the password leaves only User and URL, so getConnection must fail with the
		// required-properties message.
		String noPassword = StandIn.url().replace(";Password=admin", "");
		assertEquals("These 3 properties are required in order to connect to SugarCRM: User, Password, URL.",
				assertThrows(SQLException.class, () -> java.sql.DriverManager.getConnection(noPassword)).getMessage());
		// Password=wrong comes after the URL's own Password and must be the one used, since
		// sign-in is expected to fail with the 401 status in the message.
		assertTrue(assertThrows(SQLException.class, () -> StandIn.connect("Password=wrong")).getMessage().contains("401"));
		// The Bearer header carries the same token.
		assertEquals(List.of("true"), StandIn.rows(StandIn.connect("UseBearerTokenAuthentication=true"), "SELECT * FROM Sys_Connect"));
		// A URL with a trailing slash or index.php signs in and reads at the same addresses.
		for (String form : new String[] { "/", "/index.php" })
			assertEquals(List.of("acc1"), StandIn.rows(java.sql.DriverManager.getConnection(StandIn.url().replace(";User", form + ";User")),
					"SELECT Id FROM Accounts WHERE Name = 'Acme Bank'"));
	}

	@Test
	void selectFiltersSortsAndPages() throws Exception {
		// PageSize=2 forces more than one page request for any result above two rows, so the later
		// five-row query also checks that the pages are joined in order.
		java.sql.Connection c = StandIn.connect("PageSize=2");
		assertEquals(List.of("acc1|Acme Bank|Banking", "acc3|Cedar Savings|Banking"),
				StandIn.rows(c, "SELECT Id, Name, Industry FROM Accounts WHERE Industry = 'Banking' ORDER BY Name"));
		assertEquals(List.of("acc4", "acc3", "acc2", "acc1"), StandIn.rows(c, "SELECT Id FROM Accounts WHERE Industry IN ('Banking', 'Energy') ORDER BY Name DESC"));
		// Five rows come back in id order; acc6 is absent here and only shows up with
		// IncludeDeleted=true in the check below.
		assertEquals(List.of("acc1", "acc2", "acc3", "acc4", "acc5"), StandIn.rows(c, "SELECT Id FROM Accounts WHERE Name LIKE '%e%' OR Industry IS NULL"));
		assertEquals(List.of("acc2", "acc4"), StandIn.rows(c, "SELECT Id FROM Accounts WHERE Industry NOT IN ('Banking') AND Industry IS NOT NULL"));
		// An OR with a side the filter can't say is read whole and applied by the driver.
		assertEquals(List.of("acc1", "acc3", "acc4"), StandIn.rows(c, "SELECT Id FROM Accounts WHERE 'Banking' = Industry OR Name = 'Delta Power'"));
		assertTrue(StandIn.rows(StandIn.connect("IncludeDeleted=true"), "SELECT Id FROM Accounts").contains("acc6"));
		// An unknown column is reported with both the column and the table name.
		assertEquals("Invalid column name 'Nope' for table 'Accounts'.",
				assertThrows(SQLException.class, () -> StandIn.rows(c, "SELECT Nope FROM Accounts")).getMessage());
	}

	@Test
	void whereBecomesFilterJson() throws Exception {
		// The cast is needed because getTableMetadata is not part of java.sql.Connection, and the
		// request builder needs that metadata.
		EngineConnection connection = (EngineConnection) StandIn.connect("");
		TableMetadata accounts = connection.getTableMetadata("Accounts");
		// Each pair is a WHERE fragment and a piece the body must contain. The date case turns a
		// bare date into midnight with a +00:00 offset, and deleted = 'yes' becomes boolean true.
		// The LIKE and IS NULL cases check only the operator part.
		String[][] cases = { { "industry = 'x'", "{\"industry\":{\"$equals\":\"x\"}}" }, { "industry <> 'x'", "{\"industry\":{\"$not_equals\":\"x\"}}" },
				{ "name > 'C'", "{\"name\":{\"$gt\":\"C\"}}" }, { "date_entered < '2024-02-01'", "{\"date_entered\":{\"$lt\":\"2024-02-01T00:00:00+00:00\"}}" },
				{ "industry IN ('a','b')", "{\"industry\":{\"$in\":[\"a\",\"b\"]}}" }, { "industry NOT IN ('a')", "{\"industry\":{\"$not_in\":[\"a\"]}}" },
				{ "name LIKE '%a%'", "$contains\":\"a\"" }, { "name LIKE 'a%'", "$starts\":\"a\"" }, { "name LIKE '%a'", "$ends\":\"a\"" },
				{ "industry IS NULL", "$is_null" }, { "deleted = 'yes'", "{\"deleted\":{\"$equals\":true}}" },
				{ "name = 'a' OR industry = 'b'", "{\"$or\":[{\"name\":{\"$equals\":\"a\"}},{\"industry\":{\"$equals\":\"b\"}}]}" } };
		for (String[] c : cases) {
			QueryRequest query = (QueryRequest) SqlParser.parse("SELECT * FROM Accounts WHERE " + c[0]);
			// A page offset of 2 and a size of 10 must appear in the body as the strings "2" and
			// "10", and this is checked beside each filter.
			String body = ConnectorRequests.buildFullListQuery(connection, accounts, query, accounts, true, true).buildPagedBody(accounts, 2, 10);
			assertTrue(body.contains(c[1]) && body.contains("\"offset\":\"2\"") && body.contains("\"max_num\":\"10\""), c[0] + " gave " + body);
		}
	}

	@Test
	void countDistinctIsComputed() throws Exception {
		java.sql.Connection c = StandIn.connect("");
		// Of the five accounts one has no Industry, so COUNT(Industry) is 4 while COUNT(*) is 5,
		// and the two values Banking and Energy make COUNT(DISTINCT) 2.
		assertEquals(List.of("2|4|5"), StandIn.rows(c, "SELECT COUNT(DISTINCT(Industry)), COUNT(Industry), COUNT(*) FROM Accounts"));
		// The group without an Industry prints as "null" because rows() appends the null from
		// getString to a StringBuilder.
		assertEquals(List.of("Banking|2", "Energy|2", "null|1"), StandIn.rows(c, "SELECT Industry, COUNT(*) FROM Accounts GROUP BY Industry"));
		assertEquals("DISTINCT(...) is only supported as the argument of COUNT.",
				assertThrows(SQLException.class, () -> StandIn.rows(c, "SELECT MAX(DISTINCT Industry) FROM Accounts")).getMessage());
	}
}
