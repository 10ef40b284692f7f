/*
 * Rewrites select queries so that a column of the form COUNT(DISTINCT(x)) becomes one
 * COUNT_DISTINCT(x) call that keeps the COUNT call's qualifier. visit walks both sides of a
 * compound query, runs a ColumnVisitor over each select query, and then replaces matching columns
 * in place.
 */
package SolroZo;

import java.util.List;

class CountDistinctRewriter extends QueryVisitor {

	public CountDistinctRewriter(QueryVisitor parent, List<Exception> exceptions) {
		super(parent, exceptions);
	}

	@Override
	public void visit(QueryNode elm, VisitContext t) throws Exception {
		// Nodes that are not queries are left unchanged.
		if (!(elm instanceof Query))
			return;

		if (elm instanceof CompoundQuery) {
			visit(((CompoundQuery) elm).getLeft(), t);
			visit(((CompoundQuery) elm).getRight(), t);
			return;
		}

		SelectQuery ss = (SelectQuery) elm;

		// The ColumnVisitor pass runs before the scan, so the scan sees the columns as that pass
		// leaves them.
		ss.accept(new ColumnVisitor(this,exceptions, t));

		if (!ListUtil.isNotEmpty(ss.getColumns()))
			return;

		// replace COUNT(DISTINCT(...)) with COUNT_DISTINCT(...)
		for (int i = 0; i < ss.getColumns().size(); i++) {
			FieldReference expr = (FieldReference) ss.getColumns().get(i);
			if (expr instanceof FunctionCall &&
					StringUtil.areEqual("COUNT", expr.getName())) {
				FunctionCall funcCountCall = (FunctionCall) expr;
				// Only the first COUNT argument is checked, and the new call takes the DISTINCT
				// call's arguments, so any further COUNT arguments are not carried over.
				ValueExpression firstParam = funcCountCall.getArguments().get(0);
				if (firstParam instanceof FunctionCall) {
					FunctionCall funcCall = (FunctionCall) firstParam;
					if (StringUtil.areEqual("DISTINCT", funcCall.getName())) {
						FunctionCall newFunctionCall = new FunctionCall(
								"COUNT_DISTINCT",
								funcCountCall.getQualifier(),
								funcCall.getArguments());
						// Replacing by index keeps the column order and the list size, so the
						// index loop stays valid.
						ss.getColumns().set(i, newFunctionCall);
					}
				}
			}
		}
	}

}
