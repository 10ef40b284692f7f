package SolroZo;

/**
 * The inputs of a script or operation. An indexed input such as "ColumnNames#" holds its items
 * under "ColumnNames#1", "ColumnNames#2", ... and its item count under its own name.
 */
public class ScriptInputs extends FieldProperties {
	public void set(String name, Object value) {
		put(name, value == null ? null : String.valueOf(value));
	}

	public void setAt(String name, Object value, int index) {
		set(name + (index + 1), value);
		if (Strings.toInt(get(name), 0) < index + 1)
			set(name, index + 1);
	}
}
