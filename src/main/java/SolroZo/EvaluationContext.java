package SolroZo;

import java.util.HashMap;

/**
 * The items of a running script: the current item and named items such as _input (the op
 * state's inputs). At the top of a script the current item is the script's own item: its values
 * are also the op state's settings, and reads fall through to those, the inputs and the
 * connection's properties.
 */
class EvaluationContext {
	final MetadataResponse state;
	final HashMap<String, FieldProperties> items = new HashMap<>();
	/** The script's own item, current at its top. */
	final FieldProperties top = new FieldProperties();
	FieldProperties current = top;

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
		return current == top && !top.has(ref) ? state.getSetting(ref) : current.get(ref);
	}

	void set(String ref, String value) {
		FieldProperties item = named(ref);
		if (item != null)
			item.put(ref.substring(ref.indexOf('.') + 1), value);
		else {
			current.put(ref, value);
			if (current == top)
				state.setSetting(ref, value);
		}
	}

	/** Hands the named item, or the current item for null, to the output as a row. */
	void flush(String item) {
		state.getOutput().add((item == null ? current : items.get(item)).copy());
	}
}
