/*
 * Turns SQL text into the engine's statement nodes. parse first tries the EXEC pattern, which has
 * its own regex scan, and otherwise hands the text to JSqlParser and dispatches on the statement
 * class to select, insert, update, an inline DELETE or createTable. These builders share
 * condition, which maps WHERE and HAVING trees to filter expressions, and value, which maps scalar
 * expressions to value expressions. Both recurse and throw SugarException with code "SQL" on
 * anything they don't map, and no state is kept between calls.
 */
package SolroZo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.BooleanValue;
import net.sf.jsqlparser.expression.DoubleValue;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.NullValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.SignedExpression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.update.UpdateSet;

/**
 * Parses SQL with JSqlParser into the engine's statements: QueryRequest for SELECT, INSERT,
 * UPDATE, DELETE and EXEC, CompoundQuery for UNION, CreateTableDefinition for CREATE TABLE.
 */
public class SqlParser {
	private static final Pattern EXEC = Pattern.compile("^\\s*EXEC(?:UTE)?\\s+([\\w.]+)\\s*(.*?)\\s*;?\\s*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/**
	 * One parameter: a word name with an optional @, then either a quoted string with its inner
	 * quotes doubled or bare text up to the next comma, then the comma or the end.
	 */
	private static final Pattern EXEC_PARAM = Pattern.compile("\\s*@?(\\w+)\\s*=\\s*('(?:[^']|'')*'|[^,]+?)\\s*(?:,|$)");

	public static QueryNode parse(String sql) throws SugarException {
		// EXEC is tried before JSqlParser, so text that matches the pattern never reaches the
		// general parser.
		Matcher exec = EXEC.matcher(sql);
		if (exec.matches())
			return parseExec(exec.group(1), exec.group(2));
		Statement statement;
		try {
			statement = CCJSqlParserUtil.parse(sql);
		} catch (Exception e) {
			// Only the first line of the parser's message is kept; when there is no message, the
			// SQL text itself is reported.
			throw new SugarException("SQL", "Could not parse the statement: " + Strings.defaultIfEmpty(e.getMessage(), sql).split("\n")[0]);
		}
		if (statement instanceof PlainSelect || statement instanceof SetOperationList)
			return select(statement);
		if (statement instanceof Insert)
			return insert((Insert) statement);
		if (statement instanceof Update)
			return update((Update) statement);
		if (statement instanceof Delete) {
			// DELETE keeps only the table name and the optional WHERE filter.
			QueryRequest delete = new QueryRequest(StatementType.DELETE, ((Delete) statement).getTable().getName());
			delete.where = condition(((Delete) statement).getWhere());
			return delete;
		}
		if (statement instanceof CreateTable)
			return createTable((CreateTable) statement);
		throw new SugarException("SQL", "The statement is not supported: " + sql);
	}

	/** EXEC name Param = 'value', ...: the parameters become the request's values. */
	private static QueryRequest parseExec(String name, String parameters) throws SugarException {
		QueryRequest exec = new QueryRequest(StatementType.EXEC, name);
		Matcher m = EXEC_PARAM.matcher(parameters);
		int end = 0;
		// Each match must start exactly where the previous one ended, so any text the pattern
		// would skip stops the loop and the check below rejects it. Tracing "@Id = 5, Name =
		// 'O''Brien'": the first match takes "@Id = 5," (end 8), the second starts at the space
		// and runs to the end. This yields Id with the bare text 5 as a literal and Name as the
		// string O'Brien. Empty parameter text skips the loop and gives an EXEC with no values.
		while (end < parameters.length() && m.find(end) && m.start() == end) {
			String value = m.group(2);
			exec.values.add(new FieldReference(m.group(1), value.startsWith("'")
					? new StringValueExpression(value.substring(1, value.length() - 1).replace("''", "'"))
					: new LiteralValueExpression(value)));
			end = m.end();
		}
		if (end < parameters.length())
			throw new SugarException("SQL", "Could not parse the parameters of EXEC " + name + ": " + parameters);
		return exec;
	}

	private static Query select(Statement statement) throws SugarException {
		if (statement instanceof SetOperationList) {
			SetOperationList union = (SetOperationList) statement;
			// Set operations fold from the left: A UNION B UNION ALL C becomes a compound of (A,
			// B, not ALL) and C with ALL. The flag is read from the text of the operator between
			// each pair.
			Query result = select(union.getSelects().get(0));
			for (int i = 1; i < union.getSelects().size(); i++)
				result = new CompoundQuery(result, select(union.getSelects().get(i)),
						union.getOperations().get(i - 1).toString().toUpperCase().contains("ALL"));
			return result;
		}
		// Anything but a plain SELECT whose FROM is a single table, such as a subquery source, is
		// rejected here.
		if (!(statement instanceof PlainSelect) || !(((PlainSelect) statement).getFromItem() instanceof Table))
			throw new SugarException("SQL", "Only SELECT ... FROM one table is supported: " + statement);
		PlainSelect plain = (PlainSelect) statement;
		QueryRequest query = new QueryRequest(StatementType.SELECT, ((Table) plain.getFromItem()).getName());
		for (SelectItem<?> item : plain.getSelectItems()) {
			// A bare * becomes the field "*". Any column expression that is not already a field
			// reference is wrapped in one named by its SQL text, for instance "COUNT(*)", and an
			// AS alias is then set on it.
			ValueExpression column = item.getExpression() instanceof AllColumns ? new FieldExpression("*") : value(item.getExpression());
			FieldReference named = column instanceof FieldReference ? (FieldReference) column : new FieldReference(item.getExpression().toString(), column);
			if (item.getAlias() != null)
				named.setAlias(item.getAlias().getName());
			query.columns.add(named);
		}
		query.where = condition(plain.getWhere());
		query.having = condition(plain.getHaving());
		if (plain.getGroupBy() != null)
			for (Object group : plain.getGroupBy().getGroupByExpressionList())
				query.groupBy.add(value((Expression) group));
		if (plain.getOrderByElements() != null)
			for (OrderByElement order : plain.getOrderByElements()) {
				// A sort on a column keeps only the column name, dropping any table prefix; other
				// sort expressions keep their SQL text.
				FieldDescriptor sort = new FieldDescriptor(order.getExpression() instanceof Column
						? ((Column) order.getExpression()).getColumnName() : order.getExpression().toString());
				sort.setDirection(order.isAsc() ? "ASC" : "DESC");
				query.orderBy.add(sort);
			}
		// Only the row count is kept, parsed from its text as an int; without a LIMIT the limit is
		// left as it was.
		if (plain.getLimit() != null && plain.getLimit().getRowCount() != null)
			query.limit = Integer.parseInt(plain.getLimit().getRowCount().toString());
		return query;
	}

	private static QueryRequest insert(Insert insert) throws SugarException {
		QueryRequest request = new QueryRequest(StatementType.INSERT, insert.getTable().getName());
		ExpressionList<?> values = insert.getValues().getExpressions();
		// A single VALUES row arrives as a list holding one inner list; unwrapping it lets the
		// i-th value pair with the i-th listed column.
		if (values.size() == 1 && values.get(0) instanceof ExpressionList)
			values = (ExpressionList<?>) values.get(0);
		for (int i = 0; i < insert.getColumns().size(); i++)
			request.values.add(new FieldReference(insert.getColumns().get(i).getColumnName(), value(values.get(i))));
		return request;
	}

	private static QueryRequest update(Update update) throws SugarException {
		QueryRequest request = new QueryRequest(StatementType.UPDATE, update.getTable().getName());
		// Each SET group pairs columns and values by position, so SET a = 1, b = 2 adds a=1 then
		// b=2, in that order.
		for (UpdateSet set : update.getUpdateSets())
			for (int i = 0; i < set.getColumns().size(); i++)
				request.values.add(new FieldReference(set.getColumns().get(i).getColumnName(), value(set.getValues().get(i))));
		request.where = condition(update.getWhere());
		return request;
	}

	private static CreateTableDefinition createTable(CreateTable create) {
		Table table = create.getTable();
		CreateTableDefinition definition = new CreateTableDefinition(
				new QualifiedName(table.getDatabaseName(), table.getSchemaName(), table.getName()), create.isIfNotExists());
		for (net.sf.jsqlparser.statement.create.table.ColumnDefinition c : create.getColumnDefinitions()) {
			ColumnDefinition column = new ColumnDefinition(c.getColumnName());
			column.dataType = c.getColDataType().getDataType();
			List<String> arguments = c.getColDataType().getArgumentsStringList();
			// Type arguments give size and scale by position: DECIMAL(10,2) gives size "10" and
			// scale "2", VARCHAR(50) gives size "50" and no scale, and a bare INT gives an empty
			// size and a null scale.
			column.size = arguments == null || arguments.isEmpty() ? "" : arguments.get(0);
			column.scale = arguments == null || arguments.size() < 2 ? null : arguments.get(1);
			// Column specs are joined, upper-cased and then searched as text. A column is nullable
			// unless NOT NULL appears and a key only when PRIMARY KEY does, and autoIncrement
			// holds "true" or "false" for AUTO_INCREMENT or IDENTITY.
			String specs = c.getColumnSpecs() == null ? "" : String.join(" ", c.getColumnSpecs()).toUpperCase();
			column.isKey = specs.contains("PRIMARY KEY");
			column.isNullable = !specs.contains("NOT NULL");
			column.autoIncrement = String.valueOf(specs.contains("AUTO_INCREMENT") || specs.contains("IDENTITY"));
			definition.getColumns().add(column);
		}
		return definition;
	}

	private static FilterExpression condition(Expression e) throws SugarException {
		// A missing WHERE or HAVING gives a null filter rather than an empty one.
		if (e == null)
			return null;
		if (e instanceof Parenthesis)
			return condition(((Parenthesis) e).getExpression());
		if (e instanceof ExpressionList && ((ExpressionList<?>) e).size() == 1)
			return condition(((ExpressionList<?>) e).get(0));
		// AND and OR become a binary tree matching the parser's nesting, with each side converted
		// recursively.
		if (e instanceof AndExpression || e instanceof OrExpression)
			return new LogicalFilterExpression(condition(((BinaryExpression) e).getLeftExpression()),
					e instanceof AndExpression ? LogicalOperator.And : LogicalOperator.Or, condition(((BinaryExpression) e).getRightExpression()));
		if (e instanceof IsNullExpression)
			return new FilterCondition(value(((IsNullExpression) e).getLeftExpression()),
					((IsNullExpression) e).isNot() ? ComparisonOperator.IS_NOT : ComparisonOperator.IS, new LiteralValueExpression(null));
		// The right side of IN is read as an explicit list, and its converted items become one
		// literal value.
		if (e instanceof InExpression) {
			List<ValueExpression> items = new ArrayList<>();
			for (Expression item : (ExpressionList<?>) ((InExpression) e).getRightExpression())
				items.add(value(item));
			return new FilterCondition(value(((InExpression) e).getLeftExpression()),
					((InExpression) e).isNot() ? ComparisonOperator.NOT_IN : ComparisonOperator.IN, new LiteralValueExpression(items));
		}
		if (e instanceof Between) {
			Between between = (Between) e;
			ValueExpression left = value(between.getLeftExpression());
			// BETWEEN a AND b becomes two inclusive comparisons, >= a and <= b, that share one
			// left-hand expression object.
			return new PairCondition(new FilterCondition(left, ComparisonOperator.BIGGER_EQUAL, value(between.getBetweenExpressionStart())),
					new FilterCondition(left, ComparisonOperator.SMALLER_EQUAL, value(between.getBetweenExpressionEnd())));
		}
		// Only positive LIKE is mapped; NOT LIKE matches none of the operators below and ends in
		// the unsupported-condition error.
		if (e instanceof LikeExpression && !((LikeExpression) e).isNot())
			return new FilterCondition(value(((BinaryExpression) e).getLeftExpression()), ComparisonOperator.LIKE,
					value(((BinaryExpression) e).getRightExpression()));
		ComparisonOperator op = e instanceof EqualsTo ? ComparisonOperator.EQUAL : e instanceof NotEqualsTo ? ComparisonOperator.NOT_EQUAL
				: e instanceof GreaterThan ? ComparisonOperator.BIGGER : e instanceof GreaterThanEquals ? ComparisonOperator.BIGGER_EQUAL
				: e instanceof MinorThan ? ComparisonOperator.SMALLER : e instanceof MinorThanEquals ? ComparisonOperator.SMALLER_EQUAL : null;
		if (op == null)
			throw new SugarException("SQL", "The condition is not supported: " + e);
		return new FilterCondition(value(((BinaryExpression) e).getLeftExpression()), op, value(((BinaryExpression) e).getRightExpression()));
	}

	private static ValueExpression value(Expression e) throws SugarException {
		// Column names lose one pair of surrounding brackets, double quotes or backticks, so
		// [Order] and `Order` both become the field Order; any table prefix is dropped.
		if (e instanceof Column)
			return new FieldExpression(((Column) e).getColumnName().replaceAll("^[\\[\"`](.*)[\\]\"`]$", "$1"));
		if (e instanceof StringValue)
			return new StringValueExpression(((StringValue) e).getValue().replace("''", "'"));
		// Numbers, and values with a leading minus such as -3, become BigDecimal values parsed
		// from their SQL text.
		if (e instanceof LongValue || e instanceof DoubleValue)
			return new LiteralValueExpression(new BigDecimal(e.toString()));
		if (e instanceof SignedExpression && ((SignedExpression) e).getSign() == '-')
			return new LiteralValueExpression(new BigDecimal(e.toString()));
		if (e instanceof NullValue)
			return new LiteralValueExpression(null);
		if (e instanceof BooleanValue)
			return new LiteralValueExpression(((BooleanValue) e).getValue());
		if (e instanceof Parenthesis)
			return value(((Parenthesis) e).getExpression());
		if (e instanceof ExpressionList && ((ExpressionList<?>) e).size() == 1)
			return value(((ExpressionList<?>) e).get(0));
		if (e instanceof Function) {
			Function f = (Function) e;
			List<ValueExpression> arguments = new ArrayList<>();
			// COUNT(*) gets the field "*" as its argument. With DISTINCT the arguments are wrapped
			// in one inner DISTINCT call, so COUNT(DISTINCT x) becomes COUNT(DISTINCT(x)). The
			// upper-cased name names the call and its SQL text becomes the alias.
			if (f.isAllColumns())
				arguments.add(new FieldExpression("*"));
			else if (f.getParameters() != null)
				for (Expression p : f.getParameters())
					arguments.add(p instanceof AllColumns ? new FieldExpression("*") : value(p));
			if (f.isDistinct())
				arguments = new ArrayList<>(List.of(new FunctionCall("DISTINCT", null, arguments)));
			FunctionCall call = new FunctionCall(f.getName().toUpperCase(), null, arguments);
			call.setAlias(e.toString());
			return call;
		}
		if (e instanceof NotExpression)
			throw new SugarException("SQL", "NOT is not supported: " + e);
		throw new SugarException("SQL", "The expression is not supported: " + e);
	}
}
