package SolroZo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A window function over a query's rows, as {@link WindowFunction#createWindow} makes it:
 * accumulate gives each row of a batch its value under the call's alias, evaluate reads that value
 * and finish gives the value a result row shows.
 */
public abstract class WindowAccumulator {
	protected final FunctionCall call;

	protected WindowAccumulator(FunctionCall call) {
		this.call = call;
	}

	/** Gives the batch's rows their values (a row may become one row per window); returns the column they fill. */
	public abstract TableDef accumulate(RowBatch batch) throws Exception;

	/** The value accumulate gave the row. */
	public Value evaluate(EvalContext row) throws SugarException {
		return new Value(row.get(call.getAlias()).getObject());
	}

	/** The value a result row shows. */
	public Value finish(EvalContext row) throws SugarException {
		return evaluate(row);
	}

	/** The row with one more value. */
	protected static EvalContext with(EvalContext row, String name, Object value) {
		Map<String, Object> values = new LinkedHashMap<>();
		for (String column : row.names())
			values.put(column, row.get(column).getObject());
		values.put(name, value);
		return new EvalContext(values);
	}
}
