/*
 * Runs a list query against a REST source page by page and re-emits each returned record as output
 * rows, optionally fanning a record out over related child ids. initialize resolves the query type
 * and metadata, validates the required filters and builds the pager. It then applies offset paging
 * state from the context and sends a request, handing this reader to
 * ConnectorRequests.openResponse as the row handler for processRow. State is shared across rows:
 * mirrorFields is built on the first row, pendingRows is rebuilt for each row, and currentEntityId
 * limits related-id lookups to one per parent. Drop-down queries take a separate path that turns
 * each label property into its own row.
 */
package SolroZo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;

public class PagedQueryReader implements FieldFilter, RowSink {
   /**
    * Offset for the next request; it stays 0 for the first page and becomes -1 when the paging
    * hint cannot be parsed, which stops initialize from sending a request.
    */
   protected int offset = 0;
   protected HashMap mirrorFields = null;
   private ProviderConnection connection;
   private TableMetadata tableMetadata;
   private FieldDescriptor metadata = null;
   private QueryRequest request;
   private MetadataResponse context;
   private int pageSize;
   private JsonResponse responseBuilder;
   private boolean dropDownMode = false;
   private SugarRestQueryBuilder pager;
   private HashSet<String> dateFields = new HashSet<String>();
   private Hashtable<String, String> aggregateColumns = new Hashtable<String, String>();
   private boolean includeRelationships = false;
   /**
    * Mirrored fields of the current row, keyed by position 0, 1, 2 and so on, and replayed onto
    * each related row.
    */
   private HashMap<Integer, NameValue> pendingRows = new HashMap<Integer, NameValue>();
   /**
    * Id of the last parent whose related ids were fetched; it starts empty, so the first parent
    * with an id triggers a fetch.
    */
   private String currentEntityId = "";
   private ContextWrapper runnerContext;
   private String queryType = "";
   private Hashtable mirrorNames = new Hashtable();

   @Override
   public void initialize(ProviderConnection connection, QueryRequest request, ContextWrapper runner) throws SugarException {
      this.connection = connection;
      this.request = request;
      context = runner.getContext();
      runnerContext = createContext();

      // Defaults to 1000 rows when PageSize is unset, and is sent as max_num.
      pageSize = Strings.toInt(connection.getProperty("PageSize"), 1000);

      if (request != null) {
         queryType = request.getQuery().getName();
         tableMetadata = QueryUtils.loadTableMetadata(context, queryType);
         metadata = QueryUtils.loadFieldMetadata(context, queryType, true);
         // Once metadata is loaded, an other:EnglishName value, when present, replaces the query
         // name for all later type checks.
         queryType = Strings.defaultIfEmpty(metadata.getValue("other:EnglishName"), queryType);

         validateQuery(request);
      }

      includeRelationships = Strings.toBoolean(connection.getProperty("IncludeRelationships"), false);

      if (Strings.equalsIgnoreCase(queryType, "DropDownValues")) {
         dropDownMode = true;
         // Drop-down queries swap in the DropDownValues table metadata from the connection,
         // whatever table was requested.
         tableMetadata = QueryUtils.loadTableMetadata((DataSource) connection, "DropDownValues");
      }

      // Reports and the DropDownValues, Relationships and Audit types are never paged; simple
      // paging excludes only DropDownValues and Relationships.
      boolean paged = isPagingAllowed(metadata);
      boolean simplePaging = supportsSimplePaging();

      pager = ConnectorRequests.buildFullListQuery(connection, tableMetadata, request, metadata, paged, simplePaging);
      dateFields = pager.getDateColumns();
      aggregateColumns = pager.getAggregateColumns();

      // Apply the offset paging parameters; without a paging hint only the first page marker is set
      if (supportsOffsetPaging()) {
         // When no rows@next hint exists, initialize returns here without sending any request.
         if (applyPagingParams(context))
            return;
      }

      if (offset != -1) {
         // open new rest request:
         configureRequest(FieldTypeConstants.normalize(queryType));
         // Build the URL with query parameters
         pager.buildEndpoint();
         postPage();
      }
   }

   private void postPage() throws SugarException {
      if (pager.isPaged()) {
         // Paged queries POST a body built from the metadata, the offset and the page size; other
         // queries use the executeRequest overload that takes no method or body.
         String postData = pager.buildPagedBody(metadata, offset, pageSize);
         ConnectorRequests.executeRequest(context, "POST", pager.getUrl(), postData, responseBuilder);
      }
      else {
         ConnectorRequests.executeRequest(context, pager.getUrl(), responseBuilder);
      }
   }

   private boolean supportsOffsetPaging() {
      return !Strings.containsIgnoreCase(
         new String[] { "DropDownValues", "Relationships" },
         queryType, true);
   }

   private boolean isPagingAllowed(FieldDescriptor metadata) {
      if (ConnectorRequests.isReport(metadata)) {
         return false;
      }

      return !Strings.containsIgnoreCase(
         new String[] { "DropDownValues", "Relationships", "Audit" },
         queryType, true);
   }

