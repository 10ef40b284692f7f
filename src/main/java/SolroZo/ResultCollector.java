/*
 * Keeps flushed rows in arrival order; getRows returns the live list, not a copy.
 */
package SolroZo;

import java.util.ArrayList;
import java.util.List;

/** Collects the rows an operation flushes. */
public class ResultCollector {
	private final List<FieldProperties> rows = new ArrayList<>();

	public void add(FieldProperties row) {
		rows.add(row);
	}

	public List<FieldProperties> getRows() {
		return rows;
	}
}
