package SolroZo;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HoppingWindow(column, unit, size, hop), unit second, minute, hour or day: windows of size units
 * starting every hop units from the epoch. A row is repeated for each window [start, start + size)
 * holding its time (a row without one has a null window). A window shows its start as ISO text in
 * UTC, such as 2024-01-10T00:00:00+00:00.
 */
public class HoppingWindow extends WindowAccumulator {
	private static final Map<String, Long> UNITS = Map.of("second", 1L, "minute", 60L, "hour", 3600L, "day", 86400L);
	private static final String ISO = "yyyy-MM-dd'T'HH:mm:sszzz";
	private final long size;
	private final long hop;

	public HoppingWindow(FunctionCall call, OperatorFactory factory) throws Exception {
		this(call, factory, 4, "HoppingWindow");
	}

	/** Takes the given number of arguments under the name; with three, the hop is the size. */
	public HoppingWindow(FunctionCall call, OperatorFactory factory, int arguments, String name) throws Exception {
		super(call);
		List<ValueExpression> args = call.getArguments();
		Long unit = args.size() == arguments ? UNITS.get(args.get(1).evaluate().asString("").toLowerCase()) : null;
		size = unit == null ? 0 : unit * Strings.toLong(args.get(2).evaluate().asString(""), 0);
		hop = arguments == 3 || unit == null ? size : unit * Strings.toLong(args.get(3).evaluate().asString(""), 0);
		if (size <= 0 || hop <= 0)
			throw new SugarException("SQL", name + " takes (column, unit, size" + (arguments == 3 ? ")" : ", hop)")
					+ ": unit second, minute, hour or day, whole numbers above 0.");
	}

	@Override
	public TableDef accumulate(RowBatch batch) throws Exception {
		List<EvalContext> rows = new ArrayList<>();
		for (EvalContext row : batch.getRows()) {
			ColumnValue time = call.getArguments().get(0).evaluate(row);
			if (time.isNull())
				rows.add(with(row, call.getAlias(), null));
			else {
				long t = OffsetDateTime.parse(DateParser.parse(time.asString("")).format(ISO, true)).toEpochSecond();
				// The first start after t - size, then every hop up to t.
				for (long start = Math.floorDiv(t - size, hop) * hop + hop; start <= t; start += hop)
					rows.add(with(row, call.getAlias(), start));
			}
		}
		batch.setRows(rows);
		return buildTableDef(batch);
	}

	/** The column the windows fill: the call's alias, as text. */
	protected TableDef buildTableDef(RowBatch batch) throws Exception {
		return new TableDef(call.getAlias(), null);
	}

	/** The window's start as ISO text. */
	@Override
	public Value finish(EvalContext row) throws SugarException {
		Value start = evaluate(row);
		return new Value(start.isNull() ? null : DateParser.parse(Instant.ofEpochSecond(start.asNumber().longValue()).toString()).format(ISO, true));
	}
}