   private boolean supportsSimplePaging() {
      return !Strings.containsIgnoreCase(
         new String[] { "DropDownValues", "Relationships" },
         queryType, true);
   }

   private void validateQuery(QueryRequest request) throws SugarException {
      if (Strings.equalsIgnoreCase(queryType, "Audit")) {
         // Audit queries need both module and parent_id in the criteria and are rejected before
         // any request if either is missing.
         String module = ConnectorRequests.findFieldValue(request.getCriteria().getExpression(), "module");
         String parentId = ConnectorRequests.findFieldValue(request.getCriteria().getExpression(), "parent_id");
         if (Strings.isEmpty(module) || Strings.isEmpty(parentId)) {
            throw new SugarException(
               "SugarCRMError",
               "Module field is not specified or doesn't have one of the following values: [Contacts, Accounts, KBDocuments, RevenueLineItems, Opportunities, Leads]");
         }
      }

      if (Strings.equalsIgnoreCase(queryType, "DropDownValues")) {
         requireWhereField("module");
         requireWhereField("field");
      }
   }

   private void requireWhereField(String field) throws SugarException {
      String value = QueryUtils.getWhereValue(request.getCriteria().getExpression(), field);
      if (Strings.isEmpty(value)) {
         throw new SugarException("500",
            Strings.format("Please specify a [{0}] in the WHERE condition for this query!", new String[] { field }));
      }
   }

   private void configureRequest(String type) throws SugarException {
      // Each aggregate entry name→v becomes the response mapping type+v→name, e.g. type "Accounts"
      // with ("cnt", "_count") maps "Accounts_count" to cnt.
      String mappingKeyPattern = type + "{0}";
      // a request builder is needed to process the results from this rest request:
      responseBuilder = ConnectorRequests.openResponse(context, type, this);
      responseBuilder.setLimit(1);
      responseBuilder.setNextOffsetPath("/json/next_offset");
      responseBuilder.setFollowPages(true);

      Hashtable<String, String> mappings = new Hashtable<String, String>();
      if (aggregateColumns.size() != 0) {
         for (String name : aggregateColumns.keySet()) {
            mappings.put(Strings.format(mappingKeyPattern, new String[] { aggregateColumns.get(name) }), name);
         }
      }
      // With relationships on and a relation type set, records are read from that module's nested
      // records list, and its next_offset and record id are mapped to childNextPage and RelatedId
      // for processRow.
      if (includeRelationships && !Strings.isEmpty(pager.getRelationType())) {
         String module = pager.getRelationType();
         addRecordsPath(module);

         mappings.put("/json/records/" + module + "/next_offset/", "childNextPage");
         mappings.put("/json/records/" + module + "/records/id", "RelatedId");
      }

      this.responseBuilder.setMappings(mappings);
   }

   private void addRecordsPath(String module)
      throws SugarException {
      ArrayList<String> recordsPath = new ArrayList<String>();
      recordsPath.add("/json/records/" + module + "/records/");
      this.responseBuilder.setRecordPaths(recordsPath);
   }

   private boolean applyPagingParams(MetadataResponse context) throws SugarException {
      // Returns true when no paging hint exists yet and only the first page marker was set

      String paginationHint = context.getProperties().getProperty("rows@next");

      PageProvider pageProvider = (PageProvider) context.get("PageProvider");
      if (Strings.isEmpty(paginationHint)) {
         // Not paging yet, apply paging parameters
         pager.addParameter("max_num", pageSize + "");
         pageProvider.setPage("foo");
      }
      else {
         // Any hint other than the "foo" marker is parsed as the offset. Hint "2000" sends
         // offset=2000 with max_num=1000, while "foo" keeps offset 0 and sends only max_num; an
         // unparseable hint sets -1.
         if (!Strings.equalsIgnoreCase(paginationHint, "foo")) {
            offset = Strings.toInt(paginationHint, -1);
         }
         if (offset != 0) {
            pager.addParameter("offset", offset + "");
         }
         pager.addParameter("max_num", pageSize + "");
         return false;
      }
      return true;
   }

   private void copyDropDownRows(MetadataResponse context, FieldProperties props) throws SugarException {
      HashMap<String, String> labels = new HashMap<String, String>();
      for (String key : props.propertyNames()) {
         // Filter out reserved names
         if (!Strings.contains(FieldTypeConstants.reservedNames, key.toLowerCase())) {
            labels.put(key, props.getProperty(key));
            context.put("DisplayLabel", props.getProperty(key));
         }
      }

      for (String key : labels.keySet()) {
         // Mirrored values are written into the context before each label row is flushed, so every
         // row carries them.
         QueryUtils.mirrorValues(mirrorFields, context.getProperties().getValues(), mirrorNames);
         context.put("ItemName", key);
         context.put("DisplayLabel", labels.get(key));
         context.flush();
      }
   }

