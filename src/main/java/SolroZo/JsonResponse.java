package SolroZo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Reads the records of a JSON answer into the context's row, one at a time, and hands each to the
 * filter. A record path ending in "/" reads every element under it. With follow pages on, the
 * next page's offset goes to the context's PageProvider.
 */
public class JsonResponse implements ResponseListener {
	private final RequestContext context;
	private final String type;
	private final FieldFilter filter;
	private List<String> recordPaths = new ArrayList<>();
	private Hashtable<String, String> mappings = new Hashtable<>();
	private String nextOffsetPath;
	private boolean followPages;
	private int limit = 1;

	public JsonResponse(RequestContext context, String type, FieldFilter filter) {
		this.context = context;
		this.type = type;
		this.filter = filter;
	}

	/** How many records are read before the filter is called; records are read one at a time. */
	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setNextOffsetPath(String nextOffsetPath) {
		this.nextOffsetPath = nextOffsetPath;
	}

	public void setFollowPages(boolean followPages) {
		this.followPages = followPages;
	}

	/**
	 * Renames fields: a key that is a record path plus a field, or the type plus a field, gives
	 * the column name for that field.
	 */
	public void setMappings(Hashtable<String, String> mappings) {
		this.mappings = mappings;
	}

	public void setRecordPaths(List<String> recordPaths) {
		this.recordPaths = recordPaths;
	}

	@Override
	public void onResponse(JsonPathParser response) throws SugarException {
		for (String recordPath : recordPaths) {
			List<JsonPathParser.Node> records = response.find(recordPath.endsWith("/") ? recordPath + "*" : recordPath);
			for (int i = 0; i < records.size(); i += limit)
				for (JsonPathParser.Node record : records.subList(i, Math.min(records.size(), i + limit))) {
					readRecord(response, record, recordPath);
					filter.apply(context);
				}
		}
		if (followPages && nextOffsetPath != null && context.get("PageProvider") != null) {
			response.setPath(nextOffsetPath);
			int next = Strings.toInt(response.getValue(), -1);
			((PageProvider) context.get("PageProvider")).setPage(next < 0 ? null : String.valueOf(next));
		}
	}

	/** The record's fields, after the plain values of the objects it sits in. */
	private void readRecord(JsonPathParser response, JsonPathParser.Node record, String recordPath) {
		context.emit("*");
		String[] segments = record.path.split("/");
		JsonNode node = response.getRoot();
		String parentPath = "/json";
		for (int i = 2; i < segments.length - 1; i++) {
			node = node.isArray() ? node.get(Integer.parseInt(segments[i])) : node.get(segments[i]);
			parentPath += segments[i].matches("\\d+") ? "" : "/" + segments[i];
			if (node.isObject())
				readFields(node, parentPath + "/", true);
		}
		readFields(record.value, recordPath.endsWith("/") ? recordPath : recordPath + "/", false);
	}

	private void readFields(JsonNode object, String prefix, boolean valuesOnly) {
		object.fieldNames().forEachRemaining(field -> {
			if (valuesOnly && !object.get(field).isValueNode())
				return;
			String column = mappings.getOrDefault(prefix + field, mappings.getOrDefault(prefix + field + "/",
					mappings.getOrDefault(type + field, field)));
			context.put(column, new JsonPathParser.Node("", object.get(field)).text());
		});
	}
}
