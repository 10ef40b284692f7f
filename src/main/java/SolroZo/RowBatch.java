package SolroZo;

import java.util.List;

/** The rows a window function reads, in order; the function may replace them with its own. */
public class RowBatch {
	private List<EvalContext> rows;

	public RowBatch(List<EvalContext> rows) {
		this.rows = rows;
	}

	public List<EvalContext> getRows() {
		return rows;
	}

	public void setRows(List<EvalContext> rows) {
		this.rows = rows;
	}
}
