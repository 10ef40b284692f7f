/*
 * Parses SQL and routes each statement by node type. Reads go through a .rsd script or through
 * paged API reads, and both deposit FieldProperties rows into a MetadataResponse output. evalRow
 * turns these into typed EvalContext rows for filtering, sorting and projection. Each step uses
 * fresh state from newContext(). Statements on a table whose script takes a Table input are first
 * retargeted by onDataTable.
 */
package SolroZo;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The engine's connection: it runs SQL. SELECT reads a table's rows through PagedQueryReader (or
 * the table's script), applies what the request could not (pending conditions and sorts), then
 * computes the select list, aggregates, ORDER BY and LIMIT; INSERT, UPDATE and DELETE send the
 * payloads of SugarRestQueryBuilder; EXEC runs a procedure script; CREATE TABLE runs
 * SugarCreateTableStatement.
 */
public abstract class EngineConnection extends DataSource {
	/**
	 * This many characters are cut off the URL before its properties are split.
	 */
	public static final String URL_PREFIX = "jdbc:sugarcrm:";
	/**
	 * Names are compared exactly, case included: a call is an aggregate only when getName()
	 * returns one of these, and any other call takes the window-function path.
	 */
	private static final Set<String> AGGREGATES = Set.of("COUNT", "COUNT_DISTINCT", "SUM", "MIN", "MAX", "AVG");

	/** Reads the Key=Value;... properties of the url and the given ones, then signs in. */
	protected EngineConnection(String url, Properties info) throws SugarException {
		// Only the first '=' splits a part, so "User=a=b" sets User to "a=b"; parts with no '=' or
		// with nothing before it are ignored.
		for (String part : url.substring(URL_PREFIX.length()).split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0)
				setProperty(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
		}
		// info is applied after the URL, so a property set in both takes the info value.
		if (info != null)
			for (String name : info.stringPropertyNames())
				setProperty(name, info.getProperty(name));
		// Sign-in runs only after both property sources are applied.
		connect();
	}

	/** The result set of a procedure's rows; the driver's own class makes it. */
	protected abstract EngineResultSet procedureResult(ResultTable result) throws java.sql.SQLException;

	public ResultTable execute(String sql) throws SugarException {
		QueryNode node = SqlParser.parse(sql);
		if (node instanceof CreateTableDefinition)
			return createTable(node);
		// EXEC returns before onDataTable, so a procedure is never retargeted by a Table input.
		if (node instanceof QueryRequest && ((QueryRequest) node).getStatementType() == StatementType.EXEC)
			return exec((QueryRequest) node, new LinkedHashMap<>());
		// This may rewrite the request's table name, values and WHERE before both the write and
		// the select path read them.
		if (node instanceof QueryRequest)
			onDataTable((QueryRequest) node);
		// Every statement type other than SELECT that reaches here is sent as a write.
		if (node instanceof QueryRequest && ((QueryRequest) node).getStatementType() != StatementType.SELECT)
			return write((QueryRequest) node);
		// What remains is cast to Query: a plain SELECT request or a UNION compound.
		return select((Query) node);
	}

	private ResultTable createTable(QueryNode node) throws SugarException {
		SugarCreateTableStatement statement = new SugarCreateTableStatement();
		statement.statementNode = node;
		statement.connection = this;
		statement.scriptContext = new ScriptContext(newContext());
		ResultTable result = new ResultTable();
		// Only updateCount is set; the result has no columns or rows.
		result.updateCount = statement.run().getAffectedRows();
		return result;
	}

	/** Runs a procedure's script with the parameters as inputs; OutputStream values are its streams. */
	public ResultTable exec(QueryRequest request, Map<String, Object> streams) throws SugarException {
		// Procedures are .rsb scripts found under the request's table name.
		Script script = findScript(request.getTableName(), ".rsb");
		if (script == null)
			throw new SugarException("500", "The procedure '" + request.getTableName() + "' does not exist.");
		ScriptRunner runner = new ScriptRunner(newContext(), this);
		ResultCollector output = new ResultCollector();
		MetadataResponse response = runner.createResponse(null, output);
		// Parameters become script options as text; one evaluating to NULL sets null.
		for (FieldReference parameter : request.getValues())
			response.getOptions().set(parameter.getName(), parameter.evaluate().asString(null));
		// Streams are stored as "stream:" + name in the response, not as options.
		streams.forEach((name, value) -> response.set("stream:" + name, value));
		// An input counts as given when it is an option or a stream name. Otherwise its default
		// fills it, or a required input throws. For example, a required Id with no Id parameter
		// fails before the script runs.
		for (ParsedElement input : script.getInputs()) {
			String name = input.getAttribute("name");
			if (response.getOptions().has(name) || streams.containsKey(name))
				continue;
			if (input.getAttribute("default") != null)
				response.getOptions().set(name, input.getAttribute("default"));
			else if (Strings.toBoolean(input.getAttribute("required"), false))
				throw missingInput(name);
		}
		runner.run(response, script);
		ResultTable result = new ResultTable();
		result.procedure = true;
		// Columns are every property name seen across all rows, in first-seen order and all
		// VARCHAR; the second pass fills each row by label.
		for (FieldProperties row : output.getRows())
			for (String name : row.propertyNames())
				if (result.indexOf(name) < 0)
					result.addColumn(name, Types.VARCHAR);
		for (FieldProperties row : output.getRows()) {
			Object[] values = new Object[result.labels.size()];
			for (int i = 0; i < values.length; i++)
				values[i] = row.get(result.labels.get(i));
			result.rows.add(values);
		}
		return result;
	}

	private static SugarException missingInput(String name) {
		return new SugarException("500", Strings.format("The required input [{0}] is missing.", new String[] { name }));
	}

	/** A statement on a table whose script takes a Table input (Sys_Data) acts on the table that input names. */
	private void onDataTable(QueryRequest request) throws SugarException {
		// Only tables whose .rsd script declares an input named table, in any case, are
		// retargeted.
		Script script = findScript(request.getTableName(), ".rsd");
		if (script == null || !inputNames(script).contains("table"))
			return;
		// The target comes from a Table = value condition in the WHERE; a Table value in the
		// statement's values overrides it, and the last one wins.
		String table = ConnectorRequests.findFieldValue(request.getWhere(), "Table");
		for (FieldReference value : request.getValues())
			if (value.getName().equalsIgnoreCase("Table"))
				table = value.evaluate().asString(null);
		// An empty target raises the missing-input error instead of acting on the script's own
		// table.
		if (Strings.isEmpty(table))
			throw missingInput("Table");
		// The Table value and its WHERE equality are removed so they are neither sent as data nor
		// used as filters on the new table.
		request.getValues().removeIf(value -> value.getName().equalsIgnoreCase("Table"));
		request.where = withoutInputs(request.getWhere(), Set.of("table"));
		// From here on the statement names the target: Sys_Data with Table = 'Accounts' acts on
		// Accounts.
		request.tableName = table;
	}

	/** The names of a script's inputs, lower case. */
	private static Set<String> inputNames(Script script) {
		Set<String> names = new HashSet<>();
		for (ParsedElement input : script.getInputs())
			names.add(input.getAttribute("name").toLowerCase());
		return names;
	}

	/** The column of a "column = value" condition, else null. */
	private static String inputName(FilterExpression condition) {
		// Only a plain column on the left qualifies: Name = 'x' gives Name, while 'x' = Name or
		// Name > 'x' give null.
		return condition instanceof FilterCondition && ((FilterCondition) condition).getOperator() == ComparisonOperator.EQUAL
				&& ((FilterCondition) condition).getLeftOperand() instanceof FieldExpression
				? ((FieldExpression) ((FilterCondition) condition).getLeftOperand()).getName() : null;
	}

	/** The WHERE without its "input = value" conditions on those inputs: they give inputs only. */
	private static FilterExpression withoutInputs(FilterExpression where, Set<String> inputs) {
		// Keeps each term from andedConditions that is not an equality on one of the inputs, then
		// rebuilds a left-nested AND. An OR term is kept whole. The result is null when nothing is
		// left, for example when the WHERE is only Table = 'A'.
		FilterExpression rest = null;
		for (FilterExpression condition : QueryBuilderBase.andedConditions(where, new ArrayList<>()))
			if (inputName(condition) == null || !inputs.contains(inputName(condition).toLowerCase()))
				rest = rest == null ? condition : new LogicalFilterExpression(rest, LogicalOperator.And, condition);
		return rest;
	}

	/** Sends an INSERT, UPDATE or DELETE; the id of UPDATE and DELETE comes from the WHERE. */
	private ResultTable write(QueryRequest request) throws SugarException {
		TableMetadata table = getTableMetadata(request.getTableName());
		SugarRestQueryBuilder builder = new SugarRestQueryBuilder(request, table);
		// The REST path is the table's other:EnglishName, or its SQL name when that is empty.
		String url = ConnectorRequests.buildUrl(this, "/" + Strings.defaultIfEmpty(table.getAttribute("other:EnglishName"), table.getName()));
		if (request.getStatementType() == StatementType.INSERT) {
			ConnectorRequests.executeRequest(newContext(), "POST", url, builder.buildInsertData(request), null);
		} else {
			// For UPDATE and DELETE, the builder's id payload is parsed and /json/id is read and
			// appended, giving ".../Accounts/<id>".
			String idPayload = builder.buildIdPayload();
			JsonPathParser id = new JsonResponseParser().parse(idPayload);
			id.setPath("/json/id");
			url += "/" + id.getValue();
			// DELETE sends the id payload itself as the body.
			if (request.getStatementType() == StatementType.UPDATE)
				ConnectorRequests.executeRequest(newContext(), "PUT", url, builder.buildUpdateData(request), null);
			else
				ConnectorRequests.executeRequest(newContext(), "DELETE", url, idPayload, null);
		}
		ResultTable result = new ResultTable();
		// The count is fixed at 1 on every path; the response is not read.
		result.updateCount = 1;
		return result;
	}

	/**
	 * Reads the query's rows with PagedQueryReader, page after page, and flushes into the state's
	 * output the rows that meet the conditions the request left pending. A pending sort is noted
	 * in the state as "pendingOrder".
	 */
	public void readRows(QueryRequest query, MetadataResponse state) throws SugarException {
		// Raw pages collect in a separate state so rows are filtered before they reach the
		// caller's output.
		MetadataResponse reading = newContext();
		PageProvider pages = new PageProvider();
		reading.set("PageProvider", pages);
		PagedQueryReader reader = new PagedQueryReader();
		// The page token is cleared before each pass. A reader that stores a next token on the
		// shared PageProvider causes another pass, which receives that token as rows@next. A pass
		// that stores none ends the loop.
		do {
			reading.put("rows@next", pages.getPage());
			pages.setPage(null);
			reader.initialize(this, query, new ContextWrapper(reading));
		} while (pages.getPage() != null);
		// A top-level condition is kept once when it is, or contains by identity, a Where clause
		// the last pass's pager left pending; any pending OrderBy sets pendingOrder.
		List<FilterExpression> conditions = new ArrayList<>();
		for (FilterExpression condition : QueryBuilderBase.andedConditions(query.getWhere(), new ArrayList<>()))
			for (PendingClause pending : reader.getPager().getPendingClauses())
				if (pending.getType() == ClauseType.Where && contains(condition, pending.getClause()) && !conditions.contains(condition))
					conditions.add(condition);
				else if (pending.getType() == ClauseType.OrderBy)
					state.set("pendingOrder", true);
		// select checks this marker and drops its own local conditions when it is present.
		state.set("pendingApplied", true);
		TableMetadata table = getTableMetadata(query.getTableName());
		// The typed row is built only for testing; the raw FieldProperties row is what is output.
		for (FieldProperties row : reading.getOutput().getRows())
			if (matches(conditions, evalRow(row, table)))
				state.getOutput().add(row);
	}

	private static boolean contains(FilterExpression condition, Object part) {
		// Identity, not equality, is compared: the pending clause must be the very object inside
		// the WHERE tree. The check descends through logical nodes and both sides of a
		// PairCondition.
		if (condition == part)
			return true;
		if (condition instanceof LogicalFilterExpression)
			return contains(((LogicalFilterExpression) condition).getLeft(), part) || contains(((LogicalFilterExpression) condition).getRight(), part);
		return condition instanceof PairCondition && (((PairCondition) condition).getFirst() == part || ((PairCondition) condition).getSecond() == part);
	}

	private static boolean matches(List<FilterExpression> conditions, EvalContext row) throws SugarException {
		// An empty list matches every row.
		for (FilterExpression condition : conditions)
			if (!condition.matches(row))
				return false;
		return true;
	}

	/** A row by its API names and its columns' names. */
	private static EvalContext evalRow(FieldProperties row, TableMetadata table) {
		// Starts with every API property, then adds each declared column under its SQL name. The
		// value comes from a property of that name, else from other:internalname. For example,
		// DECIMAL Amount with internalname amount_c and row {amount_c: "12.50"} gets Amount =
		// 12.50, while amount_c stays text.
		Map<String, Object> values = new LinkedHashMap<>(row.copyProperties());
		for (TableDef column : table.getColumns()) {
			String internal = column.getProperty("other:internalname");
			Object value = row.has(column.getName()) ? row.get(column.getName()) : internal == null ? null : row.get(internal);
			values.put(column.getName(), typed(value, column.getDataType()));
		}
		return new EvalContext(values);
	}

	/** API text as the value of its SQL type. */
	private static Object typed(Object value, int sqlType) {
		// Only strings convert. BOOLEAN falls back to false. INTEGER, BIGINT and DECIMAL become
		// BigDecimal when parseable, so "12" gives 12 but "n/a" stays "n/a". All other types,
		// dates included, stay text.
		if (!(value instanceof String))
			return value;
		String text = (String) value;
		switch (sqlType) {
		case Types.BOOLEAN:
			return Strings.toBoolean(text, false);
		case Types.INTEGER: case Types.BIGINT: case Types.DECIMAL:
			ColumnValue number = new ColumnValue(text);
			return number.asNumber() == null ? value : number.asNumber();
		default:
			return value;
		}
	}

	public ResultTable select(Query query) throws SugarException {
		// Each side of a UNION is a full select of its own.
		if (query instanceof CompoundQuery)
			return union((CompoundQuery) query);
		QueryRequest request = (QueryRequest) query;
		List<Exception> errors = new ArrayList<>();
		try {
			// The rewriter's reported or thrown errors stop the query with the first one.
			new CountDistinctRewriter(null, errors).visit(request, new VisitContext());
		} catch (Exception e) {
			errors.add(e);
		}
		if (!errors.isEmpty())
			throw engineError(errors.get(0));
		// Window functions are refused in WHERE and HAVING before any data is read.
		refuseWindows(request.getWhere(), false);
		refuseWindows(request.getHaving(), true);
		TableMetadata table = getTableMetadata(request.getTableName());
		MetadataResponse state = newContext();
		// Readers and scripts see the source request under "query", not the original, and it may
		// list extra columns.
		state.set("query", source(request, table));
		Script script = findScript(request.getTableName(), ".rsd");
		List<FilterExpression> local = new ArrayList<>();
		MetadataResponse read = state;
		if (script != null) {
			ScriptRunner runner = new ScriptRunner(newContext(), this);
			// The script's response shares the state's output, so script rows land where the paged
			// path puts them.
			read = runner.createResponse(state, state.getOutput());
			// Column = constant conditions are the script's inputs; the others hold here unless a
			// reader applied them.
			for (FilterExpression condition : QueryBuilderBase.andedConditions(request.getWhere(), new ArrayList<>()))
				if (inputName(condition) != null)
					read.getOptions().set(inputName(condition), ((FilterCondition) condition).getRightOperand().evaluate().asString(null));
				else
					local.add(condition);
			((QueryRequest) state.get("query")).where = withoutInputs(request.getWhere(), inputNames(script));
			// By now the stored query's WHERE has lost the equalities on the script's inputs, so
			// readers do not filter on them again.
			runner.run(read, script);
			// pendingApplied means a reader already applied pending conditions, so the local ones
			// are not applied a second time.
			if (read.get("pendingApplied") != null)
				local.clear();
		} else
			readRows((QueryRequest) state.get("query"), state);
		// Without a script, local is empty and readRows has already filtered, so every output row
		// passes.
		List<EvalContext> rows = new ArrayList<>();
		for (FieldProperties row : state.getOutput().getRows()) {
			EvalContext evalRow = evalRow(row, table);
			if (matches(local, evalRow))
				rows.add(evalRow);
		}
		// The script path always re-sorts; the paged path re-sorts only when a sort was left
		// pending. Without a script, read is state itself.
		if (read.get("pendingOrder") != null || script != null)
			sort(rows, request.getOrderBy());
		ResultTable result = project(request, table, rows);
		result.tableName = table.getName();
		// LIMIT applies after grouping and projection by dropping rows from the end; a negative
		// limit keeps all rows and LIMIT 0 empties the result.
		if (request.getLimit() >= 0)
			while (result.rows.size() > request.getLimit())
				result.rows.remove(result.rows.size() - 1);
		return result;
	}

	/**
	 * The request to read with: the query's own columns when they are all columns, with the
	 * table's columns that the conditions and sorts the driver may apply read; else all.
	 */
	private static QueryRequest source(QueryRequest query, TableMetadata table) {
		QueryRequest source = new QueryRequest(StatementType.SELECT, query.getTableName());
		source.where = query.where;
		source.orderBy = query.orderBy;
		// plain means there is no GROUP BY and every select item is a bare column.
		boolean plain = query.groupBy.isEmpty();
		for (ValueExpression column : query.columns)
			plain &= column instanceof FieldExpression;
		// Non-plain queries read *, because expressions and groups are computed locally over whole
		// rows. With a column list, the table columns used by WHERE and ORDER BY are added so the
		// driver can filter and sort on them.
		if (plain) {
			source.columns = new ArrayList<>(query.columns);
			if (!((FieldExpression) query.columns.get(0)).getName().equals("*")) {
				readColumns(query.where, table, source.columns);
				for (FieldDescriptor sort : query.orderBy)
					readColumns(new FieldExpression(sort.getColumnName()), table, source.columns);
			}
		} else
			source.columns.add(new FieldExpression("*"));
		return source;
	}

	/** Adds the table's columns that the expression reads. */
	private static void readColumns(ValueExpression expression, TableMetadata table, List<ValueExpression> into) {
		// Collects only names that are table columns. It walks comparisons and logical nodes, but
		// not function arguments.
		if (expression instanceof FieldExpression && table.hasColumn(((FieldExpression) expression).getName(), null))
			into.add(expression);
		else if (expression instanceof FilterCondition) {
			readColumns(((FilterCondition) expression).getLeftOperand(), table, into);
			readColumns(((FilterCondition) expression).getRightOperand(), table, into);
		} else if (expression instanceof LogicalFilterExpression) {
			readColumns(((LogicalFilterExpression) expression).getLeft(), table, into);
			readColumns(((LogicalFilterExpression) expression).getRight(), table, into);
		}
	}

	private static void sort(List<EvalContext> rows, List<FieldDescriptor> orderBy) {
		// Starts from an all-equal comparator so keys chain by thenComparing; since List.sort is
		// stable, an empty ORDER BY keeps the read order.
		Comparator<EvalContext> order = (a, b) -> 0;
		for (FieldDescriptor sort : orderBy) {
			// ColumnValue.compareTo orders numbers numerically, other values as text, and puts
			// nulls first; only "DESC" reverses, which puts nulls last.
			Comparator<EvalContext> by = Comparator.comparing(row -> row.get(sort.getColumnName()));
			order = order.thenComparing("DESC".equals(sort.getDirection()) ? by.reversed() : by);
		}
		rows.sort(order);
	}

	/** The select list over the rows; with aggregates or GROUP BY, one row per group. */
	private ResultTable project(QueryRequest query, TableMetadata table, List<EvalContext> rows) throws SugarException {
		List<FieldReference> columns = new ArrayList<>();
		// * expands to the table's columns not marked other:ishidden, in declaration order; other
		// items stay as written.
		for (ValueExpression column : query.getColumns())
			if (column instanceof FieldExpression && ((FieldExpression) column).getName().equals("*")) {
				for (TableDef def : table.getColumns())
					if (!Strings.toBoolean(def.getProperty("other:ishidden"), false))
						columns.add(new FieldExpression(def.getName()));
				// A table that declares no columns shows what its rows hold.
				if (table.getColumns().isEmpty() && !rows.isEmpty())
					for (String name : rows.get(0).names())
						columns.add(new FieldExpression(name));
			}
			else
				columns.add((FieldReference) column);
		// Aggregates come from the select list, then from HAVING; the same aggregate written twice
		// is collected twice.
		List<FunctionCall> aggregates = new ArrayList<>();
		for (FieldReference column : columns)
			collectCalls(column, aggregates, true);
		collectCalls(query.getHaving(), aggregates, true);
		// Other functions of the select list and GROUP BY are window functions: each gives the rows
		// its values once, however often it is written.
		List<FunctionCall> calls = new ArrayList<>();
		for (ValueExpression column : columns)
			collectCalls(column, calls, false);
		for (ValueExpression group : query.getGroupBy())
			collectCalls(group, calls, false);
		OperatorFactory factory = new OperatorFactory(null, true, false, !calls.isEmpty());
		Map<String, WindowAccumulator> windows = new LinkedHashMap<>();
		Map<String, TableDef> windowColumns = new LinkedHashMap<>();
		RowBatch batch = new RowBatch(rows);
		try {
			// Each distinct window key is created once and accumulated over the whole batch.
			// accumulate returns the column definition of its output.
			for (FunctionCall call : calls)
				if (!windows.containsKey(key(call))) {
					windows.put(key(call), WindowFunction.createWindow(call, factory));
					windowColumns.put(key(call), windows.get(key(call)).accumulate(batch));
				}
		} catch (Exception e) {
			throw engineError(e);
		}
		// Later steps use the batch's row list, not the one passed in.
		rows = batch.getRows();
		// A group row copies these columns, the table's and the windows', from its first row.
		List<TableDef> carried = new ArrayList<>(table.getColumns());
		carried.addAll(windowColumns.values());
		ResultTable result = new ResultTable();
		// Each column takes the window's type, else BIGINT for a COUNT name, DECIMAL for the other
		// aggregates, VARCHAR for other calls, else the table column's type, else VARCHAR.
		for (FieldReference column : columns)
			result.addColumn(column.getAlias(), windowColumns.containsKey(key(column)) ? windowColumns.get(key(column)).getDataType()
					: column instanceof FunctionCall ? aggregateType((FunctionCall) column)
					: table.hasColumn(column.getName(), null) ? table.getColumn(column.getName()).getDataType() : Types.VARCHAR);
		List<EvalContext> output = rows;
		if (!aggregates.isEmpty() || !query.getGroupBy().isEmpty()) {
			LinkedHashMap<List<ColumnValue>, List<EvalContext>> groups = new LinkedHashMap<>();
			for (EvalContext row : rows) {
				// The key lists the GROUP BY values, using a window's value when the expression is
				// one. ColumnValue equality merges 1 and 1.0, and the map keeps groups in
				// first-seen order.
				List<ColumnValue> key = new ArrayList<>();
				for (ValueExpression group : query.getGroupBy())
					key.add(windows.containsKey(key(group)) ? windows.get(key(group)).evaluate(row) : group.evaluate(row));
				groups.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
			}
			// With aggregates but no rows and no GROUP BY, one empty group still gives one row, so
			// COUNT(*) over nothing returns 0. With GROUP BY, no rows give no output.
			if (groups.isEmpty() && query.getGroupBy().isEmpty())
				groups.put(new ArrayList<>(), new ArrayList<>());
			output = new ArrayList<>();
			for (List<EvalContext> group : groups.values()) {
				Map<String, Object> values = new LinkedHashMap<>();
				if (!group.isEmpty())
					for (TableDef def : carried)
						values.put(def.getName(), group.get(0).get(def.getName()).getObject());
				// Each aggregate's value is stored in the group row under the aggregate's alias.
				for (FunctionCall aggregate : aggregates)
					values.put(aggregate.getAlias(), aggregate(aggregate, group).getObject());
				EvalContext groupRow = new EvalContext(values);
				// HAVING is tested on the group row, after aggregation.
				if (query.getHaving() == null || query.getHaving().matches(groupRow))
					output.add(groupRow);
			}
		}
		// Window columns are finished per output row; other items evaluate against the row, which
		// is a group row when the query is grouped.
		for (EvalContext row : output) {
			Object[] values = new Object[columns.size()];
			for (int i = 0; i < values.length; i++)
				values[i] = windows.containsKey(key(columns.get(i))) ? windows.get(key(columns.get(i))).finish(row).getObject()
						: columns.get(i).evaluate(row).getObject();
			result.rows.add(values);
		}
		return result;
	}

	/** The aggregate calls of an expression, or with aggregates false its other (window) function calls. */
	private static void collectCalls(ValueExpression expression, List<FunctionCall> into, boolean aggregates) {
		// Calls nested inside another call's arguments are not found. With aggregates false, every
		// call whose name is not in AGGREGATES counts as a window.
		if (expression instanceof FunctionCall && AGGREGATES.contains(((FunctionCall) expression).getName()) == aggregates)
			into.add((FunctionCall) expression);
		else if (expression instanceof FilterCondition) {
			collectCalls(((FilterCondition) expression).getLeftOperand(), into, aggregates);
			collectCalls(((FilterCondition) expression).getRightOperand(), into, aggregates);
		} else if (expression instanceof LogicalFilterExpression) {
			collectCalls(((LogicalFilterExpression) expression).getLeft(), into, aggregates);
			collectCalls(((LogicalFilterExpression) expression).getRight(), into, aggregates);
		}
	}

	/** A window function in WHERE or HAVING: that clause's factory refuses it. */
	private static void refuseWindows(FilterExpression clause, boolean having) throws SugarException {
		// A null clause yields no calls, since instanceof is false for null.
		List<FunctionCall> calls = new ArrayList<>();
		collectCalls(clause, calls, false);
		try {
			for (FunctionCall call : calls)
				WindowFunction.createWindow(call, new OperatorFactory(null, false, having, true));
		} catch (Exception e) {
			throw engineError(e);
		}
	}

	/** The engine's error for an exception of the query's visitors or window functions. */
	private static SugarException engineError(Exception e) {
		// A non-Sugar exception keeps only its message, under code SQL.
		return e instanceof SugarException ? (SugarException) e : new SugarException("SQL", e.getMessage());
	}

	/** A function call's name and arguments, the same for a window written twice; null for other expressions. */
	private static String key(ValueExpression expression) {
		if (!(expression instanceof FunctionCall))
			return null;
		// A call is keyed by its name and its arguments joined with '|': columns by name, others
		// by evaluated text, so F(Amount, 2) gives "F|Amount|2". Non-calls get null, which never
		// matches a stored window.
		StringBuilder key = new StringBuilder(((FunctionCall) expression).getName());
		for (ValueExpression argument : ((FunctionCall) expression).getArguments())
			key.append('|').append(argument instanceof FieldReference ? ((FieldReference) argument).getName() : argument.evaluate().asString(""));
		return key.toString();
	}

	private static int aggregateType(FunctionCall call) {
		// COUNT and COUNT_DISTINCT are BIGINT; MIN and MAX are DECIMAL like SUM and AVG, even over
		// text.
		return call.getName().startsWith("COUNT") ? Types.BIGINT : AGGREGATES.contains(call.getName()) ? Types.DECIMAL : Types.VARCHAR;
	}

	/** COUNT(*), COUNT(col), COUNT_DISTINCT(col), SUM, MIN, MAX and AVG over a group's rows. */
	private static ColumnValue aggregate(FunctionCall call, List<EvalContext> rows) throws SugarException {
		if (call.getArguments().size() != 1)
			throw new SugarException("SQL", call.getName() + " takes one argument.");
		ValueExpression argument = call.getArguments().get(0);
		// With *, every row contributes a non-null 1, so COUNT(*) counts rows.
		boolean all = argument instanceof FieldExpression && ((FieldExpression) argument).getName().equals("*");
		List<ColumnValue> values = new ArrayList<>();
		for (EvalContext row : rows) {
			ColumnValue value = all ? new ColumnValue(1) : argument.evaluate(row);
			// Nulls are dropped before every aggregate.
			if (!value.isNull())
				values.add(value);
		}
		switch (call.getName()) {
		case "COUNT":
			return new ColumnValue((long) values.size());
		case "COUNT_DISTINCT":
			// ColumnValue equality counts 1 and 1.00 once.
			return new ColumnValue((long) new HashSet<>(values).size());
		case "MIN":
			return values.stream().min(Comparator.naturalOrder()).orElse(new ColumnValue(null));
		case "MAX":
			return values.stream().max(Comparator.naturalOrder()).orElse(new ColumnValue(null));
		// SUM and AVG need numeric values and return null when none remain. AVG divides with
		// DECIMAL64: values 1, 2 and 2 give a sum of 5 and an average of 1.666666666666667.
		default:
			BigDecimal sum = BigDecimal.ZERO;
			for (ColumnValue value : values) {
				if (value.asNumber() == null)
					throw new SugarException("SQL", call.getName() + " needs numbers: '" + value.asString("") + "' is not one.");
				sum = sum.add(value.asNumber());
			}
			if (values.isEmpty())
				return new ColumnValue(null);
			return new ColumnValue(call.getName().equals("SUM") ? sum : sum.divide(BigDecimal.valueOf(values.size()), java.math.MathContext.DECIMAL64));
		}
	}

	/** UNION ALL keeps every row; UNION keeps each distinct row once. */
	private ResultTable union(CompoundQuery query) throws SugarException {
		// Each side applies its own LIMIT; the left result is reused, so its labels and types win.
		ResultTable left = select(query.getLeft());
		ResultTable right = select(query.getRight());
		if (left.labels.size() != right.labels.size())
			throw new SugarException("SQL", "Both sides of a UNION must have the same number of columns.");
		// Rows are compared with Arrays.asList equality, so element equals applies and BigDecimal
		// 1 and 1.0 stay distinct. Duplicates within one side are removed too.
		Set<List<Object>> seen = new HashSet<>();
		List<Object[]> rows = new ArrayList<>(left.rows);
		rows.addAll(right.rows);
		left.rows.clear();
		for (Object[] row : rows)
			if (query.isAll() || seen.add(Arrays.asList(row)))
				left.rows.add(row);
		return left;
	}
}
