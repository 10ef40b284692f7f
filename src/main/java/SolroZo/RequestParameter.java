package SolroZo;

/** A value a request sends for a column, in its url or body. */
public class RequestParameter {
	private final String name;
	private final String value;
	private final ComparisonOperator operator;
	private final TableDef column;

	public RequestParameter(String name, String value, ComparisonOperator operator, TableDef column) {
		this.name = name;
		this.value = value;
		this.operator = operator;
		this.column = column;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public ComparisonOperator getOperator() {
		return operator;
	}

	public TableDef getColumn() {
		return column;
	}
}
