package SolroZo;

/** An operation a script pushes to: it reads its inputs from the state and flushes its rows. */
public interface Operation {
	String getDescription();

	void execute(MetadataResponse opState) throws SugarException;
}
