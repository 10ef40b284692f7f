package SolroZo;

/** What a statement the engine ran itself returns: the affected rows. */
public class StatementResult {
	private final int affectedRows;

	public StatementResult(int affectedRows) {
		this.affectedRows = affectedRows;
	}

	public int getAffectedRows() {
		return affectedRows;
	}
}
