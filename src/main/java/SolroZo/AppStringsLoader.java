/*
 * Fetches /lang/{code} through ConnectorRequests and flattens one JSON section into a table of
 * lowercased key to text. load runs the request. add walks nested objects recursively and joins
 * field names with dots. getStrings exposes the filled table, which stays empty until load has
 * run.
 */
package SolroZo;

import java.util.Hashtable;

/**
 * Loads one section of the API's language strings ("app_strings" here) for a language, keyed by
 * lowercased name. Nested lists give keys such as "industry_dom.banking".
 */
public class AppStringsLoader {
	private final String languageCode;
	private final String section;
	private final Hashtable<String, String> strings = new Hashtable<>();

	public AppStringsLoader(String languageCode) {
		this(languageCode, "app_strings");
	}

	/**
	 * Subclasses pass another section name here; the public constructor fixes "app_strings".
	 */
	protected AppStringsLoader(String languageCode, String section) {
		this.languageCode = languageCode;
		this.section = section;
	}

	public void load(ConnectionProperties connection, LanguageOptions options) throws SugarException {
		String url = ConnectorRequests.buildUrl(connection, "/lang/" + languageCode);
		ConnectorRequests.executeRequest(options.getContext(), url, response -> {
			// Each child's key is its path with the "/json/section/" prefix cut off.
			for (JsonPathParser.Node node : response.find("/json/" + section + "/*"))
				add(node, node.path.substring(("/json/" + section + "/").length()));
		});
	}

	private void add(JsonPathParser.Node node, String key) {
		// Objects recurse and leaves with null text are skipped; because keys are lowercased,
		// "Foo" and "foo" collide and the later one wins.
		if (node.value.isObject())
			node.value.fieldNames().forEachRemaining(
					field -> add(new JsonPathParser.Node(node.path + "/" + field, node.value.get(field)), key + "." + field));
		else if (node.text() != null)
			strings.put(key.toLowerCase(), node.text());
	}

	/**
	 * The live table, not a copy.
	 */
	public Hashtable<String, String> getStrings() {
		return strings;
	}
}
