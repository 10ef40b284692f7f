/*
 * Generates a schema definition for one table and delivers it in one of three ways, checked in
 * this order: as a .rsd file, to a caller-supplied output stream, or as Base64 text in the
 * filedata output. execute takes the connection from the operation state, calls buildSchema and
 * then picks the destination. buildSchema loads the table descriptor and its table definitions
 * while schema file generation is switched off. It then renames the descriptor after the FileName
 * input, folds rsdattr: options into the attributes and passes everything to
 * QueryUtils.generateSchema. The connection, context and schema fields are all set during execute,
 * so buildSchema and the overridable loaders depend on execute having run first.
 */
package SolroZo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The CreateSchema operation, which generates a schema file for a table.
 * The schema is written to a file or stream, or returned as Base64 encoded text
 */
public class CreateSchemaOperation implements Operation {
   /**
    * Taken from the "connection" entry of the operation state in execute; fetchTableDefs casts
    * this same object to DataSource.
    */
   protected ProviderConnection connection;
   protected MetadataResponse context;
   /**
    * Holds the loaded table descriptor after buildSchema runs, renamed after FileName when one was
    * given; the local schema string in execute is separate generated text.
    */
   protected FieldDescriptor schema;

   @Override
   public String getDescription() {
      // Returns a fixed rsb:info block that lists the inputs and outputs that execute and
      // buildSchema read and write.
      return "<rsb:info title=\"CreateSchema\" desc=\"Creates a schema file for the specified table.\">\r\n" +
         "  <input name=\"TableName\"       desc=\"The name of the table.\" required=\"True\"/>\r\n" +
         "  <input name=\"FileName\"        desc=\"The full file path and name of the schema to generate. If not set the FileData output is used instead.\" />\r\n"
         +
         "  <input name=\"FileStream\"      desc=\"OutputStream to write the created schema.\"  streamoutput=\"true\"  />\r\n"
         +
         "  <input name=\"SimplifyNames\"   desc=\"Whether to output simple names for columns or not. Default is to simplify.\"/>\r\n"
         +
         "  <input name=\"GetOp\"           desc=\"The name of the op used for executing a get.\"/>\r\n" +
         "  <input name=\"PostOp\"          desc=\"The name of the op used for executing an insert.\"/>\r\n" +
         "  <input name=\"MergeOp\"         desc=\"The name of the op used for executing an update.\"/>\r\n" +
         "  <input name=\"DeleteOp\"        desc=\"The name of the op used for executing a delete.\"/>\r\n" +
         "  <input name=\"GetDeletedOp\"    desc=\"The name of the op used for executing a getdeleted.\"/>\r\n" +
         "  <output name=\"Result\"         desc=\"Returns Success or Failure.\"/>\r\n" +
         "  <output name=\"FileData\"       desc=\"The generated schema encoded in base64. Only returned if FileName is not set.\"/>\r\n"
         +
         "</rsb:info>";
   }

   @Override
   public void execute(MetadataResponse opState) throws SugarException {
      context = opState;
      connection = (ProviderConnection) opState.get("connection");

      // The operation is registered under "createschema" on every call, and also under "diskio"
      // when the output goes to a file.
      connection.registerOperation("createschema", "CreateSchema");

      String fileName = opState.getString("FileName");
      if (!Strings.isEmpty(fileName))
         connection.registerOperation("diskio", "CreateSchema");

      OutputStream stream = (OutputStream) opState.get("stream:FileStream");
      // The schema is built before any destination is touched, so a failure in loading or
      // generation throws before a file, stream write or filedata output is produced.
      String schema = buildSchema();

      // write the schema to the file if a name was given, else to the stream, else return it base64 encoded
      if (!Strings.isEmpty(fileName)) {
         // Adds the extension when it is missing, e.g. FileName "orders" is written as
         // "orders.rsd"; the descriptor name chosen in buildSchema still comes from the FileName
         // input as given, without this suffix.
         if (!Strings.endsWithIgnoreCase(fileName, ".rsd", true)) {
            fileName = fileName + ".rsd";
         }

         SchemaWriter.write(opState, schema, fileName, 2, false);
      }
      else if (stream != null) {
         try {
            stream.write(Strings.toBytes(schema));
         }
         catch (IOException ex) {
            // An I/O failure is rethrown as a SugarException with code "500" carrying the stack
            // trace text.
            throw new SugarException("500", Strings.stackTrace(ex));
         }
         finally {
            // The stream is closed whether or not the write succeeded, and a failing close is
            // swallowed so it cannot replace the outcome of the write.
            try {
               stream.close();
            }
            catch (Exception ignore) {
            }
         }
      }
      else {
         // Reached only when neither FileName nor FileStream was supplied.
         opState.put("filedata", Strings.base64(schema));
      }

      // result is set to success only after the chosen output has completed, since each failure
      // path above throws.
      opState.put("result", "success");
      opState.flush();
   }

