package SolroZo;

import java.util.ArrayList;
import java.util.List;

/**
 * A function in a select list or condition: name, optional qualifier and arguments. Its value on
 * a row is the one the query computed for it, stored under its alias.
 */
public class FunctionCall extends FieldReference {
	private final String qualifier;
	private final List<ValueExpression> arguments;

	public FunctionCall(String name, String qualifier, List<ValueExpression> arguments) {
		super(name, null);
		this.qualifier = qualifier;
		this.arguments = arguments == null ? new ArrayList<>() : arguments;
	}

	public String getQualifier() {
		return qualifier;
	}

	public List<ValueExpression> getArguments() {
		return arguments;
	}

	@Override
	public ColumnValue evaluate(EvalContext row) {
		return row == null ? new ColumnValue(null) : row.get(getAlias());
	}
}
