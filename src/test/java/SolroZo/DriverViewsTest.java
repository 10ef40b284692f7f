/*
 * Checks the views and schema tables that the driver exposes beside the modules: DropDownValues,
 * Relationships, Audit, Sys_Tables and Sys_TableColumns. It also checks the related-id columns
 * that IncludeRelationships adds. Each test opens its own connection through StandIn. The Audit
 * test writes with UPDATE and then writes the old value back, so the shared server data ends as it
 * began.
 */
package SolroZo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The views and the schema discovery through the driver. */
class DriverViewsTest {

	@Test
	void dropDownValuesListOneFieldsItems() throws Exception {
		java.sql.Connection c = StandIn.connect("");
		// Module and Field are both needed. Each row holds the module, the field, then two item
		// columns, which here carry the same text for each value.
		List<String> items = StandIn.rows(c, "SELECT * FROM DropDownValues WHERE Module = 'Accounts' AND Field = 'industry'");
		assertTrue(items.containsAll(List.of("Accounts|industry|Banking|Banking", "Accounts|industry|Energy|Energy")), items.toString());
		// Module and Field are the mirrored criteria, not items.
		assertTrue(items.stream().noneMatch(row -> row.matches("[^|]*\\|[^|]*\\|(Accounts|industry)\\|.*")), items.toString());
		// Leaving out Field is an error, not a listing of every field.
		assertEquals("Please specify a [field] in the WHERE condition for this query!",
				assertThrows(SQLException.class, () -> StandIn.rows(c, "SELECT * FROM DropDownValues WHERE Module = 'Accounts'")).getMessage());
	}

	@Test
	void relationshipsAndAudit() throws Exception {
		java.sql.Connection c = StandIn.connect("");
		assertTrue(StandIn.rows(c, "SELECT Name, LhsModule, RhsModule, RelationshipType FROM Relationships")
				.contains("accounts_contacts|Accounts|Contacts|many-to-many"));
		// This update gives acc5 an audit entry with the old and new account_type, which the next
		// query reads back.
		c.createStatement().executeUpdate("UPDATE Accounts SET account_type = 'Partner' WHERE Id = 'acc5'");
		assertTrue(StandIn.rows(c, "SELECT parent_id, field_name, before, after FROM Audit WHERE module = 'Accounts' AND parent_id = 'acc5'")
				.contains("acc5|account_type|Prospect|Partner"));
		// Restoring Prospect puts acc5 back as it was, because every test in the run shares one
		// server and its data.
		c.createStatement().executeUpdate("UPDATE Accounts SET account_type = 'Prospect' WHERE Id = 'acc5'");
		// Audit without parent_id is refused; only the start of the message is checked.
		assertTrue(assertThrows(SQLException.class, () -> StandIn.rows(c, "SELECT * FROM Audit WHERE module = 'Accounts'"))
				.getMessage().startsWith("Module field is not specified"));
	}

	@Test
	void tablesAndColumnsComeFromTheMetadata() throws Exception {
		List<String> tables = StandIn.rows(StandIn.connect(""), "SELECT TableName, Type FROM Sys_Tables");
		assertTrue(tables.containsAll(List.of("Accounts|TABLE", "Contacts|TABLE", "DropDownValues|VIEW", "Audit|VIEW", "Sys_Connect|SYSTEM TABLE")), tables.toString());
		// DropDownValues must be listed exactly once.
		assertEquals(1, tables.stream().filter(t -> t.startsWith("DropDownValues|")).count());
		java.sql.Connection plain = StandIn.connect("");
		// Without display names, a column's name equals its internal name.
		assertTrue(StandIn.rows(plain, "SELECT ColumnName, InternalName FROM Sys_TableColumns WHERE TableName = 'Accounts'").contains("date_entered|date_entered"));
		List<String> labelled = StandIn.rows(StandIn.connect("UseDisplayNames=true"), "SELECT ColumnName, InternalName FROM Sys_TableColumns WHERE TableName = 'Contacts'");
		// UseDisplayNames names columns after their labels while InternalName keeps the API field.
		// For example, email is shown as email_address and date_entered as date_created.
		assertTrue(labelled.containsAll(List.of("email_address|email", "date_created|date_entered")), labelled.toString());
		// With display names on, an unknown DisplayLanguage must fail with the language named in
		// quotes.
		assertEquals("The language you have configured \"Klingon\" is incorrect.",
				assertThrows(SQLException.class, () -> StandIn.rows(StandIn.connect("UseDisplayNames=true;DisplayLanguage=Klingon"), "SELECT * FROM Accounts")).getMessage());
		// Link columns such as contacts are hidden by default and are listed only with
		// LinkColumnsMode=Include.
		assertFalse(StandIn.rows(plain, "SELECT ColumnName FROM Sys_TableColumns WHERE TableName = 'Accounts'").contains("contacts"));
		assertTrue(StandIn.rows(StandIn.connect("LinkColumnsMode=Include"), "SELECT ColumnName FROM Sys_TableColumns WHERE TableName = 'Accounts'").contains("contacts"));
	}

	@Test
	void relationColumnsReadRelatedIds() throws Exception {
		java.sql.Connection c = StandIn.connect("IncludeRelationships=true");
		// Each account appears once per related contact, so acc1 gives two rows, and accounts
		// without contacts give none under this filter.
		assertEquals(List.of("acc1|con1|contacts", "acc1|con2|contacts", "acc2|con3|contacts", "acc4|con4|contacts"),
				StandIn.rows(c, "SELECT Id, RelatedId, RelationType FROM Accounts WHERE RelationType = 'contacts'"));
		// A condition that the driver applies itself still reads the related ids.
		assertEquals(List.of("acc1|con1", "acc1|con2"), StandIn.rows(c, "SELECT Id, RelatedId FROM Accounts WHERE RelationType = 'contacts' AND 'Banking' = Industry"));
	}
}
