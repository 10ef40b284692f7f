package SolroZo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

public class SugarFieldImporter implements MetadataVisitor {

	/**
	 * Table name to source columns; each entry adds a copy of the field's column when not in
	 * single-table mode.
	 */
	private Hashtable<String, HashSet<String>> relatedFields = new Hashtable<String, HashSet<String>>();
	/**
	 * Module name to that module's label JSON text, filled only when display names are in use.
	 */
	private Hashtable<String, String> fieldLabels = new Hashtable<String, String>();
	private Hashtable<String, String> englishNames = new Hashtable<String, String>();
	/**
	 * Table name to linked column names; each produces a "<table>_<column>" copy when
	 * relationships are included.
	 */
	private Hashtable<String, HashSet<String>> linkedFields = new Hashtable<String, HashSet<String>>();
	private ContextWrapper context;
	private JsonPathParser jsonParser = new JsonPathParser();
	private FieldBuilder fldBuilder;
	private ProviderConnection conn;
	private boolean inspectRelFields = false;
	private FieldDescriptor[] tables;
	/**
	 * Names already given out within the current module; toColumnName makes each new name unique
	 * against this list.
	 */
	private ArrayList<String> uniqueFieldNames = new ArrayList<String>();
	private boolean hasFieldLabels = false;
	/**
	 * Holds the module filter at first, then the module of the most recently visited row.
	 */
	private String moduleName = "";
	/**
	 * Set by loadModuleFields; addField then skips the field's own column and its related copies.
	 */
	private boolean singleTableMode = false;
	/**
	 * Ensures relationship labels are looked up at most once per module.
	 */
	private boolean hasInspectedLinkedFields = false;
	private boolean hasLinkColumns = false;

	public SugarFieldImporter(Hashtable<String, HashSet<String>> aLinkedFields, String aModuleName) {
		linkedFields = aLinkedFields;
		moduleName = aModuleName;
	}

	/**
	 * The order matters here. hasFieldLabels and tables must be set before loadEnglishNames, which
	 * reads both.
	 */
	private void initialize(ProviderConnection conn, RequestContext context) throws SugarException {
		this.context = context.getContext();
		this.conn = conn;
		this.fldBuilder = new FieldBuilder(conn);
		// IncludeRelationships defaults to false when it cannot be read as a boolean.
		this.inspectRelFields = Strings.toBoolean(conn.getProperty("IncludeRelationships"), false);
		tables = conn.listTables(null, null, null, false).toArray();
		this.hasFieldLabels = ConnectorRequests.useDisplayNames(conn);
		if (hasFieldLabels)
			this.fieldLabels = ConnectorRequests.loadFieldLabels(conn, context);
		// An enabled label lookup that returns no labels is treated as disabled.
		this.hasFieldLabels = fieldLabels.size() > 0;
		// An empty LinkColumnsMode counts as "Ignore"; only "Include", in any case, keeps link
		// columns.
		this.hasLinkColumns = Strings.equalsIgnoreCase(Strings.defaultIfEmpty(conn.getProperty("LinkColumnsMode"), "Ignore"), "Include");
		loadEnglishNames();
	}

	public void loadFields(ProviderConnection conn, RequestContext context, Hashtable<String, HashSet<String>> aRelatedFields)
			throws SugarException {
		this.relatedFields = aRelatedFields;
		initialize(conn, context);
		if (!Strings.isEmpty(moduleName)) {
			// The module filter is added only when a module name was supplied to the constructor.
			fetchMetadata("/metadata?type_filter=modules&module_filter=" + moduleName);
		} else {
			fetchMetadata("/metadata?type_filter=modules");
		}
	}

	public void loadModuleFields(ProviderConnection conn, RequestContext context, String valId, String valName) throws SugarException {
		this.singleTableMode = true;
		initialize(conn, context);
		// Two requests are made, one per filter value, and both feed the same importer, so their
		// fields share its state.
		fetchMetadata("/metadata?type_filter=modules&module_filter=" + valId);
		fetchMetadata("/metadata?type_filter=modules&module_filter=" + valName);
	}

	private void fetchMetadata(String apiPath) throws SugarException {
		HttpRequest httpReq = ConnectorRequests.newRequest(ConnectorRequests.buildUrl(conn, apiPath), context);
		HttpFetcher fetcher = new HttpFetcher(httpReq, buildRequest());
		fetcher.setHandler(new ResponseHandler());
		// The task from buildRequest has this object as its visitor, so running the fetch triggers
		// visit once per field row.
		fetcher.execute();
	}

	private void resetFields() {
		this.uniqueFieldNames = new ArrayList<String>();
	}

