package SolroZo;

import java.util.ArrayList;
import java.util.List;

/**
 * A table or view with its columns. ModuleMetadata is this class under another name.
 */
public class TableMetadata extends FieldDescriptor {
	private final List<TableDef> columns;

	public TableMetadata(String name) {
		super(name);
		columns = new ArrayList<>();
	}

	/** A table under a new name sharing the columns of another. */
	TableMetadata(String name, TableMetadata columnsOf) {
		super(name);
		columns = columnsOf.columns;
	}

	public void addColumn(TableDef column) {
		columns.removeIf(c -> c.getName().equalsIgnoreCase(column.getName()));
		columns.add(column);
	}

	/** The column of that name, ignoring case; a column the table lacks gives an empty definition. */
	public TableDef getColumn(String name) {
		for (TableDef column : columns)
			if (column.getName().equalsIgnoreCase(name))
				return column;
		return new TableDef(name, null);
	}

	public boolean hasColumn(String name, String catalog) {
		for (TableDef column : columns)
			if (column.getName().equalsIgnoreCase(name))
				return true;
		return false;
	}

	public int getColumnCount() {
		return columns.size();
	}

	public TableDef getColumnAt(int index) {
		return columns.get(index);
	}

	public String getColumnName(int index) {
		return columns.get(index).getName();
	}

	public List<TableDef> getColumns() {
		return columns;
	}
}
