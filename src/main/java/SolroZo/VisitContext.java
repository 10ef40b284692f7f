package SolroZo;

import java.util.HashSet;
import java.util.Set;

/** What visitors of a query learn about it: the functions its columns call. */
public class VisitContext {
	private final Set<String> functions = new HashSet<>();

	public Set<String> getFunctions() {
		return functions;
	}
}
