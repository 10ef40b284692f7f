package SolroZo;

import java.util.List;

/** Visits a query; errors found go into the shared exceptions list. */
public abstract class QueryVisitor {
	protected final QueryVisitor parent;
	protected final List<Exception> exceptions;
	protected VisitContext context;

	public QueryVisitor(QueryVisitor parent, List<Exception> exceptions) {
		this.parent = parent;
		this.exceptions = exceptions;
	}

	public VisitContext getContext() {
		return context;
	}

	public abstract void visit(QueryNode elm, VisitContext t) throws Exception;
}
