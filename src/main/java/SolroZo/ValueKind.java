package SolroZo;

/** The kind of a {@link ColumnValue}. */
public enum ValueKind {
	NULL, STRING, NUMBER, BOOLEAN
}
