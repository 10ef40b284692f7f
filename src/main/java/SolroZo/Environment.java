package SolroZo;

import java.util.Map;

/**
 * The column values known while a query is planned (for example a bound parameter or the outer
 * row of a join); column names match ignoring case.
 */
class Environment extends EvalContext {

	public Environment(Map<String, ?> knownValues) {
		super(knownValues);
	}
}
