/*
 * Holds both sides of a relationship as immutable public fields: each side's module, table and
 * key, plus the relationship's name and whether it is enabled.
 */
package SolroZo;

/** A many-to-many relationship between two modules, and the tables that show them. */
public class RelationshipDefinition {
	public final String lhsModule;
	public final String lhsTable;
	public final String lhsKey;
	public final String rhsModule;
	public final String rhsTable;
	public final String rhsKey;
	public final String name;
	public final boolean enabled;

	public RelationshipDefinition(String lhsModule, String lhsTable, String lhsKey, String rhsModule, String rhsTable,
			String rhsKey, String name, boolean enabled) {
		this.lhsModule = lhsModule;
		this.lhsTable = lhsTable;
		this.lhsKey = lhsKey;
		this.rhsModule = rhsModule;
		this.rhsTable = rhsTable;
		this.rhsKey = rhsKey;
		this.name = name;
		this.enabled = enabled;
	}
}