	@Override
	public void visit(ContextWrapper aMetadata) throws ConnectorException {
		FieldProperties fieldDescriptor = aMetadata.getRow();
		// The fourth segment of the row's repeat path, split on "/", is taken as the table name.
		String tableName = Strings.split(fieldDescriptor.get("_repeatpath"), "/")[3];
		// prepares the label parser for this module
		resolveModuleName(tableName);
		FieldDefinition field = new FieldDefinition();
		String colName = fieldDescriptor.get("name");
		// A change of module resets the linked-field flag and the used names, so column names need
		// only be unique within one module.
		if (!Strings.equalsIgnoreCase(this.moduleName, tableName)) {
			this.moduleName = tableName;
			hasInspectedLinkedFields = false;
			resetFields();
		}
		String lookupName = "";
		// Fields with no name, or with a name starting with "_", are skipped, but only after the
		// module's labels have been loaded.
		if (!shouldProcessField(colName))
			return;
		String colType = Strings.defaultIfEmpty(fieldDescriptor.get("type"), "").toLowerCase();
		// Link-type fields are dropped unless link columns were included.
		if (!hasLinkColumns && Strings.equalsIgnoreCase(colType, "link"))
			return;
		field.setType(colType);
		field.setName(colName);
		if (Strings.equalsIgnoreCase(colType, "link")) {
			field.setAttribute("other:isLinkColumn", Strings.valueOf(true));
		}
		boolean isAggregate = isAggregateField(field.getType(), colName);

		field.setAggregate(isAggregate);
		// Aggregates are dropped when AggregateColumnMode is "Ignore". While the
		// GettingDropDownValues setting is true, only enum fields are kept.
		if (!shouldKeepField(field, isAggregate))
			return;

		// Precision falls back to "20" when the row has none.
		field.setPrecision(Strings.defaultIfEmpty(fieldDescriptor.get("precision"), "20"));
		field.setOriginalName(colName);
		field.setLabel(fieldDescriptor.get("vname"));
		// lookupName is always empty here; addField sets the real display name.
		field.setDisplayName(lookupName);
		field.setNullable(Strings.toBoolean(fieldDescriptor.get("isnull"), true));
		field.setLength(Strings.toLong(fieldDescriptor.get("len"), -1L));
		field.setReadOnly(Strings.toBoolean(fieldDescriptor.get("readonly"), false));
		field.setComment(Strings.defaultIfEmpty(fieldDescriptor.get("comment"), ""));
		field.setIdName(Strings.defaultIfEmpty(fieldDescriptor.get("id_name"), ""));
		field.setPrimaryKey(false);
		field.setSortable(Strings.toBoolean(fieldDescriptor.get("sortable"), true));
		// With no readonly value, a field is read-only unless its type is in WRITABLE_TYPES or its
		// dbType is "id"; a missing dbType becomes "-", which never matches.
		if (Strings.isEmpty(fieldDescriptor.get("readonly"))) {
			field.setReadOnly(!Strings.contains(FieldTypeConstants.WRITABLE_TYPES, fieldDescriptor.get("type"), true)
					&& !Strings.equalsIgnoreCase(Strings.defaultIfEmpty(fieldDescriptor.get("dbType"), "-"), "id"));
		} else {
			field.setReadOnly(Strings.toBoolean(fieldDescriptor.get("readonly"), false));
		}

		// The English module name when one is known, and the table name otherwise.
		String englishModuleName = resolveModuleName(tableName);
		field.setModuleName(englishModuleName);
		field.setAttribute("other:moduleName", englishModuleName);
		addField(field);

		// Only the first kept field of each module triggers the relationship label lookups.
		if (inspectRelFields && !this.hasInspectedLinkedFields) {
			hasInspectedLinkedFields = true;
			lookupLabel(ConnectorRequests.linkedModuleKey(englishModuleName));
			lookupLabel(ConnectorRequests.relatedModuleKey(englishModuleName));
		}
	}

	private boolean shouldProcessField(String colName) {
		// A null name counts as not processable.
		return !(colName == null || colName.startsWith("_"));

	}

	private boolean isAggregateField(String type, String name) {
		return Strings.contains(FieldTypeConstants.AGGREGATE_TYPES, type, true)
				|| Strings.contains(FieldTypeConstants.AGGREGATE_NAMES, name, true);
	}

	private boolean shouldKeepField(FieldDefinition field, boolean isAggregate) throws ConnectorException {
		boolean ignore = Strings.equalsIgnoreCase(conn.getProperty("AggregateColumnMode"), "Ignore");
		if (isAggregate && ignore)
			return false;
		if (Strings.toBoolean(context.getSetting("GettingDropDownValues"), false) && !field.getType().equals("enum"))
			return false;
		return true;
	}

	/**
	 * Besides returning a name, this re-parses the module's label JSON into jsonParser. When
	 * that JSON is empty, the previous parser is kept.
	 */
	private String resolveModuleName(String tableName) {
		if (this.hasFieldLabels) {
			configureJsonParser(fieldLabels.get(tableName));
			if (!Strings.isEmpty(englishNames.get(tableName)))
				return englishNames.get(tableName);
		}
		return tableName;
	}

