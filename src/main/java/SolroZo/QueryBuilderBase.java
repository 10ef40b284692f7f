/*
 * Drives request building through subclass hooks and tracks which WHERE conditions and sorts the
 * request cannot carry. prepare offers each ANDed condition to addFilterCondition and records the
 * accepted ones by lowercased column name. build then makes the field list and url, and a recorded
 * condition whose name no filled placeholder took becomes pending. resolveEndpoint picks the
 * template and remembers which names it filled.
 */
package SolroZo;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a parsed statement into a request: {@link #prepare()} reads the WHERE and ORDER BY,
 * {@link #build()} the field list and the endpoint. Where the endpoint is a url (not the filter
 * endpoint), a condition becomes a url parameter and is pending unless the chosen url uses it;
 * sorts are always pending there.
 */
public abstract class QueryBuilderBase {
	/**
	 * Captures the text between braces: in "/Accounts/{id}" the group is id.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^}]+)\\}");
	protected QueryContext context;
	protected TableMetadata tableMetadata;
	protected TableMetadata moduleTable;
	protected Hashtable<String, RequestParameter> parameters = new Hashtable<>();
	protected String endpoint = "";
	protected StatementType queryType;
	protected FieldMetadata primaryKey;
	protected boolean moduleSearchSupported;
	protected boolean enhancedSql;
	protected boolean aggregateMode;
	protected Object options;
	/**
	 * Lowercased placeholder names filled by the last template resolveEndpoint completed.
	 */
	private final Set<String> usedParameters = new HashSet<>();
	/**
	 * Pairs of lowercased column name and condition that addFilterCondition accepted, settled
	 * later by build.
	 */
	private final List<Object[]> parameterClauses = new ArrayList<>();

	public QueryBuilderBase(QueryContext context, TableMetadata tableMetadata) {
		this.context = context;
		this.tableMetadata = tableMetadata;
		this.moduleTable = tableMetadata;
	}

	public abstract void prepareFieldList() throws ConnectorException;

	public abstract void buildEndpoint() throws ConnectorException;

	public abstract String buildRequestUrl() throws ConnectorException;

	public abstract boolean addOrderBy(FieldDescriptor descriptor);

	public abstract boolean addFilterCondition(ComparisonOperator compOp, FilterValue leftItem, FilterValue rightItem,
			boolean renameColumns) throws ConnectorException;

	public abstract boolean isUseFilterEndpoint();

	public abstract List<PendingClause> getPendingClauses();

	public void setPrimaryKey(FieldMetadata primaryKey) {
		this.primaryKey = primaryKey;
	}

	public void setModuleSearchSupported(boolean moduleSearchSupported) {
		this.moduleSearchSupported = moduleSearchSupported;
	}

	public void setEnhancedSql(boolean enhancedSql) {
		this.enhancedSql = enhancedSql;
	}

	public void setAggregateMode(boolean aggregateMode) {
		this.aggregateMode = aggregateMode;
	}

	public void setOptions(Object options) {
		this.options = options;
	}

	/** Paged requests post their filter and paging to the filter endpoint. */
	public boolean isPaged() {
		return isUseFilterEndpoint();
	}

	public String getUrl() {
		return endpoint;
	}

	public void prepare() throws ConnectorException {
		queryType = context.getStatementType();
		// Non-SELECT statements and filter-endpoint requests only pass their sorts to addOrderBy;
		// their WHERE is not split here.
		if (queryType != StatementType.SELECT || isUseFilterEndpoint()) {
			for (FieldDescriptor order : context.getOrderBy())
				addOrderBy(order);
			return;
		}
		// A conjunct that is not column-op-constant, or that addFilterCondition refuses, is
		// pending at once.
		for (FilterExpression leaf : andedConditions(context.getWhere(), new ArrayList<>())) {
			FilterValue left = new FilterValue();
			FilterValue right = new FilterValue();
			if (leaf instanceof FilterCondition && QueryUtils.resolveCondition((FilterCondition) leaf, left, right,
					tableMetadata, ((FilterCondition) leaf).getOperator(), "other:internalname")
					&& addFilterCondition(((FilterCondition) leaf).getOperator(), left, right, true))
				parameterClauses.add(new Object[] { left.column.getName().toLowerCase(), leaf });
			else
				getPendingClauses().add(new PendingClause(leaf, ClauseType.Where));
		}
		// On this path no sort reaches addOrderBy, so each ORDER BY item stays pending.
		for (FieldDescriptor order : context.getOrderBy())
			getPendingClauses().add(new PendingClause(order, ClauseType.OrderBy));
	}

	/** The conditions joined by the top-level ANDs of a WHERE. */
	static List<FilterExpression> andedConditions(FilterExpression where, List<FilterExpression> into) {
		// Only AND nodes are split: a=1 AND (b=2 OR c=3) AND d=4 yields [a=1, b=2 OR c=3, d=4],
		// and a null WHERE adds nothing.
		if (where instanceof LogicalFilterExpression && ((LogicalFilterExpression) where).getOperator() == LogicalOperator.And) {
			andedConditions(((LogicalFilterExpression) where).getLeft(), into);
			andedConditions(((LogicalFilterExpression) where).getRight(), into);
		} else if (where != null)
			into.add(where);
		return into;
	}

	public void build() throws ConnectorException {
		prepareFieldList();
		buildRequestUrl();
		// Must follow the url building, since only resolveEndpoint fills usedParameters.
		for (Object[] clause : parameterClauses)
			if (!usedParameters.contains(clause[0]))
				getPendingClauses().add(new PendingClause(clause[1], ClauseType.Where));
	}

	/**
	 * Fills the first template whose {placeholders} all have parameters; the other parameters
	 * follow as the url's query when appendQuery is set.
	 */
	protected String resolveEndpoint(Hashtable<String, RequestParameter> params, String[] templates, boolean encode,
			boolean appendQuery, boolean ignoreCase) {
		// ignoreCase lets {ID} find a parameter named id; either way the appended query comes out
		// sorted by name.
		Map<String, RequestParameter> byName = new java.util.TreeMap<>(ignoreCase ? String.CASE_INSENSITIVE_ORDER : null);
		byName.putAll(params);
		for (String template : templates) {
			Matcher m = PLACEHOLDER.matcher(template);
			StringBuilder url = new StringBuilder();
			Set<String> used = new HashSet<>();
			boolean complete = true;
			// A placeholder without a parameter ends the loop, and the next template is tried.
			while (m.find() && complete) {
				RequestParameter p = byName.get(m.group(1));
				complete = p != null;
				if (complete) {
					m.appendReplacement(url, Matcher.quoteReplacement(encode(p.getValue(), encode)));
					used.add(m.group(1).toLowerCase());
				}
			}
			if (!complete)
				continue;
			m.appendTail(url);
			usedParameters.clear();
			usedParameters.addAll(used);
			// Example with appendQuery: templates "/Accounts/{id}" then "/Accounts" with id=7 and
			// name=x give "/Accounts/7?name=x"; without id the result is "/Accounts?name=x". A
			// template already holding ? continues with &.
			String separator = url.indexOf("?") < 0 ? "?" : "&";
			for (Map.Entry<String, RequestParameter> p : byName.entrySet())
				if (appendQuery && !used.contains(p.getKey().toLowerCase())) {
					url.append(separator).append(encode(p.getKey(), encode)).append('=').append(encode(p.getValue().getValue(), encode));
					separator = "&";
				}
			return url.toString();
		}
		// No template completed, so usedParameters keeps its earlier names.
		return "";
	}

	private static String encode(String value, boolean encode) {
		// URLEncoder form encoding turns a space into +; without encode the value passes
		// unchanged.
		return encode ? URLEncoder.encode(Strings.defaultIfEmpty(value, ""), StandardCharsets.UTF_8) : value;
	}
}
