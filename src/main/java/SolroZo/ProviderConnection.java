package SolroZo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * The engine's side of the connection: it signs in, knows the tables (modules from the API's
 * metadata, the views and system tables of the schema registry, schema files in Location) and
 * runs the operations that scripts push to.
 */
public abstract class ProviderConnection extends ConnectionProperties {
	/** The statements the provider runs itself: CREATE TABLE (1) and CREATE SCHEMA (2048). */
	private static final int CAPABILITIES = 1 | 2048;
	private static final String[] VIEWS = { "DropDownValues", "Relationships", "Audit" };
	private static final String[] AUDIT_COLUMNS = { "id", "parent_id", "field_name", "before", "after", "date_created", "created_by" };
	private final LinkedHashMap<String, TableMetadata> tables = new LinkedHashMap<>();
	private final Set<String> loaded = new HashSet<>();
	private final List<RelationshipDefinition> relationships = new ArrayList<>();
	private final Hashtable<String, String> operations = new Hashtable<>();
	private List<String> modules;
	private boolean relationshipsLoaded;

	/** A new operation state on this connection. */
	public MetadataResponse newContext() {
		MetadataResponse context = new MetadataResponse();
		context.set("connection", this);
		return context;
	}

	/** Signs in with the OAuth password grant; the tokens go to the connection's properties. */
	public void connect() throws SugarException {
		signIn(newContext());
	}

	/**
	 * Asks for tokens with the grant the context's operationName selects, and stores them through
	 * a context of their own, so that only the tokens reach the connection's properties.
	 */
	private void signIn(RequestContext context) throws SugarException {
		OAuthTokenRequest request = ConnectorRequests.buildOAuthTokenRequest(context, this);
		request.execute();
		ConnectorRequests.storeOAuthTokens(newContext(), request);
	}

	public String getCatalog() {
		return "SugarCRM";
	}

	public String getSchema() {
		return "SugarCRM";
	}

	public String getLocation() {
		return getProperty("Location");
	}

	public boolean supports(int capability) {
		return (CAPABILITIES & capability) == capability;
	}

	/** Notes an operation that ran on this connection, such as createschema. */
	public void registerOperation(String operation, String caller) {
		operations.put(operation, caller);
		log(2, LogCategory.QUERY, caller + " ran " + operation);
	}

	/** Writes a log line when Verbosity is at least the level. */
	public void log(int level, LogCategory category, String message) {
		if (Strings.toInt(getProperty("Verbosity"), 0) >= level)
			System.err.println("[" + category + "] " + message);
	}

	/** The provider runs no DDL of its own: CREATE TABLE works through schema files only. */
	public StatementResult executeCommand(Object command, Object parameters, Object options) throws SugarException {
		throw Errors.create("CreateTableStatement", "The provider does not allow the \"{0}\" operation.", new Object[] { "CREATE" });
	}

	public void clearTableCache(String catalog, String schema, String table) {
		if (table == null) {
			tables.clear();
			loaded.clear();
			modules = null;
		} else {
			tables.remove(table.toLowerCase());
			loaded.remove(table.toLowerCase());
		}
	}

	public void addRelationship(RelationshipDefinition relationship) {
		relationships.add(relationship);
	}

	/** The cached table of that name, made empty when new. */
	TableMetadata table(String name) {
		return tables.computeIfAbsent(name.toLowerCase(), key -> {
			TableMetadata table = new TableMetadata(name);
			table.setAttribute("other:EnglishName", name);
			return table;
		});
	}

	public TableList listTables(String catalog, String schema, String pattern, boolean viewsOnly) throws SugarException {
		TableList list = new TableList();
		if (!viewsOnly)
			for (String module : modules())
				list.add(descriptor(module, "TABLE"));
		for (String view : VIEWS)
			list.add(descriptor(view, "VIEW"));
		SugarSchemaRegistry registry = SugarSchemaRegistry.getDefault();
		for (String name : registry.getResourceNames())
			if (name.startsWith("SYS_") && name.endsWith(".RSD") && !registry.getResource(name).contains("other:isinternal=\"true\""))
				list.add(descriptor(new ScriptRunner(newContext(), this).loadScript(name).toTable(name).getAttribute("title"), "SYSTEM TABLE"));
		File[] files = getLocation() == null ? null : new File(getLocation()).listFiles((dir, file) -> file.endsWith(".rsd"));
		for (File file : files == null ? new File[0] : files)
			list.add(descriptor(Strings.fileName(file.getName()), "TABLE"));
		return list;
	}

