package SolroZo;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a statement: the column labels and SQL types and the rows, or the update count of
 * a statement that returns no rows.
 */
public class ResultTable {
	public final List<String> labels = new ArrayList<>();
	public final List<Integer> types = new ArrayList<>();
	public final List<Object[]> rows = new ArrayList<>();
	public int updateCount = -1;
	/** Set when the rows are a procedure's results. */
	public boolean procedure;
	public String tableName = "";

	public void addColumn(String label, int type) {
		labels.add(label);
		types.add(type);
	}

	/** The index of a label, ignoring case, or -1. */
	public int indexOf(String label) {
		for (int i = 0; i < labels.size(); i++)
			if (labels.get(i).equalsIgnoreCase(label))
				return i;
		return -1;
	}
}
