package SolroZo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Types;

/** Generates schema files (.rsd) and writes them. */
public class SchemaWriter {

	/** The file of that name; a relative name lies under the Location of the op state or connection when set. */
	static File resolve(MetadataResponse opState, String fileName) {
		File file = new File(fileName);
		String location = opState.getSetting("Location");
		return file.isAbsolute() || Strings.isEmpty(location) ? file : new File(location, fileName);
	}

	/** Writes the schema text, UTF-8, creating the folders. The mode is the caller's write mode (2: create). */
	static void write(MetadataResponse opState, String schema, String fileName, int mode, boolean append) throws SugarException {
		File file = resolve(opState, fileName).getAbsoluteFile();
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file, append)) {
			out.write(Strings.toBytes(schema));
		} catch (IOException e) {
			throw new SugarException("500", "Cannot write " + file + ": " + Strings.errorMessage(e));
		}
	}

	/** The schema file text of the table: its info with one attr per column, and a method block per op. */
	static String generate(FieldDescriptor table, TableDef[] columns, FieldProperties props, String getOp, String postOp,
			String mergeOp, String deleteOp, String getDeletedOp, boolean simpleNames) {
		StringBuilder text = new StringBuilder("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\r\n");
		text.append("  <rsb:info").append(attribute("title", table.getName()));
		// The module that the table reads, whatever the file is named.
		if (!props.has("other:EnglishName"))
			text.append(attribute("other:EnglishName", table.getAttribute("other:EnglishName")));
		for (String name : props.propertyNames())
			if (!name.equalsIgnoreCase("title"))
				text.append(attribute(name, props.get(name)));
		text.append(">\r\n");
		for (TableDef column : columns) {
			String name = simpleNames ? column.getName().replaceAll("[^A-Za-z0-9_]", "") : column.getName();
			text.append("    <attr").append(attribute("name", name)).append(attribute("xs:type", xsType(column.getDataType())))
					.append(attribute("other:internalName", Strings.defaultIfEmpty(column.getProperty("other:internalName"), column.getName())));
			for (String key : column.getProperties().propertyNames())
				if (!Strings.contains(new String[] { "name", "xs:type", "other:internalName" }, key, true))
					text.append(attribute(key, column.getProperty(key)));
			text.append(" />\r\n");
		}
		text.append("  </rsb:info>\r\n");
		String[][] methods = { { "GET", getOp }, { "POST", postOp }, { "MERGE", mergeOp }, { "DELETE", deleteOp }, { "GETDELETED", getDeletedOp } };
		for (String[] method : methods)
			if (!Strings.isEmpty(method[1]))
				text.append("  <rsb:script method=\"").append(method[0]).append("\">\r\n    <rsb:push").append(attribute("op", method[1]))
						.append(" />\r\n  </rsb:script>\r\n");
		return text.append("</rsb:script>\r\n").toString();
	}

	private static String xsType(int sqlType) {
		switch (sqlType) {
		case Types.BOOLEAN:
			return "boolean";
		case Types.TIMESTAMP:
			return "datetime";
		case Types.DATE:
			return "date";
		case Types.INTEGER:
			return "int";
		case Types.BIGINT:
			return "long";
		case Types.DECIMAL:
			return "decimal";
		case Types.DOUBLE:
			return "double";
		default:
			return "string";
		}
	}

	/** name="value" with the value XML-escaped; nothing for a null value. */
	private static String attribute(String name, String value) {
		if (value == null)
			return "";
		return " " + name + "=\"" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;") + "\"";
	}
}
