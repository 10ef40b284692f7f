package SolroZo;

import java.util.HashMap;

/**
 * The items of a running script: the current item and named items such as _input (the op
 * state's inputs). At the top of a script the current item is the op state itself: values are
 * set as its settings and read through to its inputs and the connection's properties.
 */
class EvaluationContext {
	final MetadataResponse state;
	final HashMap<String, FieldProperties> items = new HashMap<>();
	/** The current item; null for the op state. */
	FieldProperties current;

	EvaluationContext(MetadataResponse state) {
		this.state = state;
		items.put("_input", state.getOptions());
	}

	/** The named item a reference "item.name" points into, or null. */
	private FieldProperties named(String ref) {
		int dot = ref.indexOf('.');
		return dot > 0 ? items.get(ref.substring(0, dot)) : null;
	}

	String get(String ref) {
		FieldProperties item = named(ref);
		if (item != null)
			return item.get(ref.substring(ref.indexOf('.') + 1));
		return current == null ? state.getSetting(ref) : current.get(ref);
	}

	void set(String ref, String value) {
		FieldProperties item = named(ref);
		if (item != null)
			item.put(ref.substring(ref.indexOf('.') + 1), value);
		else if (current == null)
			state.setSetting(ref, value);
		else
			current.put(ref, value);
	}

	/** Hands the named item, or the current item for null, to the output as a row. */
	void flush(String item) {
		FieldProperties row = item == null ? current : items.get(item);
		if (row == null)
			state.flush();
		else
			state.getOutput().add(row.copy());
	}
}
