package SolroZo;

/**
 * Describes a table, view, procedure or ORDER BY column: its name, where it lives and its
 * attributes (such as other:EnglishName), read by any of their names ignoring case.
 */
public class FieldDescriptor implements FieldMetadata, TableDescriptor {
	private final String name;
	private String catalog;
	private String schema;
	private String qualifier;
	private String owner;
	private Object options;
	private int flags;
	private String direction = "ASC";
	protected FieldProperties attributes = new FieldProperties();

	public FieldDescriptor(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getColumnName() {
		return name;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	@Override
	public String getAttribute(String attribute) {
		return attributes.get(attribute);
	}

	public String getValue(String attribute) {
		return attributes.get(attribute);
	}

	@Override
	public String getProperty(String attribute) {
		return attributes.get(attribute);
	}

	public void setAttribute(String attribute, String value) {
		attributes.put(attribute, value);
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getQualifier() {
		return qualifier;
	}

	public String getOwner() {
		return owner;
	}

	public Object getOptions() {
		return options;
	}

	public int getFlags() {
		return flags;
	}

	/** A copy of the descriptor under another name and place, with the same attributes. */
	public static FieldDescriptor withName(FieldDescriptor old, String catalog, String schema, String name,
			String qualifier, String owner, Object options, int flags) {
		FieldDescriptor copy = old instanceof TableMetadata ? new TableMetadata(name, (TableMetadata) old) : new FieldDescriptor(name);
		copy.catalog = catalog;
		copy.schema = schema;
		copy.qualifier = qualifier;
		copy.owner = owner;
		copy.options = options;
		copy.flags = flags;
		copy.attributes = old.attributes.copy();
		return copy;
	}
}