	private FieldDescriptor descriptor(String name, String type) {
		FieldDescriptor table = new FieldDescriptor(name);
		table.setAttribute("other:EnglishName", name);
		table.setAttribute("TableType", type);
		return table;
	}

	/** The module names of the API's metadata. */
	private List<String> modules() throws SugarException {
		if (modules == null) {
			List<String> names = new ArrayList<>();
			ConnectorRequests.executeRequest(newContext(), ConnectorRequests.buildUrl(this, "/metadata?type_filter=modules"),
					response -> response.find("/json/modules/*").forEach(node -> names.add(node.path.substring("/json/modules/".length()))));
			modules = names;
		}
		return modules;
	}

	/** The script that defines a view, system table or procedure, or null. */
	public Script findScript(String name, String extension) throws SugarException {
		return new ScriptRunner(newContext(), this).loadScript(name + extension);
	}

	public TableMetadata getTableMetadata(String name) throws SugarException {
		String key = name.toLowerCase();
		if (loaded.contains(key))
			return tables.get(key);
		Script script = findScript(name, ".rsd");
		TableMetadata table;
		if (script != null) {
			table = script.toTable(name);
			tables.put(key, table);
		} else if (name.equalsIgnoreCase("Audit")) {
			table = table("Audit");
			table.addColumn(ConnectorRequests.auditFieldDefinition().toColumnBuilder().build());
			for (String column : AUDIT_COLUMNS)
				table.addColumn(ConnectorRequests.newFieldDefinition("Audit", column, column.startsWith("date") ? Types.TIMESTAMP : Types.VARCHAR, 255, false, "")
						.toColumnBuilder().build());
		} else {
			String module = null;
			for (String candidate : modules())
				if (candidate.equalsIgnoreCase(name))
					module = candidate;
			if (module == null)
				throw new SugarException("500", "Table '" + name + "' does not exist.");
			loaded.add(key);
			new SugarFieldImporter(new Hashtable<>(), module).loadFields(this, newContext(), new Hashtable<>());
			table = table(module);
			loadRelationships();
		}
		loaded.add(key);
		return table;
	}

	/** With IncludeRelationships, registers the many-to-many relationships once. */
	private void loadRelationships() throws SugarException {
		if (relationshipsLoaded || !getBooleanProperty("IncludeRelationships", false))
			return;
		relationshipsLoaded = true;
		HashMap<String, String> moduleTables = new HashMap<>();
		for (String module : modules())
			moduleTables.put(module, module);
		new RelationshipProcessor(moduleTables).initialize(this, new LanguageOptions(newContext()));
	}

	/** The operation a script pushes to by name, or null. */
	public Operation getOperation(String name) {
		switch (name) {
		case "coreCreateSchema":
			return new CreateSchemaOperation();
		case "coreCreateUserTable":
			return new CreateUserTableOperation();
		case "sugarcrmadoProviderOperationCaller":
		case "sugarcrmadoListColumnsOp":
		case "coreListIndexes":
		case "coreClearMetadataCache":
			return new Operation() {
				@Override
				public String getDescription() {
					return "Runs the core operation of its name or the one operationName names, else reads the query's rows.";
				}

				@Override
				public void execute(MetadataResponse opState) throws SugarException {
					callOperation(opState, name.startsWith("core") ? name : opState.getSetting("operationName"));
				}
			};
		default:
			return null;
		}
	}

