package SolroZo;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Builds a JSON object from values set at paths such as "/json/name" or "/json/$and[0]/id". The
 * output is that object's text; a builder with nothing set gives empty text.
 */
public class JsonBuilder {
	private final ObjectNode root = JsonNodeFactory.instance.objectNode();
	private boolean wrapped = true;

	/** Whether the text is meant to stand alone or to go inside another builder's value. */
	public void setWrapped(boolean wrapped) {
		this.wrapped = wrapped;
	}

	/** Sets text; text that is itself a JSON object or array goes in as JSON. */
	public void put(String path, String value) {
		String text = Strings.defaultIfEmpty(value, "").trim();
		putValue(path, value, text.startsWith("{") || text.startsWith("[") ? JsonType.RAW : JsonType.STRING);
	}

	public void putValue(String path, String value, int type) {
		JsonNode json;
		if (type == JsonType.RAW || type == JsonType.NUMBER)
			json = parse(value);
		else if (type == JsonType.BOOLEAN)
			json = JsonNodeFactory.instance.booleanNode(Strings.toBoolean(value, false));
		else
			json = JsonNodeFactory.instance.textNode(value == null ? "" : value);
		String[] segments = path.replaceFirst("^/json/?", "").split("/");
		JsonNode node = root;
		for (int i = 0; i < segments.length; i++)
			node = step(node, segments[i], i == segments.length - 1 ? json : null);
	}

	/** Goes into (or creates) the named child, or sets it when value is given. */
	private JsonNode step(JsonNode node, String segment, JsonNode value) {
		int bracket = segment.indexOf('[');
		String name = bracket < 0 ? segment : segment.substring(0, bracket);
		ObjectNode object = (ObjectNode) node;
		if (bracket < 0) {
			if (value != null)
				object.set(name, value);
			else if (!object.has(name))
				object.putObject(name);
			return object.get(name);
		}
		int index = Integer.parseInt(segment.substring(bracket + 1, segment.indexOf(']')));
		ArrayNode array = object.has(name) ? (ArrayNode) object.get(name) : object.putArray(name);
		while (array.size() <= index)
			array.addObject();
		if (value != null)
			array.set(index, value);
		return array.get(index);
	}

	static JsonNode parse(String text) {
		try {
			return new ObjectMapper().readTree(text);
		} catch (Exception e) {
			throw new IllegalArgumentException("Not JSON: " + text, e);
		}
	}

	@Override
	public String toString() {
		return root.isEmpty() ? "" : root.toString();
	}
}
