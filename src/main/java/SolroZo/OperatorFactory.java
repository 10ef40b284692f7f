package SolroZo;

/**
 * Builds the operators of one clause of a query: whether the clause holds a window function and
 * whether window functions are allowed there (the select list and GROUP BY, not WHERE or HAVING).
 */
public class OperatorFactory {
	private final OperatorFactory parent;
	private final boolean windowAllowed;
	private final boolean inHaving;
	private final boolean windowFunction;

	public OperatorFactory(OperatorFactory parent, boolean windowAllowed, boolean inHaving, boolean windowFunction) {
		this.parent = parent;
		this.windowAllowed = windowAllowed;
		this.inHaving = inHaving;
		this.windowFunction = windowFunction;
	}

	/** The factory of the enclosing query, or null for the outermost. */
	public OperatorFactory getParent() {
		return parent;
	}

	public boolean containsWindowFunction() {
		return windowFunction;
	}

	public boolean isWindowAllowed() {
		return windowAllowed;
	}

	public boolean isInHaving() {
		return inHaving;
	}
}
