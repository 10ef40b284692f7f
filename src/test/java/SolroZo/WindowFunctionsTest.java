/*
 * Runs SQL with window functions through the driver against the Accounts rows and compares the
 * result rows, each rendered by StandIn.rows as pipe-joined columns, or the SQLException message
 * for a refused query.
 */
package SolroZo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Window functions through the driver; the stand-in's Accounts were entered at 09:00 UTC on 2024-01-10, 01-12, 02-05, 02-20 and 03-15. */
class WindowFunctionsTest {
	/** The five accounts, whatever other tests insert. */
	private static final String ACCOUNTS = " FROM Accounts WHERE date_entered < '2024-04-01'";

	/**
	 * Each query gets its own connection, closed once the rows are read.
	 */
	private static List<String> rows(String sql) throws Exception {
		try (Connection conn = StandIn.connect("")) {
			return StandIn.rows(conn, sql);
		}
	}

	/**
	 * Returns the message so the tests can pin the exact wording of each refusal.
	 */
	private static String error(String sql) throws Exception {
		try (Connection conn = StandIn.connect("")) {
			return assertThrows(SQLException.class, () -> StandIn.rows(conn, sql)).getMessage();
		}
	}

	@Test
	void tumblingWindowGivesOneRowPerWindowWithItsCount() throws Exception {
		String w = "TumblingWindow(date_entered, 'day', 30)";
		// Window starts sit on multiples of 30 days counted from the Unix epoch, not on the first
		// row: the middle start is day 19740 = 658 × 30. Windows that hold no row give no group.
		assertEquals(List.of("2023-12-19T00:00:00+00:00|2", "2024-01-18T00:00:00+00:00|1", "2024-02-17T00:00:00+00:00|2"),
				rows("SELECT " + w + ", COUNT(*)" + ACCOUNTS + " GROUP BY " + w));
	}

	@Test
	void hoppingWindowsOverlapAndCountARowInEach() throws Exception {
		// Windows of 60 days every 30 days: each row is in two; an alias keeps the window one.
		String w = "HoppingWindow(date_entered, 'day', 60, 30)";
		// Five rows in two windows each make 10 memberships, matching the counts 2 + 3 + 3 + 2.
		assertEquals(List.of("2023-11-19T00:00:00+00:00|2", "2023-12-19T00:00:00+00:00|3", "2024-01-18T00:00:00+00:00|3",
				"2024-02-17T00:00:00+00:00|2"), rows("SELECT " + w + " AS win, COUNT(*)" + ACCOUNTS + " GROUP BY " + w));
	}

	@Test
	void rowOnABoundaryBelongsToTheWindowStartingThere() throws Exception {
		// 09:00 is in [08:00, 10:00) and [09:00, 11:00), not in [07:00, 09:00); without GROUP BY each row shows its window.
		String w = "HoppingWindow(date_entered, 'hour', 2, 1)";
		assertEquals(List.of("2024-01-10T08:00:00+00:00|1", "2024-01-10T09:00:00+00:00|1"),
				rows("SELECT " + w + ", COUNT(*) FROM Accounts WHERE name = 'Acme Bank' GROUP BY " + w));
		assertEquals(List.of("Acme Bank|2024-01-10T09:00:00+00:00"),
				rows("SELECT name, TumblingWindow(date_entered, 'hour', 1) FROM Accounts WHERE name = 'Acme Bank'"));
	}

	@Test
	void rowNumberNumbersRowsInTheirOrder() throws Exception {
		// Numbers follow the ORDER BY result, so the last name in alphabetical order gets 1.
		assertEquals(List.of("1|Evergreen Goods", "2|Delta Power", "3|Cedar Savings", "4|Bluewater Energy", "5|Acme Bank"),
				rows("SELECT _ROW_NUMBER_(), name" + ACCOUNTS + " ORDER BY name DESC"));
	}

	@Test
	void windowFunctionInWhereOrHavingIsRefused() throws Exception {
		assertEquals("Window function is not allowed in WHERE clause", error("SELECT name FROM Accounts WHERE _ROW_NUMBER_() = 1"));
		assertEquals("Window function is not allowed in HAVING clause",
				error("SELECT industry, COUNT(*) FROM Accounts GROUP BY industry HAVING _ROW_NUMBER_() > 1"));
	}

	@Test
	void unknownWindowFunctionIsRefused() throws Exception {
		// The name comes back upper-cased, though the query writes it in mixed case.
		assertEquals("Unsupported windowing function SLIDINGWINDOW",
				error("SELECT COUNT(*) FROM Accounts GROUP BY SlidingWindow(date_entered, 'day', 1)"));
	}
}