   private String buildSchema() throws SugarException {
      // Empty catalog or schema inputs become null, e.g. CatalogName "" is passed on as null.
      String catalog = Strings.defaultIfEmpty(context.getString("CatalogName"), null);
      String schemaName = Strings.defaultIfEmpty(context.getString("SchemaName"), null);
      String tableName = context.getString("TableName");

      try {
         // Schema file generation is switched off while the table is loaded and its definitions
         // fetched, then switched back on below, even when loading fails.
         connection.setProperty("_ignore_generateschemafiles", "true");
      }
      catch (Exception ignore) {
      }

      TableDef[] tables;
      try {
         // loadTable, withFileName and fetchTableDefs all run inside the try, so the finally
         // restores the property even when any of them throws.
         schema = loadTable(catalog, schemaName, tableName);

         schema = withFileName(schema, context.getString("FileName"));

         tables = fetchTableDefs(catalog, schemaName, tableName);
      }
      finally {
         // restore schema file generation
         try {
            connection.setProperty("_ignore_generateschemafiles", "false");
         }
         catch (Exception ignore) {
         }
      }

      FieldProperties props = context.getAttributes();
      // Each option named rsdattr:* is copied into the attributes with the prefix removed, e.g.
      // rsdattr:version=2 becomes version=2.
      for (String key : context.getOptions().matchingKeys("rsdattr:*")) {
         props.put(key.substring("rsdattr:".length()), context.getString(key));
      }

      // Simple names are used only when both SimplifyNames and the connection's UseSimpleNames are
      // true, each defaulting to true; with SimplifyNames=false the connection property is never
      // read.
      boolean generateSimpleName = Strings.toBoolean(context.getString("SimplifyNames"), true);
      if (generateSimpleName)
         generateSimpleName = Strings.toBoolean(connection.getProperty("UseSimpleNames"), true);

      return QueryUtils.generateSchema(
         schema,
         tables,
         props,
         context.getString("GetOp"),
         context.getString("PostOp"),
         context.getString("MergeOp"),
         context.getString("DeleteOp"),
         context.getString("GetDeletedOp"),
         generateSimpleName
      );
   }

   /**
    * Overridable hook; the default asks QueryUtils for the table definitions through the
    * connection viewed as a DataSource.
    */
   protected TableDef[] fetchTableDefs(String catalog, String schemaName, String tableName) throws SugarException {
      return QueryUtils.loadTableDefs((DataSource) connection, catalog, schemaName, tableName);
   }

   protected FieldDescriptor loadTable(String catalog, String schemaName, String tableName) throws SugarException {
      return QueryUtils.loadTable(connection, catalog, schemaName, tableName, true, false);
   }

   /**
    * Returns a descriptor named after the file part of filePath that keeps the catalog, schema,
    * qualifier, owner, options and flags. An empty path returns the original descriptor unchanged,
    * and so does any exception while deriving the name or building the descriptor.
    */
   public FieldDescriptor withFileName(FieldDescriptor old, String filePath) {
      if (Strings.isEmpty(filePath))
         return old;

      try {
         String fileName = Strings.fileName(filePath);
         return FieldDescriptor.withName(
            old,
            old.getCatalog(),
            old.getSchema(),
            fileName,
            old.getQualifier(),
            old.getOwner(),
            old.getOptions(),
            old.getFlags());
      }
      catch (Exception ex) {
         return old;
      }
   }
}
