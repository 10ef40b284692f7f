/*
 * Gives each row of the batch its 1-based position under the call's alias and returns that column,
 * typed BIGINT.
 */
package SolroZo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/** _ROW_NUMBER_(): numbers the rows 1, 2, 3, ... in their order. */
class RowNumberWindow extends WindowAccumulator {

	public RowNumberWindow(FunctionCall call, OperatorFactory factory) {
		super(call);
	}

	@Override
	public TableDef accumulate(RowBatch batch) {
		List<EvalContext> rows = new ArrayList<>();
		for (EvalContext row : batch.getRows())
			rows.add(with(row, call.getAlias(), (long) rows.size() + 1));
		batch.setRows(rows);
		TableDef column = new TableDef(call.getAlias(), null);
		column.setDataType(Types.BIGINT);
		return column;
	}
}
