package SolroZo;

import java.util.ArrayList;
import java.util.List;

/** One side of a condition as a request needs it: the column, its text and, for IN, the values. */
public class FilterValue {
	public TableDef column;
	public String text;
	private final List<Object> values = new ArrayList<>();

	public TableDef getColumn() {
		return column;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<Object> getValues() {
		return values;
	}
}
