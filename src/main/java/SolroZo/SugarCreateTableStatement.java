/*
 * Runs a CREATE TABLE statement in one of two ways: it builds and executes a provider command, or,
 * when schema-file generation is set to "OnCreate", it runs a script that receives the table
 * definition as inputs. validate decides which way by setting useSchemaFile, so it has to run
 * before execute or the command path is always taken. The script runner is created on first use
 * and then kept for later calls. After either path, a schema cache reset can follow if the
 * connection asks for it, and a failed reset is only logged.
 */
package SolroZo;

import java.util.List;

class SugarCreateTableStatement extends SqlStatement {
   /**
    * Created by getSchemaLoader on first use, then reused for later schema-file runs of this
    * statement.
    */
   private ScriptRunner schemaLoader;
   /**
    * Only validate sets this. It stays false, so the provider-command path is used, unless
    * validate found "OnCreate" generation switched on.
    */
   private boolean useSchemaFile = false;

   @Override
   protected StatementResult execute() throws Exception {
      StatementCommand statementCommand = new StatementCommand(this.statementNode, this.statementOptions, null, null);
      StatementResult result;
      if (this.useSchemaFile) {
         result = this.createFromSchemaFile();
      } else {
         this.command = this.buildCommand(this.getProvider(), statementCommand);
         result = this.getProvider().executeCommand(this.command, this.parameters, this.options);
      }

      // The reset is optional. Its failure is logged at level 3 and swallowed, so a CREATE that
      // already succeeded is not reported as failed because of the cache.
      if (this.connection.getBoolean(ConnectionProperty.ResetSchemaCacheOnDDL, false)) {
         try {
            this.resetSchemaCache();
         } catch (Exception e) {
            this.connection.log(3, LogCategory.QUERY, "Resetting cache in CREATE TABLE statement is failed. Error: " + Strings.errorMessage(e));
         }
      }

      return result;
   }

   @Override
   protected void validate() throws Exception {
      super.validate();
      // The capability passed as 1 is checked only when checkCapabilities is set. Without it the
      // operation goes straight to the provider.
      if (this.checkCapabilities && !this.connection.supports(1)) {
         throw Errors.create("CreateTableStatement", "The provider does not allow the \"{0}\" operation.", new Object[]{"CREATE"});
      } else {
         String generateSchemaFiles = this.connection.getProperty("GenerateSchemaFiles");
         boolean ignoreGenerateSchemaFiles = this.connection.getBooleanProperty("_ignore_generateschemafiles", false);
         // Example: GenerateSchemaFiles "OnCreate" with _ignore_generateschemafiles unset or false
         // gives true. Any other value, or the override set to true, gives false.
         this.useSchemaFile = Strings.areEqual("OnCreate", generateSchemaFiles) && !ignoreGenerateSchemaFiles;
         // This second capability check applies only to the schema-file path, so a plain CREATE
         // never needs capability 2048.
         if (this.useSchemaFile && this.checkCapabilities && !this.connection.supports(2048)) {
            throw Errors.create("CreateTableStatement", "The provider does not allow the \"{0}\" operation.", new Object[]{"CREATE SCHEMA"});
         }
      }
   }

   /**
    * Fills the CreateUserTable.rsb script inputs from the parsed CREATE TABLE and runs the script.
    * If the script cannot be loaded, nothing runs. In every case the method reports zero affected
    * rows.
    */
   private StatementResult createFromSchemaFile() throws Exception {
      CreateTableDefinition definition = this.statementNode.asCreateTable();
      ItemList<ColumnDefinition> columns = definition.getColumns();
      ScriptRunner runner = this.getSchemaLoader();
      Script script = runner.loadScript("CreateUserTable.rsb");
      if (script != null) {
         ResultCollector collector = new ResultCollector();
         MetadataResponse response = runner.createResponse(null, collector);
         ScriptInputs inputs = ((ScriptContext) response.getContext()).getInputs();
         QualifiedName tableName = definition.getTableName();
         // Booleans go to the script as the strings "true" or "false".
         inputs.set("CreateNotExist", definition.isIfNotExists() + "");
         // A catalog or schema left out of the statement is filled from the connection's current
         // catalog or schema, so the script always gets a value to work with.
         if (Strings.isNullOrEmpty(tableName.getCatalog())) {
            inputs.set("CatalogName", this.connection.getCatalog());
         } else {
            inputs.set("CatalogName", tableName.getCatalog());
         }

         if (Strings.isNullOrEmpty(tableName.getSchema())) {
            inputs.set("SchemaName", this.connection.getSchema());
         } else {
            inputs.set("SchemaName", tableName.getSchema());
         }

         inputs.set("TableName", tableName.getTable());

         // Each column attribute goes into its own indexed input at the column's position. For
         // example, the second column's name lands at index 1 of ColumnNames#, and its type at
         // index 1 of ColumnDataTypes#.
         for(int i = 0; i < columns.size(); ++i) {
            ColumnDefinition column = columns.get(i);
            inputs.setAt("ColumnNames#", column.name, i);
            inputs.setAt("ColumnDataTypes#", column.dataType, i);
            inputs.setAt("ColumnSizes#", column.size, i);
            // A null scale is sent as an empty string. The other attributes are passed as they
            // are.
            inputs.setAt("ColumnScales#", column.scale == null ? "" : column.scale, i);
            inputs.setAt("ColumnIsKeys#", column.isKey + "", i);
            inputs.setAt("ColumnIsNulls#", column.isNullable + "", i);
            inputs.setAt("ColumnDefaults#", column.defaultValue, i);
            inputs.setAt("ColumnAutoIncrements#", column.autoIncrement, i);
         }

         inputs.set("location", this.connection.getLocation());
         runner.run(response, script);
         // Only the first result row is read. No rows, or an AffectedTables value that cannot be
         // parsed, gives 0, and then the table cache is left alone.
         List<FieldProperties> rows = collector.getRows();
         int affectedTables = 0;
         if (rows.size() > 0) {
            affectedTables = Strings.toInt(rows.get(0).getValue("AffectedTables"), 0);
         }

         if (affectedTables > 0) {
            // The cache entry is cleared using the name parts as written in the statement, not the
            // connection defaults that were filled in for the script.
            this.connection.clearTableCache(tableName.getCatalog(), tableName.getSchema(), tableName.getTable());
         }
      }

      return (new ResultBuilder(this.connection, null)).setAffectedRows(0).build();
   }

   private ScriptRunner getSchemaLoader() throws Exception {
      if (this.schemaLoader == null) {
         this.schemaLoader = new ScriptRunner(this.scriptContext, this.getProvider());
      }

      return this.schemaLoader;
   }
}
