package SolroZo;

/**
 * One column's schema: the column that predicates compare.
 */
class Schema {

	private final Column column;

	public Schema(String columnName) {
		this.column=new Column(columnName);
	}

	public Column getColumn() {
		return column;
	}

	/** Orders schemas by column name, ignoring case as rows do. */
	public int compareWith(Schema other) {
		return column.getName().compareToIgnoreCase(other.column.getName());
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof Schema) && compareWith((Schema) o)==0;
	}

	@Override
	public int hashCode() {
		return column.getName().toLowerCase().hashCode();
	}

	/** A column, known by its name. */
	static class Column {

		private final String name;

		Column(String name) {
			this.name=name;
		}

		public String getName() {
			return name;
		}

		/** The column as an expression that reads it from a row. */
		public ValueExpression asValueExpression() {
			return new FieldExpression(name);
		}
	}
}