	/** Runs the named operation; without one, reads the rows of the query. */
	protected void callOperation(MetadataResponse state, String name) throws SugarException {
		String operation = Strings.defaultIfEmpty(name, "").toLowerCase();
		String only = state.getString("TableName");
		switch (operation) {
		case "testconnection":
			connect();
			state.put("Success", "true");
			state.flush();
			break;
		case "getoauthaccesstoken":
		case "refreshoauthaccesstoken":
			signIn(state);
			state.put("OAuthAccessToken", getProperty("OAuthAccessToken"));
			state.put("OAuthRefreshToken", getProperty("OAuthRefreshToken"));
			state.put("ExpiresIn", getProperty("ExpiresIn"));
			state.flush();
			break;
		case "getoauthauthorizationurl":
			state.put("URL", ConnectorRequests.buildOAuthTokenUrl(this));
			state.flush();
			break;
		case "downloadfile":
			downloadFile(state);
			break;
		case "coreclearmetadatacache":
			clearTableCache(null, null, state.getString("Name"));
			break;
		case "listtables":
			for (FieldDescriptor table : listTables(null, null, null, false)) {
				state.put("Id", table.getName());
				state.put("CatalogName", getCatalog());
				state.put("SchemaName", getSchema());
				state.put("TableName", table.getName());
				state.put("Type", table.getAttribute("TableType"));
				state.flush();
			}
			break;
		case "listcolumns":
			for (FieldDescriptor table : listTables(null, null, null, false))
				if (only == null || table.getName().equalsIgnoreCase(only))
					for (TableDef column : getTableMetadata(table.getName()).getColumns()) {
						state.put("TableName", table.getName());
						state.put("ColumnName", column.getName());
						state.put("SystemDataType", FieldTypeResolver.getTypeName(column.getDataType()));
						state.put("IsKey", String.valueOf(isKey(column)));
						state.put("IsReadOnly", Strings.defaultIfEmpty(column.getProperty("readonly"), "false"));
						state.put("IsNullable", String.valueOf(!(column instanceof ColumnDefinition) || ((ColumnDefinition) column).isNullable));
						state.put("Description", column.getProperty("description"));
						state.put("DisplayLabel", Strings.defaultIfEmpty(column.getProperty("displayname"), column.getProperty("label")));
						state.put("InternalName", column.getProperty("other:internalname"));
						state.flush();
					}
			break;
		case "corelistindexes":
			for (FieldDescriptor table : listTables(null, null, null, false))
				if (only == null || table.getName().equalsIgnoreCase(only))
					for (TableDef column : getTableMetadata(table.getName()).getColumns())
						if (isKey(column)) {
							state.put("IndexName", "PrimaryKey");
							state.put("ColumnName", column.getName());
							state.put("CatalogName", getCatalog());
							state.put("SchemaName", getSchema());
							state.put("TableName", table.getName());
							state.put("IsUnique", "true");
							state.put("IsPrimary", "true");
							state.put("Type", FieldTypeResolver.getTypeName(column.getDataType()));
							state.flush();
						}
			break;
		default:
			((EngineConnection) this).readRows((QueryRequest) state.get("query"), state);
		}
	}

	/** A key column: a key of the metadata or of CREATE TABLE, or key="true" in a schema file. */
	private static boolean isKey(TableDef column) {
		return column instanceof ColumnDefinition && ((ColumnDefinition) column).isKey || Strings.toBoolean(column.getProperty("key"), false);
	}

	/**
	 * DownloadFile: the file of a record's field, from {Module}/{ResourceId}/file/{Field}, into
	 * OutputFolder under its name, else to the FileStream, else Base64 in FileData.
	 */
	private void downloadFile(MetadataResponse state) throws SugarException {
		RequestHandler request = ConnectorRequests.newRequestHandler(state, ConnectorRequests.buildUrl(this,
				"/" + state.getString("Module") + "/" + state.getString("ResourceId") + "/file/" + state.getString("Field")), null);
		request.get();
		byte[] file = request.getResponse().body();
		String name = request.getResponse().headers().firstValue("Content-Disposition").orElse("").replaceAll("^.*filename=\"?([^\";]*)\"?.*$", "$1");
		OutputStream stream = (OutputStream) state.get("stream:FileStream");
		try {
			if (!Strings.isEmpty(state.getString("OutputFolder")))
				Files.write(new File(state.getString("OutputFolder"), name).toPath(), file);
			else if (stream != null)
				try (stream) {
					stream.write(file);
				}
			else
				state.put("FileData", Base64.getEncoder().encodeToString(file));
		} catch (IOException e) {
			throw new SugarException("500", "Cannot write " + name + ": " + Strings.errorMessage(e));
		}
		state.put("Status", "Success");
		state.put("FileName", name);
		state.flush();
	}

	/** A list of table descriptors. */
	public static class TableList extends ArrayList<FieldDescriptor> {
		@Override
		public FieldDescriptor[] toArray() {
			return toArray(new FieldDescriptor[0]);
		}
	}
}
