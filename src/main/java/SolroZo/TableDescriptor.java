package SolroZo;

/** A table's descriptor read by property (see {@link FieldDescriptor}). */
public interface TableDescriptor {
	String getProperty(String name);
}
