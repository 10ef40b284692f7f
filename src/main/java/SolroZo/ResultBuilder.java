/*
 * Carries an affected-row count, 0 until set, through a chained setter into a StatementResult.
 */
package SolroZo;

/** Builds a {@link StatementResult}. */
public class ResultBuilder {
	private int affectedRows;

	public ResultBuilder(ProviderConnection connection, Object rows) {
	}

	public ResultBuilder setAffectedRows(int affectedRows) {
		this.affectedRows = affectedRows;
		return this;
	}

	public StatementResult build() {
		return new StatementResult(affectedRows);
	}
}
