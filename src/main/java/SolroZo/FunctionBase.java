package SolroZo;

import java.util.ArrayList;
import java.util.List;

/**
 * A function computed from window accumulators: accumulate reads a batch of rows, evaluate gives
 * a row's value and finishEvaluation the value once all rows are in.
 */
public abstract class FunctionBase {
	private final List<WindowAccumulator> accumulators = new ArrayList<>();
	/** The factory of the function's clause, for the accumulators subclasses make. */
	protected final OperatorFactory factory;

	protected FunctionBase(FunctionCall definition, String func, OperatorFactory factory) {
		this.factory = factory;
	}

	/** The accumulators the function combines, in order; subclasses add theirs. */
	public List<WindowAccumulator> getAccumulators() {
		return accumulators;
	}

	protected abstract TableDef accumulate(RowBatch batch) throws Exception;

	protected abstract Value evaluate(EvalContext row) throws Exception;

	protected abstract Value finishEvaluation(EvalContext row) throws Exception;
}
