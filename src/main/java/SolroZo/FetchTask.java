package SolroZo;

import java.util.Hashtable;

/**
 * Reads every entry of a JSON answer at the repeat path into the context's row, with the entry's
 * path under "_repeatpath", and hands it to the visitor and the filter. Name mappings put the
 * entry's own name in a column, data mappings its whole JSON.
 */
public class FetchTask implements ResponseListener {
	private final RequestContext context;
	private String repeatPath = "/json/*";
	private MetadataVisitor visitor;
	private FieldFilter filter;
	private Hashtable<String, String> nameMappings = new Hashtable<>();
	private Hashtable<String, String> dataMappings = new Hashtable<>();
	private boolean cacheEnabled;
	private boolean recursive;
	private int maxDepth = 1;

	public FetchTask(RequestContext context) {
		this.context = context;
	}

	public void setRepeatPath(String repeatPath) {
		this.repeatPath = repeatPath;
	}

	public void setVisitor(MetadataVisitor visitor) {
		this.visitor = visitor;
	}

	public void setFilter(FieldFilter filter) {
		this.filter = filter;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setNameMappings(Hashtable nameMappings) {
		this.nameMappings = nameMappings;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setDataMappings(Hashtable dataMappings) {
		this.dataMappings = dataMappings;
	}

	/** Whether answers may be reused; this task always fetches. */
	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	/** Whether entries of entries are read too; only the entry's own fields become columns. */
	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	/** How deep under an entry its fields are read: 1 reads its own fields. */
	public void setMaxDepth(int maxDepth) {
		this.maxDepth = maxDepth;
	}

	public void setLevel(int level) {
		this.maxDepth = level;
	}

	@Override
	public void onResponse(JsonPathParser response) throws SugarException {
		String path = repeatPath.endsWith("*/") ? repeatPath.substring(0, repeatPath.length() - 1)
				: repeatPath.endsWith("/") ? repeatPath + "*" : repeatPath;
		for (JsonPathParser.Node entry : response.find(path)) {
			context.emit("*");
			context.put("_repeatpath", entry.path);
			if (maxDepth > 0 && entry.value.isObject())
				entry.value.fieldNames().forEachRemaining(
						field -> context.put(field, new JsonPathParser.Node("", entry.value.get(field)).text()));
			String name = entry.path.substring(entry.path.lastIndexOf('/') + 1);
			nameMappings.forEach((key, column) -> context.put(column, name));
			dataMappings.forEach((key, column) -> context.put(column, entry.value.toString()));
			if (visitor != null)
				visitor.visit(context.getContext());
			if (filter != null)
				filter.apply(context);
		}
	}
}
