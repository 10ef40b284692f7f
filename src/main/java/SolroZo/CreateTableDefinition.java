/*
 * A parsed CREATE TABLE: the table name, the IF NOT EXISTS flag, and a column list that is filled
 * only through the list getColumns returns.
 */
package SolroZo;

/** A parsed CREATE TABLE: the table's name and its columns. */
public class CreateTableDefinition extends QueryNode {
	private final QualifiedName tableName;
	private final boolean ifNotExists;
	private final ItemList<ColumnDefinition> columns = new ItemList<>();

	public CreateTableDefinition(QualifiedName tableName, boolean ifNotExists) {
		this.tableName = tableName;
		this.ifNotExists = ifNotExists;
	}

	public QualifiedName getTableName() {
		return tableName;
	}

	public boolean isIfNotExists() {
		return ifNotExists;
	}

	public ItemList<ColumnDefinition> getColumns() {
		return columns;
	}
}
