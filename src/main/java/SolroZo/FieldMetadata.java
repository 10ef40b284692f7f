package SolroZo;

/** A table's or column's descriptor read by attribute (see {@link FieldDescriptor}). */
public interface FieldMetadata {
	String getAttribute(String name);
}
