package SolroZo;

/** A value a request sends for a column, in its url or body. */
public class RequestParameter {
	private final String value;

	public RequestParameter(String name, String value, ComparisonOperator operator, TableDef column) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
