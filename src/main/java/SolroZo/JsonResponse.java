package SolroZo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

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
					readRecord(record, recordPath);
					filter.apply(context);
				}
		}
		if (followPages && nextOffsetPath != null && context.get("PageProvider") != null) {
			response.setPath(nextOffsetPath);
			int next = Strings.toInt(response.getValue(), -1);
			((PageProvider) context.get("PageProvider")).setPage(next < 0 ? null : String.valueOf(next));
		}
	}

	private void readRecord(JsonPathParser.Node record, String recordPath) {
		context.emit("*");
		String prefix = recordPath.endsWith("/") ? recordPath : recordPath + "/";
		record.value.fieldNames().forEachRemaining(field -> {
			String column = mappings.containsKey(prefix + field) ? mappings.get(prefix + field)
					: mappings.getOrDefault(type + field, field);
			context.put(column, new JsonPathParser.Node("", record.value.get(field)).text());
		});
	}
}
