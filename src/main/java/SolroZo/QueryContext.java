package SolroZo;

import java.util.ArrayList;
import java.util.List;

/** A parsed statement as a request builder reads it. */
public class QueryContext extends SelectQuery {

	public String getName() {
		return tableName;
	}

	/** The names of the select list's columns. */
	public List<String> getColumnNames() {
		List<String> names = new ArrayList<>();
		for (ValueExpression column : columns)
			names.add(((FieldReference) column).getName());
		return names;
	}
}
