package SolroZo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A parsed script: its root element and the columns and inputs its info element declares. */
public class Script {
	private static final Map<String, Integer> TYPES = Map.of("string", Types.VARCHAR, "boolean", Types.BOOLEAN,
			"datetime", Types.TIMESTAMP, "date", Types.DATE, "int", Types.INTEGER, "integer", Types.INTEGER,
			"long", Types.BIGINT, "double", Types.DECIMAL, "decimal", Types.DECIMAL);
	private final ParsedElement root;
	private ParsedElement info;

	public Script(ParsedElement root) {
		this.root = root;
		for (ParsedElement element : root.elements)
			if (element.getKeyword().equals("info"))
				info = element;
	}

	public static Script parse(String text) throws SugarException {
		return new Script(ParsedElement.parse(text));
	}

	public ParsedElement getRoot() {
		return root;
	}

	/** The attr elements of the info: the columns of a table or view. */
	public List<ParsedElement> getColumns() {
		return infoElements("attr");
	}

	/** The input elements of the info: the parameters of a procedure. */
	public List<ParsedElement> getInputs() {
		return infoElements("input");
	}

	private List<ParsedElement> infoElements(String name) {
		List<ParsedElement> list = new ArrayList<>();
		if (info != null)
			for (ParsedElement element : info.elements)
				if (element.name.equals(name))
					list.add(element);
		return list;
	}

	/** The java.sql.Types code of an xs:type; VARCHAR for unknown types. */
	static int sqlType(String xsType) {
		return TYPES.getOrDefault(xsType == null ? "" : xsType.toLowerCase(), Types.VARCHAR);
	}

	/** The table the info describes: its attributes are the info's, its columns the attr elements. */
	public TableMetadata toTable(String name) {
		TableMetadata table = new TableMetadata(name);
		if (info != null)
			for (ConfigElement attribute : info.attributes)
				table.setAttribute(attribute.getName(), attribute.getValue());
		for (ParsedElement attr : getColumns()) {
			TableDef column = new TableDef(attr.getAttribute("name"), null);
			for (ConfigElement attribute : attr.attributes)
				if (attribute.getName().equals("xs:type"))
					column.setDataType(sqlType(attribute.getValue()));
				else if (!attribute.getName().equals("name"))
					column.setProperty(attribute.getName(), attribute.getValue());
			table.addColumn(column);
		}
		return table;
	}
}
