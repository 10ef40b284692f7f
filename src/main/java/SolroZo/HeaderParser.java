package SolroZo;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the named fields of a header, parsed from XML text such as "<Id>42</Id><Code>A1</Code>",
 * and reads one selected field at a time.
 */
public abstract class HeaderParser {
	private static final Pattern FIELD = Pattern.compile("<(\\w+)>([^<]*)</\\1>");
	/** Guards the fields while a header is rebuilt or read. */
	protected final Object lock = new Object();
	protected final Object owner;
	protected final Object clientObject;
	private final Map<String, String> fields = new HashMap<>();
	private String selected;
	private boolean modified;

	protected HeaderParser(Object owner, Object clientObject) {
		this.owner = owner;
		this.clientObject = clientObject;
	}

	/**
	 * Drops all fields and the selection.
	 */
	protected void reset() {
		fields.clear();
		selected = null;
	}

	protected void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isModified() {
		return modified;
	}

	/**
	 * Adds a field for each leaf element of text; a repeated name keeps the last value.
	 */
	protected void parse(String text) {
		Matcher m = FIELD.matcher(text);
		while (m.find()) fields.put(m.group(1), m.group(2));
	}

	protected boolean hasField(String name) {
		return fields.containsKey(name);
	}

	protected void selectField(String name) {
		selected = name;
	}

	protected String getFieldValue() {
		return fields.get(selected);
	}

	/**
	 * Commits the pending changes, so the header is no longer modified.
	 */
	protected void flush() {
		modified = false;
	}
}
