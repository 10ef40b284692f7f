package SolroZo;

import java.util.HashMap;

/**
 * The state of one operation: its settings, inputs, the row being built, named objects (such as
 * "connection") and where flushed rows go. MetadataResponse, ContextWrapper and ScriptContext are
 * this same state under other names; a wrapper shares the state of what it wraps.
 */
public class RequestContext {
	protected FieldProperties settings = new FieldProperties();
	protected ScriptInputs inputs = new ScriptInputs();
	protected FieldProperties attributes = new FieldProperties();
	protected FieldProperties row = new FieldProperties();
	protected FieldProperties storage = new FieldProperties();
	protected HashMap<String, Object> objects = new HashMap<>();
	protected ResultCollector output = new ResultCollector();

	public RequestContext() {
	}

	/** Shares the state of another context. */
	protected RequestContext(RequestContext shared) {
		settings = shared.settings;
		inputs = shared.inputs;
		attributes = shared.attributes;
		row = shared.row;
		storage = shared.storage;
		objects = shared.objects;
		output = shared.output;
	}

	public ContextWrapper getContext() {
		return this instanceof ContextWrapper ? (ContextWrapper) this : new ContextWrapper(this);
	}

	/** A setting of this operation, else its input of that name, else the connection's property. */
	public String getSetting(String name) {
		if (settings.has(name))
			return settings.get(name);
		if (inputs.has(name))
			return inputs.get(name);
		Object connection = objects.get("connection");
		return connection instanceof ConnectionProperties ? ((ConnectionProperties) connection).getProperty(name) : null;
	}

	public void setSetting(String name, String value) {
		settings.put(name, value);
	}

	/** Writes the settings of this operation into the connection's properties. */
	public void saveSettings() throws SugarException {
		ConnectionProperties connection = (ConnectionProperties) objects.get("connection");
		for (String name : settings.propertyNames())
			connection.setProperty(name, settings.get(name));
	}

	public FieldProperties getStorage() {
		return storage;
	}

	public Object getObject(String name) {
		return objects.get(name);
	}

	public Object get(String name) {
		return objects.get(name);
	}

	public void set(String name, Object value) {
		objects.put(name, value);
	}

	/** An input of the operation. */
	public String getString(String name) {
		return inputs.get(name);
	}

	public ScriptInputs getOptions() {
		return inputs;
	}

	/** The attributes that describe the operation's result, such as a schema's info attributes. */
	public FieldProperties getAttributes() {
		return attributes;
	}

	/** The row being built. */
	public FieldProperties getProperties() {
		return row;
	}

	public FieldProperties getRow() {
		return row;
	}

	public void put(String name, String value) {
		row.put(name, value);
	}

	/** Clears the values of the row whose names match; "*" clears the row. */
	public void emit(String pattern) {
		row.clear(pattern);
	}

	/** Hands a copy of the row to the output and starts a new row. */
	public void flush() {
		output.add(row.copy());
		row.clear("*");
	}

	public ResultCollector getOutput() {
		return output;
	}

	public void setOutput(ResultCollector output) {
		this.output = output;
	}
}