   private void recordMirror(FieldProperties props) throws SugarException {
      // The mirror map is built once, from the first row's properties plus the internal-name and
      // criteria mirrors; later rows only refresh its values.
      if (mirrorFields == null) {
         mirrorFields = props.copyProperties();
         QueryUtils.mirrorValues(mirrorFields, tableMetadata, "other:internalname");
         QueryUtils.mirrorValues(mirrorFields, tableMetadata, request.getCriteria(), mirrorNames, "other:mirror");
      }

      QueryUtils.mirrorValues(mirrorFields, context.getProperties().getValues(), mirrorNames);
   }

   @Override
   public void processRow(MetadataResponse context) throws SugarException {
      String entityId = context.getProperties().getProperty("id");
      FieldProperties props = context.getProperties();

      // Must run before collectPendingRows, which reads mirrorFields.
      recordMirror(props); 

      if (dropDownMode) {
         copyDropDownRows(context, props);
      }
      else {
         collectPendingRows(props); 
         int childNextPage = parseIntOrDefault(context.getProperties().getProperty("childNextPage"));

         // Flushes when relationships are off or the row is the last record; a row with no child
         // page (-1) is also flushed as is. Only a row that carries a child page offset fans out
         // into related rows.
         if (shouldFlushRow(childNextPage, props)) {
            context.flush();
         }
         else if (childNextPage == -1) {
            context.flush();
         }
         else {
            emitRelatedRows(entityId, pendingRows);
         }
      }
   }

   private int parseIntOrDefault(String value) {
      try {
         // A missing or non-numeric value, or any exception while parsing, yields -1.
         return Strings.toInt(value, -1);
      }
      catch (Exception ignore) {
         return -1;
      }
   }

   /**
    * The pending rows are this row's alone: the previous row's entries are cleared first.
    */
   private void collectPendingRows(FieldProperties props) throws SugarException {
      int index = 0;
      pendingRows.clear();

      for (String key : props.propertyNames()) {
         String val = props.getProperty(key);

         // Clear values of date columns that do not parse as dates
         if (!Strings.isEmpty(val) && dateFields.contains(key.toLowerCase())) {
            try {
               DateParser.parse(val);
            }
            catch (Exception ex) {
               val = null;
               context.put(key, null);
            }
         }

         // Keep the mirrored fields of this row for the related rows
         if (includeRelationships && mirrorFields.containsKey(key)) {
            pendingRows.put(index, new NameValue(key, val));
            index++;
         }
      }
   }

   private boolean shouldFlushRow(int childNextPage, FieldProperties props) throws SugarException {
      return !includeRelationships || isLastRecord(childNextPage, props);
   }

   private boolean isLastRecord(int childNextPage, FieldProperties props) throws SugarException {
      // Counts as the last record only when there is no child page, a relation type is set and the
      // row has no RelatedId.
      return childNextPage == -1
         && !Strings.isEmpty(pager.getRelationType())
         && Strings.isEmpty(props.getProperty("RelatedId"));
   }

   private void emitRelatedRows(String entityId, HashMap<Integer, NameValue> currentRow)
      throws SugarException {

      // Related ids are fetched only when the parent id changes; consecutive rows for the same
      // parent emit nothing here.
      if (!Strings.equalsIgnoreCase(currentEntityId, entityId)) {
         currentEntityId = entityId;
         HashSet<String> ids = fetchRelatedIds(pager.getRelationType(), entityId);

         for (String childId : ids) {
            // Each child id gets a "*" emitted first, then a flushed row with the mirrored fields
            // plus RelatedId, Id and RelationType.
            emitEndMarker();
            emitPendingRows(currentRow, childId);
         }
      }
      else {
         currentEntityId = entityId;
      }
   }

   private HashSet<String> fetchRelatedIds(String relationType, String entityId) throws SugarException {
      RelatedIdQuery relatedIdQuery = new RelatedIdQuery(queryType, relationType, entityId);
      // The lookup runs on runnerContext, the separate context from createContext, not on the
      // context that receives output rows.
      relatedIdQuery.execute(connection, runnerContext);

      return relatedIdQuery.getIds();
   }

   private void emitEndMarker() throws SugarException {
      context.emit("*");
   }

   private void emitPendingRows(HashMap<Integer, NameValue> currentRow, String childId) throws SugarException {

      for (Integer index : currentRow.keySet()) {
         NameValue pair = currentRow.get(index);
         context.put(pair.name, pair.value);
      }
      context.put("RelatedId", childId);
      context.put("Id", currentEntityId);
      context.put("RelationType", pager.getRelationType());
      context.flush();
   }

   public SugarRestQueryBuilder getPager() {
      return pager;
   }

   private ContextWrapper createContext() throws SugarException {
      // The new context holds only the connection and the request, and it is created during
      // initialize before any related-id lookup.
      ContextFactory factory = new ContextFactory();
      MetadataResponse context = factory.create();
      context.set("connection", connection);
      context.set("query", request);

      return new ContextWrapper(context); // we wrap the bare context
   }

   public class NameValue {
      public String name, value;


      public NameValue(String aName, String aValue) {
         this.name = aName;
         this.value = aValue;
      }
   }

}
