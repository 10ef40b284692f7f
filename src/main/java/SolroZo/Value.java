package SolroZo;

/** A computed value of a function, the same as a {@link ColumnValue}. */
public class Value extends ColumnValue {
	public Value(Object value) {
		super(value);
	}
}
