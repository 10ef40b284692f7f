package SolroZo;

/** Reads the field metadata of modules. */
public class ModuleFieldsTask extends FetchTask {
	public ModuleFieldsTask(RequestContext context) {
		super(context);
	}
}