	public void addField(FieldDefinition field) throws ConnectorException {
		// Related copies are added only when the related map is non-empty.
		boolean hasRelated = relatedFields.size() > 0;
		field.setBuilder(fldBuilder);
		// The label becomes the display name, and a lowercased, de-duplicated form becomes the
		// column name.
		String columnName = resolveFieldName(field);
		field.setDisplayName(columnName);
		field.setName(toColumnName(columnName));
		ArrayList<ColumnDefinition> columnList = new ArrayList<ColumnDefinition>();
		ColumnDefinition.Builder column = field.toColumnBuilder();

		// The builder is kept after this build so it can serve as the template for the related and
		// linked copies.
		ColumnDefinition fieldColumn = column.build();

		// In single-table mode only linked copies can be added, so the registered list may be
		// empty.
		if (!singleTableMode) {
			columnList.add(fieldColumn);
			if (hasRelated) {
				addRelatedFields(column, field.getTableName(), columnList);
			}
		}

		if (inspectRelFields) {
			addLinkedFields(column, field, columnList);
		}
		ColumnRegistry.register(columnList, context);
	}

	private String resolveFieldName(FieldDefinition field) {
		String columnName = field.getColumnName();
		String fieldName = field.getName();
		if (this.hasFieldLabels) {
			// A label found for the field name wins; an empty or missing label keeps the original
			// column name.
			columnName = Strings.defaultIfEmpty(lookupLabel(fieldName), columnName);
		}
		return columnName;
	}

	/**
	 * Maps each table's EnglishName attribute to the table name, and only when labels are in
	 * use.
	 */
	private void loadEnglishNames() {
		if (this.hasFieldLabels) {
			for (FieldDescriptor table : tables) {
				englishNames.put(table.getAttribute("other:EnglishName"), table.getName());
			}
		}
	}

	public String lookupLabel(String labelKey) {
		// Missing keys give "" instead of failing.
		if (jsonParser.hasPath(labelKey)) {
			jsonParser.setPath(labelKey);
			// For example, "Account Name:" becomes "Account Name".
			return stripColon(jsonParser.getValue());
		}
		return "";
	}

	private void configureJsonParser(String text) {
		if (!Strings.isEmpty(text)) {
			// Each non-empty text gets a new parser, so labels from the previous module are no
			// longer visible.
			jsonParser = new JsonPathParser();
			jsonParser.config("StringProcessingOptions=3");
			jsonParser.config("FireEventsOnBrackets=True");
			jsonParser.setInputText(text);
			jsonParser.setBuildDom(true);
			jsonParser.parse();
			// After parsing, the parser is positioned at the JSON root.
			jsonParser.setPath("/json");
		}
	}

	private String stripColon(String text) {
		if (Strings.endsWith(text, ":", true)) {
			// Only one trailing colon is removed.
			return text.substring(0, text.length() - 1);
		} else {
			return text;
		}
	}

	private void addLinkedFields(ColumnDefinition.Builder column, FieldDefinition field, ArrayList<ColumnDefinition> columns) {
		String linkedModule = field.getTableName();
		// The original column name is recorded on the field before any copies are built.
		field.setAttribute("other:origincolumnname", field.getColumnName());
		if (this.linkedFields.containsKey(linkedModule)) {
			for (String linkedColumn : linkedFields.get(linkedModule)) {
				// Each linked copy clones the base builder, so settings never carry over between
				// copies; table "Accounts" with column "id" gives the name "Accounts_id".
				ColumnDefinition.Builder linkedBuilder = (ColumnDefinition.Builder) column.clone();
				ColumnDefinition def = linkedBuilder.setPrimaryKey(false).setSourceColumn(linkedColumn)
						.setName(field.getTableName() + "_" + linkedColumn).setLabel(field.getLabel()).build();
				columns.add(def);
			}
		}
	}

	private void addRelatedFields(ColumnDefinition.Builder column, String tableName, ArrayList<ColumnDefinition> columns) {
		// One clone serves every related column, and only the source column changes between
		// builds, so the base builder stays untouched.
		ColumnDefinition.Builder builder = (ColumnDefinition.Builder) column.clone();
		if (this.relatedFields != null)
			if (this.relatedFields.containsKey(tableName)) {
				HashSet<String> relatedColumns = relatedFields.get(tableName);
				for (String col : relatedColumns) {
					ColumnDefinition columnObj = builder.setSourceColumn(col).build();
					columns.add(columnObj);
				}
			}
	}

	private String toColumnName(String name) {
		// Lowercases the name and turns spaces into underscores, so "Account Name" becomes
		// "account_name", which is then made unique within the module.
		name = Strings.replace(name.toLowerCase(), " ", "_");
		name = Strings.makeUnique(uniqueFieldNames, name, true, "_");
		return name;
	}

	private FetchTask buildRequest() throws ConnectorException {
		// The task disables caching, limits depth to 1 and recurses over every module's fields,
		// calling back into this importer.
		ModuleFieldsTask task = new ModuleFieldsTask(context);
		task.setCacheEnabled(false);
		task.setMaxDepth(1);
		task.setRepeatPath("/json/modules/*/fields/*");
		task.setRecursive(true);
		task.setVisitor(this);
		return task;
	}
}
