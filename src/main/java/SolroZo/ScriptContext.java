package SolroZo;

/** The state of a running script (see {@link RequestContext}). */
public class ScriptContext extends ContextWrapper {
	public ScriptContext(RequestContext context) {
		super(context);
	}

	public ScriptInputs getInputs() {
		return inputs;
	}
}
