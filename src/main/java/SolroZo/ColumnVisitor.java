/*
 * Walks each select-list column that is a function call. It records every function name in upper
 * case into the visit context and recurses into the arguments, passing down the enclosing call's
 * name. Problems are added to the shared exceptions list rather than thrown.
 */
package SolroZo;

import java.util.List;

/**
 * Notes the functions of a select list and checks that DISTINCT(...) stands only as the argument
 * of COUNT.
 */
public class ColumnVisitor extends QueryVisitor {

	public ColumnVisitor(QueryVisitor parent, List<Exception> exceptions, VisitContext context) {
		super(parent, exceptions);
		this.context = context;
	}

	@Override
	public void visit(QueryNode elm, VisitContext t) {
		for (ValueExpression column : ((SelectQuery) elm).getColumns())
			check(column, null, t);
	}

	private void check(ValueExpression expression, String outer, VisitContext t) {
		if (!(expression instanceof FunctionCall))
			return;
		FunctionCall call = (FunctionCall) expression;
		t.getFunctions().add(call.getName().toUpperCase());
		// outer is null at top level, so a bare DISTINCT(...) column is reported too.
		if (Strings.equalsIgnoreCase(call.getName(), "DISTINCT") && !Strings.equalsIgnoreCase(outer, "COUNT"))
			exceptions.add(new ConnectorException("SQL", "DISTINCT(...) is only supported as the argument of COUNT."));
		for (ValueExpression argument : call.getArguments())
			check(argument, call.getName(), t);
	}
}
