/*
 * Turns a parsed query on one table into the pieces of a REST request: the request URL with its
 * query parameters, a JSON body for paged filter requests, and JSON payloads for INSERT and
 * UPDATE. prepareFieldList runs first; through initColumns it records date and aggregate columns,
 * and buildWhereClause and appendColumn later read those sets. addFilterCondition, addOrderBy and
 * buildWhereClause gather parameters, sort entries, the relation type and the JSON filter. Any
 * condition or sort they cannot express goes into pendingClauses. buildRequestUrl and
 * buildPagedBody then read that shared state. Because of this, the relation type only reaches the
 * field list if it was captured before prepareFieldList runs.
 */
package SolroZo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class SugarRestQueryBuilder extends QueryBuilderBase {
    /**
     * When false, a filter on any column that carries other:relatedId throws instead of being
     * sent.
     */
    private boolean allowRelatedFilter;
    private String baseUrl;
    private boolean includeFields;
    private boolean useFilterEndpoint;
    /**
     * Builds up as "internalname:DIRECTION," entries. appendPagingParams removes the trailing
     * comma before sending.
     */
    private String orderByClause = "";
    /**
     * A lowercased, comma-separated list of names. It stays empty when the built list is longer
     * than 6000 characters.
     */
    private String fieldList = "";
    /**
     * Maps each lowercased aggregate column name to its other:internalname value.
     * isAggregateColumn uses it to hide these columns from the field list.
     */
    protected Hashtable<String, String> aggregateColumns = new Hashtable<>();
    /**
     * Holds EnglishName values rather than column names, because buildWhereClause checks this set
     * only after it has renamed the filter column to its EnglishName.
     */
    private HashSet<String> dateColumns = new HashSet<>();
    /**
     * Taken from a RelationType filter value, lowercased on most paths, and appended as an extra
     * entry in the field list.
     */
    private String relationType = "";
    /**
     * WHERE conditions and ORDER BY items this builder could not express in the request. Callers
     * read them through getPendingClauses.
     */
    private ArrayList<PendingClause> pendingClauses = new ArrayList<>();
    /**
     * When true, aggregate columns are no longer hidden by isHiddenColumn.
     */
    private boolean skipAggregateCheck = false;
    private boolean includeDeleted = false;

    public SugarRestQueryBuilder(QueryContext context, TableMetadata tableMetadata) {
        super(context, tableMetadata);
    }

    public String getRelationType() {
        return this.relationType;
    }

    public void setIncludeDeleted(boolean includeDeleted) {
        this.includeDeleted = includeDeleted;
    }

    public boolean isUseFilterEndpoint() {
        return this.useFilterEndpoint;
    }

    public Hashtable<String, String> getAggregateColumns() {
        return this.aggregateColumns;
    }

    public List<PendingClause> getPendingClauses() {
        return this.pendingClauses;
    }

    public HashSet<String> getDateColumns() {
        return this.dateColumns;
    }

    public void setAllowRelatedFilter(boolean allowRelatedFilter) {
        this.allowRelatedFilter = allowRelatedFilter;
    }

    public void setSkipAggregateCheck(boolean skipAggregateCheck) {
        this.skipAggregateCheck = skipAggregateCheck;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setIncludeFields(boolean includeFields) {
        this.includeFields = includeFields;
    }

    public void setUseFilterEndpoint(boolean useFilterEndpoint) {
        this.useFilterEndpoint = useFilterEndpoint;
    }

    /**
     * Takes the id value from the WHERE clause and wraps it as a one-key JSON object. It throws
     * when the WHERE clause gives no id.
     */
    public String buildIdPayload() throws ConnectorException {
        String id = QueryUtils.getColumnValue(this.context.getWhere(), "id");
        if (Strings.isNullOrEmpty(id)) {
            throw new ConnectorException("SugarCRMError", "No post data specified");
        }
        return "{ \"id\": \"" + id + "\" }";
    }

    /**
     * Builds the JSON payload from assigned values, skipping function calls. Keys use the column's
     * EnglishName when there is one, lowercased, and values are formatted by column type.
     * Aggregate columns are written as raw JSON. Link columns split a comma list of ids: "'a',
     * 'b'" becomes add[0]/id = a and add[1]/id = b, followed by an empty create array. With
     * skipEmptyValuesForInsert, empty values are left out. Otherwise a null or empty value is
     * written as an empty string.
     */
    private String buildPostData(TableMetadata tableMetadata, ItemList<FieldReference> values, boolean skipEmptyValuesForInsert) throws ConnectorException {
        JsonBuilder data = new JsonBuilder();
        Iterator<FieldReference> it = values.iterator();
        while (it.hasNext()) {
            FieldReference valueField = it.next();
            if (!(valueField instanceof FunctionCall)) {
                String column = valueField.getName();
                ColumnValue fieldVal = valueField.getExpression().evaluate();
                String value = fieldVal.asString("");
                TableDef tableDef = tableMetadata.getColumn(column);
                String englishName = tableDef.getProperty("other:EnglishName");
                String internalName = column;
                if (!Strings.isNullOrEmpty(englishName)) {
                    internalName = englishName;
                }
                int valType = QueryUtils.toJsonType(tableDef.getDataType(), JsonType.STRING);
                if (Strings.toBoolean(tableDef.getProperty("other:aggregate"), false)) {
                    valType = JsonType.RAW;
                }
                if (Strings.toBoolean(tableDef.getProperty("other:isLinkColumn"), false)) {
                    String[] ids = Strings.split(value, ",");
                    int index = 0;
                    for (String val : ids) {
                        String id = Strings.stripQuotes(Strings.trim(val));
                        String fieldPath = "/json/" + englishName + "/add[" + index + "]/id";
                        data.putValue(fieldPath, id, JsonType.STRING);
                        index++;
                    }
                    data.putValue("/json/" + englishName + "/create", "[]", JsonType.RAW);
                } else if (!skipEmptyValuesForInsert || !Strings.isNullOrEmpty(value)) {
                    if (!fieldVal.getKind().equals(ValueKind.NULL) && !Strings.isNullOrEmpty(value)) {
                        data.putValue("/json/" + internalName.toLowerCase(), formatValue(value, tableDef.getDataType()), valType);
                    } else {
                        data.put("/json/" + internalName.toLowerCase(), "");
                    }
                }
            }
        }
        return data.toString();
    }

    /**
     * Throws when the request has no INSERT values or the builder produces nothing. Empty values
     * are skipped here, unlike in buildUpdateData.
     */
    public String buildInsertData(QueryRequest queryRequest) throws ConnectorException {
        String postData = "";
        if (queryRequest != null && queryRequest.getInsertClause() != null && queryRequest.getInsertClause().getValues() != null) {
            postData = buildPostData(this.tableMetadata, queryRequest.getInsertClause().getValues(), true);
        }
        if (Strings.isNullOrEmpty(postData)) {
            throw new ConnectorException("SugarCRMError", "Failed to generate post data for INSERT.");
        }
        return postData;
    }

    /**
     * Null or empty assignments stay in the payload as empty strings, so an UPDATE can clear a
     * field.
     */
    public String buildUpdateData(QueryRequest queryRequest) throws ConnectorException {
        String postData = "";
        if (queryRequest != null && queryRequest.getUpdateClause() != null && queryRequest.getUpdateClause().getValues() != null) {
            postData = buildPostData(this.tableMetadata, queryRequest.getUpdateClause().getValues(), false);
        }
        if (Strings.isNullOrEmpty(postData)) {
            throw new ConnectorException("SugarCRMError", "Failed to generate post data for UPDATE.");
        }
        return postData;
    }

    /**
     * Must run before buildWhereClause and appendColumn, because both rely on the date and
     * aggregate sets filled here.
     */
    public void initColumns() throws ConnectorException {
        for (int i = 0; i < this.tableMetadata.getColumnCount(); i++) {
            TableDef columnDef = this.tableMetadata.getColumnAt(i);
            registerDateColumn(columnDef);
            registerAggregate(columnDef);
        }
    }

    @Override // SolroZo.QueryBuilderBase
    public void prepareFieldList() throws ConnectorException {
        initColumns();
        StringBuilder select = new StringBuilder();
        // A lone "*" expands to every column in the table metadata, in metadata order. Otherwise
        // only the selected column names are used.
        if (this.context.getColumns().size() == 1 && Strings.equalsIgnoreCase(((FieldReference) this.context.getColumns().get(0)).getName(), "*")) {
            int i = 0;
            while (i < this.tableMetadata.getColumnCount()) {
                String columnName = this.tableMetadata.getColumnName(i);
                appendColumn(select, columnName);
                i++;
            }
        } else {
            for (String columnName : this.context.getColumnNames()) {
                appendColumn(select, columnName);
            }
        }
        // Overly long field lists are not sent with the request.
        if (select.toString().length() <= 6000) {
            this.fieldList = select.toString().toLowerCase();
        }
        // The relation type is added only if a RelationType filter was already handled before this
        // call.
        if (!Strings.isNullOrEmpty(this.relationType)) {
            this.fieldList += "," + this.relationType;
        }
    }

    /**
     * Hidden columns are dropped without an error. A visible column that the table does not have
     * throws, naming the module table. Kept columns are comma-separated and use their EnglishName
     * when one is set.
     */
    private void appendColumn(StringBuilder select, String input) throws ConnectorException {
        if (!isHiddenColumn(input)) {
            if (this.tableMetadata.hasColumn(input, null)) {
                if (select.length() > 0) {
                    select.append(",");
                }
                String englishName = this.tableMetadata.getColumn(input).getProperty("other:EnglishName");
                String internalName = Strings.defaultIfEmpty(englishName, input);
                select.append(internalName);
                return;
            }
            String err = Strings.format("Invalid column name '{0}' for table '{1}'.", new String[]{input, this.moduleTable.getName()});
            throw new ConnectorException("SugarCRM Exception", err);
        }
    }

    public void registerAggregate(TableDef columnDef) throws ConnectorException {
        if (Strings.toBoolean(columnDef.getProperty("other:aggregate"), false)) {
            String columnName = columnDef.getName();
            String columnInternalName = columnDef.getProperty("other:internalname");
            this.aggregateColumns.put(columnName.toLowerCase(), columnInternalName);
        }
    }

    /**
     * The EnglishName is stored, not the column name, so that it matches the renamed filter column
     * in buildWhereClause.
     */
    public void registerDateColumn(TableDef columnDef) {
        if (isDateType(columnDef)) {
            String englishName = columnDef.getProperty("other:EnglishName");
            this.dateColumns.add(englishName);
        }
    }

    private boolean isDateType(TableDef columnDef) {
        int columnType = columnDef.getDataType();
        return columnType == Types.TIMESTAMP || columnType == Types.DATE;
    }

    /**
     * Hidden means: a link column, a relation field, the "module" column of Audit, a
     * meeting-status field of users or employees, or an aggregate column when skipAggregateCheck
     * is off. Checks run in that order, and the first match wins.
     */
    private boolean isHiddenColumn(String input) throws ConnectorException {
        if (Strings.toBoolean(this.tableMetadata.getColumn(input).getProperty("other:isLinkColumn"), false)) {
            return true;
        }
        if (ConnectorRequests.isRelationField(input)) {
            return true;
        }
        String moduleName = getModuleName();
        if (isAuditModuleColumn(moduleName, input)) {
            return true;
        }
        if (isUsersModule(moduleName) && isMeetingStatusField(input)) {
            return true;
        }
        return isAggregateColumn(input);
    }

    /**
     * Prefers the module table's EnglishName and falls back to the context table name. The Audit
     * and users/employees checks compare against this value.
     */
    private String getModuleName() {
        String moduleName = this.context.getTableName();
        return Strings.defaultIfEmpty(this.moduleTable.getProperty("other:EnglishName"), moduleName);
    }

    private boolean isAuditModuleColumn(String tableName, String col) {
        return Strings.equalsIgnoreCase(tableName, "Audit") && Strings.equalsIgnoreCase(col, "module");
    }

    private boolean isAggregateColumn(String input) {
        return this.aggregateColumns.containsKey(input.toLowerCase()) && !this.skipAggregateCheck;
    }

    private boolean isUsersModule(String tableName) {
        return Strings.equalsIgnoreCase(tableName, "users") || Strings.equalsIgnoreCase(tableName, "employees");
    }

    private boolean isMeetingStatusField(String col) {
        return Strings.equalsIgnoreCase(col, "accept_status_meetings") || Strings.equalsIgnoreCase(col, "m_accept_status_fields");
    }

    /**
     * Adds the deleted flag and, for SELECT only, the select parameters before the endpoint is
     * built, because buildEndpoint fills its templates from the collected parameters.
     */
    public String buildRequestUrl() throws ConnectorException {
        if (this.includeDeleted) {
            addParameter("deleted", "true");
        }
        if (this.queryType == StatementType.SELECT) {
            addSelectParams();
        }
        buildEndpoint();
        return this.endpoint;
    }

    private void addSelectParams() {
        if (this.includeFields) {
            addParameter("fields", this.fieldList);
        }
        // Adds the module table's ReportId as report_id when ConnectorRequests.hasReportId reports
        // one for the module table.
        if (ConnectorRequests.hasReportId(this.moduleTable)) {
            addParameter("report_id", this.moduleTable.getProperty("ReportId"));
        }
        if (isRelationshipsEndpoint()) {
            addParameter("customEndpoint", "relationships");
        }
    }

    private boolean isRelationshipsEndpoint() {
        return Strings.equalsIgnoreCase(this.moduleTable.getProperty("other:EnglishName"), "Relationships");
    }

    @Override // SolroZo.QueryBuilderBase
    public void buildEndpoint() throws ConnectorException {
        String module = Strings.defaultIfEmpty(this.moduleTable.getProperty("other:EnglishName"), "");
        if (this.useFilterEndpoint) {
            String[] filterParams = {this.baseUrl, module};
            this.endpoint = Strings.format("{0}/{1}/filter", filterParams);
        } else {
            String[] endPoints = {"metadata?type_filter={customEndpoint}", "{module}/enum/{field}", "{module}/{parent_id}/audit", "Reports/{report_id}/records", module + "/{id}", module};
            this.endpoint = this.baseUrl + "/" + resolveEndpoint(this.parameters, endPoints, true, true, true);
        }
    }

    @Override // SolroZo.QueryBuilderBase
    public boolean addOrderBy(FieldDescriptor descriptor) {
        try {
            if (isSortable(descriptor)) {
                this.orderByClause += formatOrderClause(descriptor);
                return true;
            }
            this.pendingClauses.add(new PendingClause(descriptor, ClauseType.OrderBy));
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the column's other:sortable property. A missing or unparsable value counts as not
     * sortable.
     */
    private boolean isSortable(FieldDescriptor descriptor) throws ConnectorException {
        TableDef columnDef = this.tableMetadata.getColumn(descriptor.getColumnName());
        String sortval = columnDef.getProperty("other:sortable");
        return Strings.parseBoolean(sortval, false);
    }

    /**
     * Example: internal name "date_entered" with an ascending direction gives "date_entered:ASC,".
     * The trailing comma lets further entries be concatenated.
     */
    private String formatOrderClause(FieldDescriptor descriptor) throws ConnectorException {
        TableDef columnDef = this.tableMetadata.getColumn(descriptor.getColumnName());
        String internalName = columnDef.getProperty("other:internalname");
        String[] args = {internalName, descriptor.getDirection().toString().toUpperCase()};
        return Strings.format("{0}:{1},", args);
    }

    /**
     * offset is written only when skip is non-zero, and max_num is always written. fields is
     * written only when includeFields is set and the list is non-empty. The trailing comma is cut
     * from orderByClause itself, so later calls see the trimmed value.
     */
    private String appendPagingParams(int skip, int take, String filterClause) {
        StringBuilder body = new StringBuilder(filterClause);
        if (skip != 0) {
            ConnectorRequests.appendJsonField(body, "offset", skip + "", true);
        }
        ConnectorRequests.appendJsonField(body, "max_num", take + "", true);
        if (!Strings.isNullOrEmpty(this.fieldList) && this.includeFields) {
            ConnectorRequests.appendJsonField(body, "fields", this.fieldList, true);
        }
        if (this.includeDeleted) {
            ConnectorRequests.appendJsonField(body, "deleted", "true", false);
        }
        if (!Strings.isNullOrEmpty(this.orderByClause)) {
            if (this.orderByClause.endsWith(",")) {
                this.orderByClause = this.orderByClause.substring(0, this.orderByClause.length() - 1);
            }
            ConnectorRequests.appendJsonField(body, "order_by", this.orderByClause, true);
        }
        return body.toString();
    }

    /**
     * Returns the request body as a JSON object string. A single top-level comparison is wrapped in
     * $and[0]. A logical expression already carries its own $and/$or. filter_id is added only for
     * filter views.
     */
    public String buildPagedBody(TableDescriptor descriptor, int skip, int take) throws ConnectorException {
        String filterIdClause = "";
        String filterId = "";
        JsonBuilder where = new JsonBuilder();
        where.setWrapped(false);
        // The WHERE clause is written unwrapped, so filterClause holds only inner JSON members, or
        // nothing when no part of the WHERE could be pushed down.
        buildWhereClause(this.context.getWhere(), where, true);
        String filterClause = where.toString();
        if (filterClause.length() > 0) {
            if (this.context.getWhere() instanceof FilterCondition) {
                JsonBuilder json = new JsonBuilder();
                json.setWrapped(false);
                json.put("/json/$and[0]", filterClause);
                filterClause = json.toString();
            }
            filterClause = "\"filter\":[" + filterClause + "]";
        }
        // The filter id comes from the table descriptor only when it is marked other:isFilterView.
        if (Strings.toBoolean(descriptor.getProperty("other:isFilterView"), false)) {
            filterId = descriptor.getProperty("other:filterId");
        }
        String body = appendPagingParams(skip, take, filterClause);
        if (!Strings.isNullOrEmpty(filterId)) {
            filterIdClause = ", \"filter_id\" : \"" + filterId + "\"";
        }
        return "{" + body + filterIdClause + "}";
    }

    /**
     * Uses the key as the map key, so adding the same key again replaces the earlier parameter.
     */
    protected void addParameter(String key, String value) {
        TableDef def = new TableDef(key, value);
        this.parameters.put(key, new RequestParameter(key, value, ComparisonOperator.EQUAL, def));
    }

    @Override // SolroZo.QueryBuilderBase
    public boolean addFilterCondition(ComparisonOperator compOp, FilterValue leftItem, FilterValue rightItem, boolean renameColumns) throws ConnectorException {
        boolean canPushdown = true;
        if (!QueryUtils.isOperatorSupported(leftItem.column.getProperty("other:supportedoperators"), compOp)) {
            canPushdown = false;
        } else if (ConnectorRequests.isRelationField(leftItem.text)) {
            if (Strings.equalsIgnoreCase(leftItem.text, "RelationType")) {
                this.relationType = rightItem.text.toLowerCase();
            }
            return false;
        } else {
            this.parameters.put(leftItem.column.getName().toLowerCase(), new RequestParameter(leftItem.text, rightItem.text, compOp, leftItem.column));
        }
        return canPushdown;
    }

    /**
     * Writes the translatable parts of the condition into json. It returns true only when the
     * whole condition was handled without pending work. Parts it cannot express are added to
     * pendingClauses, and false is returned for them.
     */
    public boolean buildWhereClause(ValueExpression condition, JsonBuilder json, boolean useInternalName) throws ConnectorException {
        if (condition == null) {
            return false;
        }
        if (condition instanceof LogicalFilterExpression) {
            LogicalFilterExpression filter = (LogicalFilterExpression) condition;
            LogicalOperator conditionType = filter.getOperator();
            JsonBuilder leftNode = new JsonBuilder();
            leftNode.setWrapped(false);
            JsonBuilder rightNode = new JsonBuilder();
            rightNode.setWrapped(false);
            // An OR on the DropDownValues or Audit tables turns off internal-name resolution for
            // the whole subtree. Filter conditions inside it then fall through to pendingClauses.
            if (useInternalName && conditionType == LogicalOperator.Or && (Strings.equalsIgnoreCase(this.context.getTableName(), "DropDownValues") || Strings.equalsIgnoreCase(this.context.getTableName(), "Audit"))) {
                useInternalName = false;
            }
            boolean leftValid = buildWhereClause(filter.getLeft(), leftNode, useInternalName);
            boolean rightValid = buildWhereClause(filter.getRight(), rightNode, useInternalName);
            String prefix = "/json/" + (conditionType == LogicalOperator.Or ? "$or" : "$and");
            // Both sides valid but empty happens, for example, with RelationType = 'x' AND
            // RelatedId = 'y'. Nothing is written, and the pair still counts as handled.
            if (leftValid && rightValid && Strings.isNullOrEmpty(leftNode.toString()) && Strings.isNullOrEmpty(rightNode.toString())) {
                return true;
            }
            // An OR is written only when both sides are valid. Otherwise nothing is written for it
            // and false is returned.
            if (conditionType == LogicalOperator.Or) {
                if (leftValid && rightValid) {
                    json.putValue(prefix + "[0]", leftNode.toString(), JsonValueKind.OBJECT);
                    json.putValue(prefix + "[1]", rightNode.toString(), JsonValueKind.OBJECT);
                }
            } else {
                // AND sides are numbered one after the other, so if the left side is invalid or
                // empty, the right side is written at index 0.
                int num = 0;
                if (leftValid && !Strings.isNullOrEmpty(leftNode.toString())) {
                    json.putValue(prefix + "[" + num + "]", leftNode.toString(), JsonValueKind.OBJECT);
                    num++;
                }
                if (rightValid && !Strings.isNullOrEmpty(rightNode.toString())) {
                    json.putValue(prefix + "[" + num + "]", rightNode.toString(), JsonValueKind.OBJECT);
                }
            }
            return leftValid && rightValid;
        } else if (condition instanceof PairCondition) {
            // A paired condition cannot be pushed down, so both of its parts are added to
            // pendingClauses.
            this.pendingClauses.add(new PendingClause(((PairCondition) condition).getFirst(), ClauseType.Where));
            this.pendingClauses.add(new PendingClause(((PairCondition) condition).getSecond(), ClauseType.Where));
            return false;
        } else if (condition instanceof FilterCondition) {
            FilterCondition filterCondition = (FilterCondition) condition;
            FilterValue leftItem = new FilterValue();
            FilterValue rightItem = new FilterValue();
            // If internal names are off, or the condition cannot be resolved to a column and
            // value, control drops to the pending-clause fallback at the end of this branch.
            if (useInternalName && QueryUtils.resolveCondition(filterCondition, leftItem, rightItem, this.tableMetadata, filterCondition.getOperator(), "other:internalcolumn")) {
                // Aggregate columns cannot be filtered remotely and go to pendingClauses.
                if (Strings.toBoolean(leftItem.getColumn().getProperty("other:aggregate"), false)) {
                    this.pendingClauses.add(new PendingClause(filterCondition, ClauseType.Where));
                    return false;
                }
                leftItem.setText(leftItem.getText().toLowerCase());
                if (filterCondition.getOperator() != ComparisonOperator.EQUAL && Strings.equalsIgnoreCase("RelationType", leftItem.text)) {
                    throw new ConnectorException("SugarCRMError", "Not supported operator for column RelationType. This Column supports only EQUAL operator.");
                }
                // RelationType is captured for the field list and RelatedId is accepted. Neither
                // writes anything into the filter JSON.
                if (Strings.equalsIgnoreCase(leftItem.getText(), "RelationType")) {
                    this.relationType = rightItem.getText().toLowerCase();
                    return true;
                } else if (Strings.equalsIgnoreCase(leftItem.getText(), "RelatedId")) {
                    return true;
                } else {
                    // The column is renamed to its EnglishName before the date check, which is why
                    // dateColumns stores EnglishName values.
                    String externalName = leftItem.getColumn().getProperty("other:EnglishName");
                    if (!Strings.isNullOrEmpty(externalName)) {
                        leftItem.setText(externalName);
                    }
                    String fieldValue = rightItem.getText();
                    if (this.dateColumns.contains(leftItem.text) && !Strings.isNullOrEmpty(fieldValue)) {
                        fieldValue = formatValue(fieldValue, leftItem.getColumn().getDataType());
                    }
                    String filterVal = Strings.defaultIfEmpty(fieldValue, "");
                    StringBuilder formatVal = new StringBuilder(filterVal);
                    String jsonOp = convertOperator(filterCondition.getOperator(), formatVal);
                    // Related fields may only be filtered through the id column named in
                    // other:relatedId, unless allowRelatedFilter is set.
                    if (!Strings.isNullOrEmpty(leftItem.getColumn().getProperty("other:relatedId")) && !this.allowRelatedFilter) {
                        throw new ConnectorException("SugarCRMException", Strings.format("SugarCRM does not support filtering related fields by anything other than id.  Use [{0}] instead of [{1}] in the WHERE clause.", new String[]{leftItem.getColumn().getProperty("other:relatedId"), leftItem.getText()}));
                    }
                    boolean canPushdown = true;
                    // On Audit, only module and parent_id filters are pushed down. Any other
                    // column goes to pendingClauses.
                    if (Strings.equalsIgnoreCase(this.context.getTableName(), "Audit")) {
                        canPushdown = Strings.equalsIgnoreCase(leftItem.getText(), "module") || Strings.equalsIgnoreCase(leftItem.getText(), "parent_id");
                    }
                    if (canPushdown) {
                        if (filterCondition.getOperator() != ComparisonOperator.IN && filterCondition.getOperator() != ComparisonOperator.NOT_IN) {
                            // A relation field here records RelationType. It then still falls
                            // through to pendingClauses, because no JSON is written for it.
                            if (ConnectorRequests.isRelationField(leftItem.text)) {
                                if (Strings.equalsIgnoreCase(leftItem.text, "RelationType")) {
                                    this.relationType = rightItem.text;
                                }
                            } else if (!Strings.isNullOrEmpty(jsonOp)) {
                                // The key has the form /json/<field>/<operator>. Boolean columns
                                // are written as JSON booleans and everything else as strings. An
                                // empty operator string falls through to pendingClauses.
                                String jsonKey = Strings.format("/json/{0}/{1}", new String[]{leftItem.getText(), jsonOp});
                                int jsonType = JsonValueKind.STRING;
                                if (leftItem.getColumn().getDataType() == Types.BOOLEAN) {
                                    jsonType = JsonValueKind.BOOLEAN;
                                }
                                json.putValue(jsonKey, formatVal.toString(), jsonType);
                                return true;
                            }
                        } else if (ConnectorRequests.isRelationField(leftItem.text)) {
                            return false;
                        } else {
                            // IN and NOT IN on non-relationship columns write each formatted list
                            // value at <operator>[i]. Columns flagged other:RelationshipColumn go
                            // to pendingClauses.
                            boolean isArray = !Strings.toBoolean(leftItem.getColumn().getProperty("other:RelationshipColumn"), false);
                            if (isArray) {
                                String jsonArr = "/json/" + leftItem.getText() + "/" + jsonOp + "[{0}]";
                                for (int i = 0; i < rightItem.getValues().size(); i++) {
                                    String listItem = formatValue((String) rightItem.getValues().get(i), leftItem.getColumn().getDataType());
                                    String jsonKeyArr = Strings.formatSingle(jsonArr, i + "");
                                    json.putValue(jsonKeyArr, listItem, JsonValueKind.STRING);
                                }
                                return true;
                            }
                        }
                    }
                }
            }
            this.pendingClauses.add(new PendingClause(filterCondition, ClauseType.Where));
            return false;
        } else {
            return false;
        }
    }

    /**
     * IS, IS NOT and NOT IN clear the value. LIKE is turned into an operator by where the % signs
     * are: "%abc%" gives $contains, "abc%" gives $starts, "%abc" gives $ends, and no % gives
     * $equals. Every % is then removed, so "a%b" gives $equals with "ab". Other operators are
     * mapped by FieldTypeConstants.
     */
    private String convertOperator(ComparisonOperator op, StringBuilder value) {
        if (op == ComparisonOperator.IS || op == ComparisonOperator.IS_NOT || op == ComparisonOperator.NOT_IN) {
            value.setLength(0);
        }
        if (op == ComparisonOperator.LIKE) {
            String fieldVal = value.toString();
            String jsonOp;
            if (fieldVal.startsWith("%") && fieldVal.endsWith("%")) {
                jsonOp = "$contains";
            } else if (fieldVal.startsWith("%")) {
                jsonOp = "$ends";
            } else if (fieldVal.endsWith("%")) {
                jsonOp = "$starts";
            } else {
                jsonOp = "$equals";
            }
            value.setLength(0);
            value.append(fieldVal.replace("%", ""));
            return jsonOp;
        }
        return FieldTypeConstants.toJsonOperator(op);
    }

    /**
     * Date and timestamp values are parsed and written in the "yyyy-MM-dd'T'HH:mm:sszzz" pattern.
     * Booleans become "true" or "false". Other types are returned unchanged.
     */
    private String formatValue(String value, int type) throws ConnectorException {
        String result = value;
        if (type == Types.DATE || type == Types.TIMESTAMP) {
            result = DateParser.parse(result, false, true).format("yyyy-MM-dd'T'HH:mm:sszzz", false);
        } else if (type == Types.BOOLEAN) {
            try {
                result = Strings.toBoolean(value, false) ? "true" : "false";
            } catch (Exception e) {
                throw new ConnectorException("Error", "Failed parsing boolean value [" + value + "]");
            }
        }
        return result;
    }
}
