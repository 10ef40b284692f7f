package SolroZo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Named text values in the order they were set; names match ignoring case. Used for rows, inputs
 * and settings.
 */
public class FieldProperties {
	private final LinkedHashMap<String, String> values = new LinkedHashMap<>();
	private final HashMap<String, String> names = new HashMap<>();

	public String get(String name) {
		String key = names.get(name.toLowerCase());
		return key == null ? null : values.get(key);
	}

	public String getProperty(String name) {
		return get(name);
	}

	public String getValue(String name) {
		return get(name);
	}

	public boolean has(String name) {
		return names.containsKey(name.toLowerCase());
	}

	/** Sets the value; a name set before keeps its first spelling. */
	public void put(String name, String value) {
		String key = names.putIfAbsent(name.toLowerCase(), name);
		values.put(key == null ? name : key, value);
	}

	public List<String> propertyNames() {
		return new ArrayList<>(values.keySet());
	}

	/** The values, as these properties themselves. */
	public FieldProperties getValues() {
		return this;
	}

	public HashMap<String, String> copyProperties() {
		return new HashMap<>(values);
	}

	/** The names matching a pattern where * stands for any text, ignoring case. */
	public List<String> matchingKeys(String pattern) {
		List<String> keys = new ArrayList<>();
		for (String key : values.keySet())
			if (FilterCondition.likePattern(pattern.replace('*', '%')).matcher(key).matches())
				keys.add(key);
		return keys;
	}

	/** Removes the values whose names match the pattern; "*" removes all. */
	public void clear(String pattern) {
		for (String key : matchingKeys(pattern)) {
			values.remove(key);
			names.remove(key.toLowerCase());
		}
	}

	public FieldProperties copy() {
		FieldProperties copy = new FieldProperties();
		values.forEach(copy::put);
		return copy;
	}
}
