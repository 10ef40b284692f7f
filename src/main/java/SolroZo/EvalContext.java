package SolroZo;

import java.util.Map;
import java.util.TreeMap;

/**
 * The row an expression is evaluated against; column names match ignoring case.
 */
public class EvalContext {
	private final Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public EvalContext(Map<String, ?> values) {
		row.putAll(values);
	}

	public ColumnValue get(String column) {
		return new ColumnValue(row.get(column));
	}

	public java.util.Set<String> names() {
		return row.keySet();
	}

	public boolean has(String column) {
		return row.containsKey(column);
	}
}
