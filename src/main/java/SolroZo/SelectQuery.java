package SolroZo;

import java.util.ArrayList;
import java.util.List;

/**
 * A statement on one table: its columns, WHERE, GROUP BY, ORDER BY and LIMIT for a SELECT, the
 * column values of an INSERT or UPDATE.
 */
public class SelectQuery extends Query {
	protected StatementType statementType = StatementType.SELECT;
	protected String tableName;
	protected List<ValueExpression> columns = new ArrayList<>();
	protected FilterExpression where;
	protected List<ValueExpression> groupBy = new ArrayList<>();
	protected FilterExpression having;
	protected List<FieldDescriptor> orderBy = new ArrayList<>();
	protected int limit = -1;
	protected ItemList<FieldReference> values = new ItemList<>();

	public List<ValueExpression> getColumns() {
		return columns;
	}

	/** Lets the visitor see this query. */
	public void accept(QueryVisitor visitor) throws Exception {
		visitor.visit(this, visitor.getContext());
	}

	public StatementType getStatementType() {
		return statementType;
	}

	public String getTableName() {
		return tableName;
	}

	public FilterExpression getWhere() {
		return where;
	}

	public List<ValueExpression> getGroupBy() {
		return groupBy;
	}

	public FilterExpression getHaving() {
		return having;
	}

	public List<FieldDescriptor> getOrderBy() {
		return orderBy;
	}

	public int getLimit() {
		return limit;
	}

	public ItemList<FieldReference> getValues() {
		return values;
	}
}
