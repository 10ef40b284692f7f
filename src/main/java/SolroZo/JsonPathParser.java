package SolroZo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads parsed JSON by path: "/json" is the root, "/json/records/0/name" a value inside it, and
 * "*" stands for every child. A path not starting with "/" is read from the current path.
 */
public class JsonPathParser {
	private String text = "";
	private JsonNode root;
	private String path = "/json";
	private boolean buildDom = true;
	private final Hashtable<String, String> options = new Hashtable<>();

	/** One value found at a concrete path. */
	public static class Node {
		public final String path;
		public final JsonNode value;

		Node(String path, JsonNode value) {
			this.path = path;
			this.value = value;
		}

		/** Scalars as text, objects and arrays as their JSON text; null for JSON null. */
		public String text() {
			return value == null || value.isNull() ? null : value.isValueNode() ? value.asText() : value.toString();
		}
	}

	/** Sets an option written as Name=Value. */
	public void config(String setting) {
		int eq = setting.indexOf('=');
		options.put(setting.substring(0, eq).trim(), setting.substring(eq + 1).trim());
	}

	public void setInputText(String text) {
		this.text = text;
	}

	public void setBuildDom(boolean buildDom) {
		this.buildDom = buildDom;
	}

	public void parse() {
		try {
			root = new ObjectMapper().readTree(text);
		} catch (Exception e) {
			throw new IllegalArgumentException("The response is not valid JSON: " + Strings.errorMessage(e), e);
		}
	}

	public JsonNode getRoot() {
		return root;
	}

	public void setPath(String path) {
		this.path = absolute(path);
	}

	public boolean hasPath(String path) {
		return !find(path).isEmpty();
	}

	/** The value at the current path, or null when there is none. */
	public String getValue() {
		List<Node> nodes = find(path);
		return nodes.isEmpty() ? null : nodes.get(0).text();
	}

	private String absolute(String p) {
		return p.startsWith("/") ? p : path + "/" + p;
	}

	/** Every value at the path, in document order. */
	public List<Node> find(String p) {
		List<Node> nodes = new ArrayList<>();
		nodes.add(new Node("/json", root));
		for (String segment : absolute(p).replaceFirst("^/json/?", "").split("/")) {
			if (segment.isEmpty())
				continue;
			List<Node> next = new ArrayList<>();
			for (Node node : nodes)
				children(node, segment, next);
			nodes = next;
		}
		return nodes;
	}

	private static void children(Node node, String segment, List<Node> into) {
		if (node.value == null)
			return;
		if (node.value.isObject()) {
			for (Iterator<String> keys = node.value.fieldNames(); keys.hasNext();) {
				String key = keys.next();
				if (segment.equals("*") || segment.equals(key))
					into.add(new Node(node.path + "/" + key, node.value.get(key)));
			}
		} else if (node.value.isArray()) {
			for (int i = 0; i < node.value.size(); i++)
				if (segment.equals("*") || segment.equals(String.valueOf(i)))
					into.add(new Node(node.path + "/" + i, node.value.get(i)));
				else if (!segment.matches("\\d+"))
					// A name under a list reads that field of each of its elements.
					children(new Node(node.path + "/" + i, node.value.get(i)), segment, into);
		}
	}
}
