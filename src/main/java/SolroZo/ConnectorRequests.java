package SolroZo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Reusable helpers that eliminate request-pipeline ceremony across operations.
 */
public class ConnectorRequests {

	// ============================================================
	// String & comma-set helpers
	// ============================================================

	/**
	 * Splits a comma-delimited string into a lookup set keyed by each token.
	 *
	 * @param commaString
	 *            comma-delimited (possibly with spaces around commas) text.
	 * @return keys and values both equal to each token; never null.
	 */
	public static HashMap<String, String> toCommaSet(String commaString) {
		HashMap<String, String> tokens = new HashMap<String, String>();
		// Only one space on each side of a comma is removed. " a , b" gives tokens " a" and "b"
		// (the leading space stays), and "a  ,b" keeps "a ".
		String commaDelimited = commaString.replace(" ,", ",").replace(", ", ",");
		// split drops trailing empty tokens, so "a,b," gives {a,b}, but "a,,b" and "" each add an
		// empty-string key. A null argument throws NullPointerException.
		String[] parts = commaDelimited.split(",");
		for (String token : parts) {
			// Duplicate tokens collapse into one entry, since the map is keyed by the token.
			tokens.put(token, token);
		}
		return tokens;
	}

	/**
	 * Equivalent of {@link HashMap#containsKey(Object)} kept in one place.
	 *
	 * @param key
	 *            the key to look up.
	 * @param map
	 *            the map to search.
	 * @return true if key present.
	 */
	public static boolean containsKeyIn(String key, HashMap<String, String> map) {
		// Lookup is exact and case-sensitive, so it only matches tokens exactly as toCommaSet
		// stored them.
		return map.containsKey(key);
	}

	// ============================================================
	// ConnectionProperties-level helpers
	// ============================================================

	/**
	 * Returns true when the supplied id is not -1.
	 *
	 * @param propertyId
	 *            the id to check.
	 * @return true iff propertyId is valid.
	 */
	public static boolean isValidId(int propertyId) {
		// Only -1 marks an invalid id, so 0 and other negatives count as valid.
		return propertyId != -1;
	}

	// ============================================================
	// QueryRequest — list endpoint query assembly
	// ============================================================

	/**
	 * Appends SugarCRM "max_num" / "offset" paging parameters to a list
	 * url — emitting the correct '?' or '&' separator depending on whether
	 * the url already carries a query string.
	 *
	 * @param listUrl
	 *            the base module-list url.
	 * @param fetchNumber
	 *            page size (fetchNumber) used as max_num.
	 * @param offset
	 *            page offset.
	 * @return listUrl with "[?|&]max_num=..&offset=.." appended.
	 */
	public static String addPagingParams(String listUrl, int fetchNumber, int offset) {
		StringBuilder url = new StringBuilder(listUrl);
		// Example: ".../Accounts" with 100 and 200 gives ".../Accounts?max_num=100&offset=200". If
		// the url already has "?fields=id", the paging follows with "&".
		if (StringUtil.contains(listUrl, "?", true))
			url.append("&");
		else
			url.append("?");
		url.append("max_num=").append(fetchNumber);
		url.append("&offset=").append(offset);
		return url.toString();
	}

	/**
	 * Appends a single JSON key/value pair — wrapping the value in
	 * quotes when quoteValue is true, comma-separating following pairs,
	 * and mutating the buffer in place.
	 *
	 * @param jsonBuffer
	 *            the fluent JSON builder to extend.
	 * @param jsonName
	 *            JSON field name.
	 * @param fieldValue
	 *            raw value to embed.
	 * @param quoteValue
	 *            when true, wrap value in quotes for a JSON string.
	 * @return jsonBuffer (for chaining).
	 */
	static StringBuilder appendJsonField(StringBuilder jsonBuffer, String jsonName, String fieldValue,
			boolean quoteValue) {
		// A comma is added only when the buffer already holds text, so the first pair has none. No
		// braces are added, so the caller wraps the result in { }.
		if (jsonBuffer.length() > 0)
			jsonBuffer.append(",");
		// With an empty buffer, ("max_num","20",false) then ("name","x",true) yields
		// "max_num":20,"name":"x".
		String template = quoteValue ? "\"{0}\":\"{1}\"" : "\"{0}\":{1}";
		jsonBuffer.append(StringUtil.format(template, new String[] { jsonName, fieldValue }));
		return jsonBuffer;
	}

	/**
	 * Walks a filtering tree to pull out the value bound to targetFieldName.
	 * Supports both logical expressions (recurses both sides) and single field
	 * conditions using a string/literal value expression.
	 *
	 * @param filteringExpression
	 *            filtering/logical/field-condition node.
	 * @param targetFieldName
	 *            name of the field to extract.
	 * @return string value, or empty string when not found.
	 */
	public static String findFieldValue(FilterExpression filteringExpression, String targetFieldName) {
		if (filteringExpression instanceof LogicalFilterExpression) {
			LogicalFilterExpression logicalExpression = (LogicalFilterExpression) filteringExpression;
			String leftValue = findFieldValue(logicalExpression.getLeft(), targetFieldName);
			String rightValue = findFieldValue(logicalExpression.getRight(), targetFieldName);
			// Both sides are always searched and the left wins whenever it is non-empty. AND and
			// OR are not told apart, so in "A OR B" a value found under A is returned even if B
			// also binds the field.
			return StringUtil.isNullOrEmpty(leftValue) ? rightValue : leftValue;
		}
		if (filteringExpression instanceof FilterCondition) {
			FilterCondition conditionExpression = (FilterCondition) filteringExpression;
			// Only matches "field op value" with the field on the left. A reversed condition such
			// as 'x' = Name is not found, and the operator itself is never checked, so Name != 'x'
			// also yields "x".
			if (conditionExpression.getLeftOperand() instanceof FieldExpression
					&& ((conditionExpression.getRightOperand() instanceof StringValueExpression)
							|| (conditionExpression.getRightOperand() instanceof LiteralValueExpression))) {
				FieldReference fieldReference = (FieldReference) conditionExpression.getLeftOperand();
				if (StringUtil.equalsIgnoreCase(fieldReference.getName(), targetFieldName))
					return conditionExpression.getRightOperand().getValue().asString("");
			}
		}
		// Reached for null, for unsupported node types and for non-matching fields. An empty bound
		// value cannot be told apart from "not found".
		return "";
	}

	/**
	 * Resolves the module metadata and id field via the factory, then delegates to
	 * {@link #buildListQuery(ConnectionProperties, TableMetadata, QueryRequest, FieldMetadata)}.
	 *
	 * @param connectionProperties
	 *            connection properties.
	 * @param queryRequest
	 *            query to convert.
	 * @return populated SugarRestQueryBuilder.
	 * @throws SugarException
	 *             on validation or factory errors.
	 */
	public static SugarRestQueryBuilder buildListQuery(ConnectionProperties connectionProperties, QueryRequest queryRequest)
			throws SugarException {
		// connectionProperties must also be a ConnectionSource, otherwise this cast throws
		// ClassCastException.
		TableMetadata moduleMetadata = RestClientFactory.getModuleMetadata((ConnectionSource) connectionProperties,
				queryRequest.getTable().getName());
		FieldMetadata idField = RestClientFactory.getIdField(connectionProperties, queryRequest.getTable().getName(), true);
		return buildListQuery(connectionProperties, moduleMetadata, queryRequest, idField);
	}

	/**
	 * Explicit variant (kept for call sites that already resolved metadata).
	 * Just delegates to {@link #buildFullListQuery} with useFilterEndpoint /
	 * isModuleSearchSupported both forced to false.
	 */
	public static SugarRestQueryBuilder buildListQuery(ConnectionProperties connectionProperties,
			TableMetadata moduleMetadata, QueryRequest queryRequest, FieldMetadata idField) throws SugarException {
		return buildFullListQuery(connectionProperties, moduleMetadata, queryRequest, idField, false, false);
	}

	/**
	 * Full list-query assembler — fetches runtime flags from connection
	 * properties, configures a fresh SugarRestQueryBuilder, and builds it.
	 *
	 * @param connectionProperties
	 *            source for flags (IncludeDeleted, AggregateColumnMode,
	 *            supportenhancedsql).
	 * @param moduleMetadata
	 *            target module.
	 * @param queryRequest
	 *            the query to convert.
	 * @param primaryKey
	 *            resolved primary key field metadata.
	 * @param useFilterEndpoint
	 *            true when the filter endpoint is used.
	 * @param isModuleSearchSupported
	 *            true when module search is supported.
	 * @return populated SugarRestQueryBuilder.
	 * @throws SugarException
	 *             on url or build errors.
	 */
	public static SugarRestQueryBuilder buildFullListQuery(ConnectionProperties connectionProperties,
			TableMetadata moduleMetadata, QueryRequest queryRequest, FieldMetadata primaryKey, boolean useFilterEndpoint,
			boolean isModuleSearchSupported) throws SugarException {
		// IncludeDeleted defaults to false and supportenhancedsql to true. Aggregate mode is on
		// only when AggregateColumnMode equals ListAndRetrieve, ignoring case.
		boolean includeDeleted = StringUtil.toBoolean(connectionProperties.getProperty("IncludeDeleted"), false);
		boolean aggregateMode = StringUtil.equalsIgnoreCase(connectionProperties.getProperty("AggregateColumnMode"), "ListAndRetrieve");
		boolean enhancedSql = StringUtil.toBoolean(connectionProperties.getProperty("supportenhancedsql"), true);
		SugarRestQueryBuilder queryBuilder = new SugarRestQueryBuilder(queryRequest.getTable(), moduleMetadata);
		queryBuilder.setPrimaryKey(primaryKey);
		queryBuilder.setModuleSearchSupported(isModuleSearchSupported);
		// The primary key's other:EnglishName is passed as the operation key, so a name of "audit"
		// or "DropDownValues" forces that api version into the base url. primaryKey must not be
		// null.
		queryBuilder.setBaseUrl(buildRestUrl(connectionProperties, primaryKey.getAttribute("other:EnglishName")));
		queryBuilder.setEnhancedSql(enhancedSql);
		queryBuilder.setIncludeDeleted(includeDeleted);
		queryBuilder.setAggregateMode(aggregateMode);
		queryBuilder.setOptions(queryRequest.getOptions());
		queryBuilder.setUseFilterEndpoint(useFilterEndpoint);
		// A RelationType in the WHERE must be known before the field list is built, and the
		// related records come only when the fields are sent.
		if (useFilterEndpoint) {
			queryBuilder.buildWhereClause(queryRequest.getWhere(), new JsonBuilder(), true);
			queryBuilder.setIncludeFields(!StringUtil.isNullOrEmpty(queryBuilder.getRelationType()));
		}
		// Every setting above is applied before prepare() and build() run, so new options must be
		// set ahead of these two calls.
		queryBuilder.prepare();
		queryBuilder.build();
		return queryBuilder;
	}

	
	// ============================================================
	// ConnectionProperties-level helpers
	// ============================================================

	/**
	 * Returns the value of a named configuration setting — falls back to the
	 * connection properties when the request context does not carry the setting.
	 */
	public static String resolveSetting(String settingName, RequestContext requestContext,
			ConnectionProperties connectionProperties) throws SugarException {
		// A setting on the request context wins unless it is null or empty. The result can still
		// be null when neither side has a value.
		if (StringUtil.isNullOrEmpty(requestContext.getSetting(settingName)))
			return connectionProperties.getProperty(settingName);
		return requestContext.getSetting(settingName);
	}

	/**
	 * Decides the SugarCRM api version to append to the baseUrl based on
	 * operationKey and the apiversion connection-property string:
	 *
	 * <ul>
	 * <li>"DropDownValues" → v10.</li>
	 * <li>"audit" → v11_17.</li>
	 * <li>otherwise lowercase(apiversion-or-v11_17).</li>
	 * </ul>
	 *
	 * @param connectionProperties
	 *            provides the "apiversion" connection-property.
	 * @param operationKey
	 *            the current operation name (may be empty).
	 * @return lowercase version string, e.g. "v11_17".
	 */
	protected static String resolveApiVersion(ConnectionProperties connectionProperties, String operationKey) {
		// Both fixed versions ignore the apiversion property, and the operation key is matched
		// ignoring case.
		if (StringUtil.equalsIgnoreCase(operationKey, "DropDownValues"))
			return "v10";
		if (StringUtil.equalsIgnoreCase(operationKey, "audit"))
			return "v11_17";
		// A configured value such as "V11_5" is lowercased to "v11_5". An empty one falls back to
		// v11_17.
		return StringUtil.defaultIfEmpty(connectionProperties.getProperty("apiversion"), "v11_17").toLowerCase();
	}

	// ============================================================
	// RequestHandler & request construction
	// ============================================================

	/**
	 * Wraps an HttpRequest in a RequestHandler whose response parser is a JsonResponseParser.
	 */
	public static RequestHandler newRequestHandler(HttpRequest httpRequest, ResponseListener responseListener)
			throws SugarException {
		RequestHandler requestHandler = new RequestHandler(httpRequest, responseListener);
		// Every handler built here parses responses as JSON.
		requestHandler.setResponseParser(new JsonResponseParser());
		return requestHandler;
	}

	/**
	 * Convenience overload that composes newRequest(...) and newRequestHandler(...).
	 */
	public static RequestHandler newRequestHandler(RequestContext requestContext, String requestPath,
			ResponseListener responseListener) throws SugarException {
		return newRequestHandler(newRequest(requestPath, requestContext), responseListener);
	}

	/**
	 * Builds a handler and executes it immediately.
	 */
	public static void executeRequest(RequestContext requestContext, String requestPath, ResponseListener responseListener)
			throws SugarException {
		newRequestHandler(requestContext, requestPath, responseListener).execute();
	}

	/**
	 * Builds a handler with the given HTTP method and body and sends it.
	 */
	public static void executeRequest(RequestContext requestContext, String httpMethod, String requestPath, String body,
			ResponseListener responseListener) throws SugarException {
		RequestHandler requestHandler = newRequestHandler(requestContext, requestPath, responseListener);
		// The body is set before applyMethod, because that call sends the request.
		requestHandler.setBody(body);
		applyMethod(requestHandler, httpMethod);
	}

	/**
	 * Dispatches the supplied method name to the matching RequestHandler convenience HTTP method
	 * (POST, PUT, DELETE, otherwise GET).
	 */
	public static void applyMethod(RequestHandler requestHandler, String httpMethod) throws SugarException {
		// Anything other than POST, PUT or DELETE, including null, is sent as GET.
		if (StringUtil.equalsIgnoreCase(httpMethod, "POST"))
			requestHandler.post();
		else if (StringUtil.equalsIgnoreCase(httpMethod, "PUT"))
			requestHandler.put();
		else if (StringUtil.equalsIgnoreCase(httpMethod, "DELETE"))
			requestHandler.delete();
		else
			requestHandler.get();
	}

	/**
	 * Composes a full SugarCRM api url: the rest url followed by relativePath.
	 * @param connectionProperties source of the url and api version.
	 * @param relativePath
	 * @return rest url + relativePath.
	 */
	public static String buildUrl(ConnectionProperties connectionProperties, String relativePath)
			throws SugarException {
		// relativePath should start with "/", because the rest url ends with the version and has no
		// trailing slash. "/Accounts" gives ".../rest/v11_17/Accounts".
		return buildRestUrl(connectionProperties) + relativePath;
	}

	public static String buildRestUrl(ConnectionProperties connectionProperties)
			throws SugarException {
		// An empty operation key means the version always comes from apiversion, or v11_17 when
		// that is empty.
		return buildRestUrl(connectionProperties, "");
	}

	/**
	 * Composes the REST base url: {url}/rest/{version}. Strips a
	 * trailing '/' or everything from 'index.php' on so the user-supplied url form is tolerated.
	 *
	 * @param connectionProperties
	 *            source of the "url" and "apiversion" connection-properties.
	 * @param operationKey
	 *            current operation — affects version selection via resolveApiVersion.
	 * @return rest url ready to prepend to a relative endpoint.
	 * @throws SugarException
	 *             when URL connection property is empty.
	 */
	public static String buildRestUrl(ConnectionProperties connectionProperties, String operationKey)
			throws SugarException {
		if (!StringUtil.isNullOrEmpty(connectionProperties.getProperty("url"))) {
			String baseUrl = connectionProperties.getProperty("url");
			// index.php is cut first, then one trailing slash, so ".../index.php" ends like "...".
			// index.php at position 0 is not stripped because the check is > 0.
			if (baseUrl.indexOf("index.php") > 0)
				baseUrl = baseUrl.substring(0, baseUrl.indexOf("index.php"));
			if (baseUrl.endsWith("/"))
				baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
			return baseUrl + "/rest/" + resolveApiVersion(connectionProperties, operationKey);
		}
		// An empty or null url always fails here with code 500.
		throw SugarErrorFactory.create("500", StringUtil.format("{0} connection property is required.", new String[] { "URL" }),
				new Object[0]);
	}

	// ============================================================
	// Request factory & authentication header application
	// ============================================================

	/**
	 * Factory for the standard SugarCRM HttpRequest — applies the masked
	 * header / property lists, the error path and the OAuth token headers.
	 *
	 * @param requestPath
	 *            endpoint path.
	 * @param requestContext
	 *            source of the connection and UseBearerTokenAuthentication.
	 * @return configured HttpRequest ready to hand to a RequestHandler.
	 * @throws SugarException
	 *             when OAuthAccessToken is empty or RestClientFactory fails.
	 */
	public static HttpRequest newRequest(String requestPath, RequestContext requestContext) throws SugarException {
		return newRequest(requestPath, true, requestContext);
	}

	/**
	 * Overload that optionally skips the OAuth header (used for oauth token exchanges themselves).
	 *
	 * @param requestPath
	 *            endpoint path.
	 * @param addAuthHeader
	 *            when true, apply OAuth token header; when false, send unauthenticated.
	 * @param requestContext
	 *            source of connection + per-request OAuth state.
	 * @return configured HttpRequest.
	 * @throws SugarException
	 *             on factory or oauth header failures.
	 */
	public static HttpRequest newRequest(String requestPath, boolean addAuthHeader,
			RequestContext requestContext) throws SugarException {
		// The connection must be stored under "connection" in the request context. Headers and the
		// resource path are set on the request before it is returned.
		ConnectionProperties connectionProperties = (ConnectionProperties) requestContext.getObject("connection");
		HttpRequest httpRequest = RestClientFactory.createHttpRequest(connectionProperties);
		httpRequest.setMaskedHeaders("oauth-token,download_token,download_token_base,PHPSESSID");
		httpRequest.setErrorPath("/json/error");
		httpRequest.setMaskedProperties(
				"OAuthAccessToken,OAuthClientSecret,OAuthEncryptKey,OAuthRefreshToken,OAuthVerifier,OEMKey,PLI,FirewallPassword,OdaPassword,Password,ProxyPassword,PWD");
		if (addAuthHeader)
			applyAuthHeaders(httpRequest, connectionProperties, requestContext);
		else
			httpRequest.setAuthScheme("NONE");
		httpRequest.setContentType("application/json");
		httpRequest.setResourcePath(requestPath);
		return httpRequest;
	}

	// ============================================================
	// OAuth token lifecycle
	// ============================================================

	/**
	 * Returns the oauth token url derived from connection properties: the rest url, which
	 * tolerates the same url forms, and /oauth2/token.
	 *
	 * @param connectionProperties
	 *            source of the "URL" and "apiversion" connection-properties.
	 * @return full token url.
	 */
	public static String buildOAuthTokenUrl(ConnectionProperties connectionProperties) throws SugarException {
		return buildRestUrl(connectionProperties) + "/oauth2/token";
	}

	/**
	 * Builds the OAuthTokenRequest for either login or refresh-token, depending on the operationName.
	 * Validates User/Password connection properties up front.
	 *
	 * Builds:
	 * - username / password user entries (omitted on refresh)
	 * - platform (platform connection property, default "base")
	 * - oauthclientid / oauthclientsecret credentials
	 * - grant_type=password or grant_type=refresh_token body entry
	 *
	 * @param requestContext
	 *            carries operationname and connection.
	 * @param connectionProperties
	 *            source of User / Password / clientid / clientsecret / platform / apiversion / URL.
	 * @return fully-configured OAuthTokenRequest.
	 * @throws SugarException
	 *             500 when required properties are missing or clientSecret is set but clientId empty.
	 */
	public static OAuthTokenRequest buildOAuthTokenRequest(RequestContext requestContext,
			ConnectionProperties connectionProperties) throws SugarException {
		String currentOperation = StringUtil.defaultIfEmpty(requestContext.getSetting("operationname"), "");
		String oauthClientId = StringUtil.defaultIfEmpty(connectionProperties.getProperty("oauthclientid"), "sugar");
		String oauthClientSecret = connectionProperties.getProperty("oauthclientsecret");
		String username = connectionProperties.getProperty("User");
		String password = connectionProperties.getProperty("Password");
		// User and Password are checked for every operation, including refreshoauthaccesstoken,
		// even though the refresh branch below never sends them.
		if (StringUtil.isNullOrEmpty(username) || StringUtil.isNullOrEmpty(password))
			throw SugarErrorFactory.create("500",
					"These 3 properties are required in order to connect to SugarCRM: User, Password, URL.",
					new Object[0]);
		if (!StringUtil.isNullOrEmpty(oauthClientSecret) && StringUtil.isNullOrEmpty(oauthClientId))
			throw SugarErrorFactory.create("500",
					"Cannot have an empty ClientId property while ClientSecret is specified.", new Object[0]);
		Hashtable<String, String> requestData = new Hashtable<String, String>();
		// For a refresh, username and password are left out of the request body and grant_type
		// becomes refresh_token further down.
		if (!StringUtil.equalsIgnoreCase(currentOperation, "refreshoauthaccesstoken")) {
			requestData.put("username", username);
			requestData.put("password", password);
		}
		requestData.put("platform", StringUtil.defaultIfEmpty(connectionProperties.getProperty("platform"), "base"));
		if (!StringUtil.isNullOrEmpty(oauthClientSecret))
			requestData.put("client_secret", oauthClientSecret);
		OAuthTokenRequest oAuthTokenRequest = new OAuthTokenRequest();
		oAuthTokenRequest.setVersion("2.0");
		oAuthTokenRequest.setContentType("application/json");
		oAuthTokenRequest.setUseBasicAuth(false);
		oAuthTokenRequest.setParameters(requestData);
		oAuthTokenRequest.setTokenUrl(buildOAuthTokenUrl(connectionProperties));
		// Passes false because this request obtains the token: applyAuthHeaders would throw while
		// OAuthAccessToken is still empty, so the token exchange goes out with auth scheme NONE.
		HttpRequest httpRequest = newRequest("", false, requestContext);
		httpRequest.setOptions(errorPathOptions());
		oAuthTokenRequest.setHttpRequest(httpRequest);
		if (StringUtil.equalsIgnoreCase(currentOperation, "refreshoauthaccesstoken")) {
			oAuthTokenRequest.setGrantMode("refresh");
			requestData.put("grant_type", "refresh_token");
			// The refresh token comes from the request context setting first, falling back to the
			// oauthrefreshtoken connection property when that setting is null or empty.
			oAuthTokenRequest.setRefreshToken(resolveSetting("oauthrefreshtoken", requestContext, connectionProperties));
		} else {
			// Only the password grant sets client id and secret on the token request. A refresh
			// still sends client_secret through requestData when one is configured.
			oAuthTokenRequest.setClientId(oauthClientId);
			oAuthTokenRequest.setClientSecret(oauthClientSecret);
			requestData.put("grant_type", "password");
			oAuthTokenRequest.setGrantMode("client");
		}
		return oAuthTokenRequest;
	}

	/**
	 * Stores the newly-issued oauth access/refresh tokens, the token url and the expiry
	 * as request-context settings; keeps the previous refresh token when none was returned.
	 *
	 * @param requestContext
	 *            receives the settings.
	 * @param oAuthTokenRequest
	 *            source of the access token / refresh token / token url / expires-in.
	 * @throws SugarException
	 *             on storage failure.
	 */
	public static void storeOAuthTokens(RequestContext requestContext, OAuthTokenRequest oAuthTokenRequest)
			throws SugarException {
		// Clears everything cached in storage before the new tokens are written, so nothing kept
		// under the previous token is reused.
		requestContext.getStorage().clear("*");
		requestContext.setSetting("OAuthAccessToken", oAuthTokenRequest.getAccessToken());
		String refreshToken = (String) oAuthTokenRequest.getResponseValues().get("refresh_token");
		// Some refresh responses carry no refresh_token. Keeping the previous one stops the next
		// refresh from being sent with an empty token.
		if (StringUtil.isNullOrEmpty(refreshToken))
			refreshToken = requestContext.getSetting("OAuthRefreshToken");
		requestContext.setSetting("OAuthRefreshToken", refreshToken);
		requestContext.setSetting("OAuthAccessTokenUrl", oAuthTokenRequest.getTokenUrl());
		requestContext.setSetting("ExpiresIn", (String) oAuthTokenRequest.getResponseValues().get("expires_in"));
		// Settings set above are only persisted by this call, so it must stay last.
		requestContext.saveSettings();
	}

	/**
	 * Adds the Bearer authorization header (or the oauth-token header) to the
	 * supplied request according to UseBearerTokenAuthentication flag.
	 */
	public static void applyAuthHeaders(HttpRequest httpRequest, ConnectionProperties connectionProperties, RequestContext requestContext)
			throws SugarException {
		// The token is read from the connection properties, not from the settings that
		// storeOAuthTokens writes to the request context.
		String token = connectionProperties.getProperty("OAuthAccessToken");
		if (StringUtil.isNullOrEmpty(token))
			throw SugarErrorFactory.create("",
					"You must provide the OAuth credentials to connect. Refer to the help documentation to preform the OAuth authentication.",
					new Object[0]);

		// The Bearer Authorization header is used only when UseBearerTokenAuthentication is true.
		// A missing or unparsable setting falls back to the oauth-token header.
		if (StringUtil.toBoolean(requestContext.getSetting("UseBearerTokenAuthentication"),false)) {
			httpRequest.setAuthorization("Bearer " + token);
		}
		else {
			httpRequest.setAuthScheme("none");
			httpRequest.addHeader("oauth-token", token);
		}

	}

	// ============================================================
	// Language & app-strings loading
	// ============================================================

	/**
	 * Resolves the DisplayLanguage connection-property value to the SugarCRM language
	 * code. Fails fast when the label is unknown.
	 *
	 * @param connectionProperties
	 *            source of the DisplayLanguage connection-property.
	 * @return language code.
	 * @throws SugarException
	 *             when the language label has no mapping.
	 */
	public static String resolveLanguage(ConnectionProperties connectionProperties)
			throws SugarException {
		// Defaults to "english us". The label is lowercased before lookup, so its case does not
		// matter, while the error message shows the label as configured.
		String displayLanguage = StringUtil.defaultIfEmpty(connectionProperties.getProperty("DisplayLanguage"), "english us");
		String languageCode = LanguageCodeResolver.resolve(displayLanguage.toLowerCase());
		if (StringUtil.isNullOrEmpty(languageCode))
			throw SugarErrorFactory.create("500",
					StringUtil.format("The language you have configured \"{0}\" is incorrect.", new String[] { displayLanguage }),
					new Object[0]);
		return languageCode;
	}

	/**
	 * Fetches the AppStrings table for the connection's language.
	 *
	 * @param connectionProperties
	 *            source of the DisplayLanguage connection-property.
	 * @param languageOptions
	 *            language options passed to the loader.
	 * @return the resulting hashtable.
	 * @throws SugarException
	 *             when the language is unknown or loading fails.
	 */
	public static Hashtable<String, String> loadAppStrings(ConnectionProperties connectionProperties,
			LanguageOptions languageOptions) throws SugarException {
		// The language is resolved before the loader is built, so an unknown DisplayLanguage fails
		// before anything is loaded.
		AppStringsLoader appStringsLoader = new AppStringsLoader(resolveLanguage(connectionProperties));
		appStringsLoader.load(connectionProperties, languageOptions);
		return appStringsLoader.getStrings();
	}

	/**
	 * Fetches the AppListStrings table for the connection's language.
	 *
	 * @param connectionProperties
	 *            source of the DisplayLanguage connection-property.
	 * @param languageOptions
	 *            language options passed to the loader.
	 * @return the resulting hashtable.
	 * @throws SugarException
	 *             when the language is unknown or loading fails.
	 */
	public static Hashtable<String, String> loadAppListStrings(ConnectionProperties connectionProperties, LanguageOptions languageOptions)
			throws SugarException {
		AppListStringsLoader appListStringsLoader = new AppListStringsLoader(resolveLanguage(connectionProperties));
		appListStringsLoader.load(connectionProperties, languageOptions);
		return appListStringsLoader.getStrings();
	}

	/**
	 * Reads the UseDisplayNames connection-property.
	 *
	 * @param connectionProperties
	 *            source of the UseDisplayNames connection-property (may be null).
	 * @return true when display names should be used; false when properties are null.
	 * @throws SugarException
	 *             on property read errors.
	 */
	protected static boolean useDisplayNames(ConnectionProperties connectionProperties) throws SugarException {
		// A null properties object means display names are off, not an error.
		if (connectionProperties == null)
			return false;
		return StringUtil.toBoolean(connectionProperties.getProperty("UseDisplayNames"), false);
	}

	
	// ============================================================
	// Relation detection
	// ============================================================

	/**
	 * Detects whether metadata describes a relation table — read from the other:IsRelationTable flag.
	 *
	 * @param fieldMetadata
	 *            metadata being inspected.
	 * @return true when the flag is set; false otherwise or when absent.
	 * @throws SugarException
	 *             on metadata read errors.
	 */
	public static boolean isRelationTable(FieldMetadata fieldMetadata) throws SugarException {
		return StringUtil.toBoolean(fieldMetadata.getAttribute("other:IsRelationTable"), false);
	}

	/**
	 * Returns true when fieldName is one of the implicit relation fields ("RelationType" or "RelatedId").
	 */
	public static boolean isRelationField(String fieldName) {
		// Matches the column names created by newRelationTypeBuilder and newRelatedIdBuilder,
		// ignoring case.
		return StringUtil.equalsIgnoreCase(fieldName, "RelationType") || StringUtil.equalsIgnoreCase(fieldName, "RelatedId");
	}

	// ============================================================
	// Query and filter builders
	// ============================================================

	/**
	 * Convenience constructor for FieldQuery with one selected field.
	 *
	 * @param requestContext
	 *            context for the query execution.
	 * @param selectedFieldName
	 *            the column to project.
	 * @param filter
	 *            filter to apply (may be null).
	 * @return configured FieldQuery.
	 * @throws SugarException
	 *             on query construction failure.
	 */
	public static FieldQuery newFieldQuery(RequestContext requestContext, String selectedFieldName,
			FieldFilter filter) throws SugarException {
		ArrayList<String> selectedFieldNames = new ArrayList<String>();
		selectedFieldNames.add(selectedFieldName);
		return newFieldQuery(requestContext, selectedFieldNames, filter);
	}

	/**
	 * Full FieldQuery constructor — explicit field list and optional filter, limited to a single page.
	 * Left here to keep call sites free of FieldQuery boilerplate.
	 *
	 * @param requestContext
	 *            context for the query execution.
	 * @param selectedFieldNames
	 *            projected column names.
	 * @param filter
	 *            filter to apply (may be null).
	 * @return configured FieldQuery.
	 * @throws SugarException
	 *             on query construction failure.
	 */
	public static FieldQuery newFieldQuery(RequestContext requestContext, ArrayList<String> selectedFieldNames,
			FieldFilter filter) throws SugarException {
		FieldQuery fieldQuery = new FieldQuery(requestContext);
		// Paging is off and a single page is requested, so only the first page of results is
		// returned.
		fieldQuery.setUsePaging(false);
		fieldQuery.setPageCount(1);
		fieldQuery.setFieldNames(selectedFieldNames);
		// A null filter leaves the query unfiltered.
		if (filter != null)
			fieldQuery.setFilter(filter);
		return fieldQuery;
	}

	// ============================================================
	// HTTP request error-path option
	// ============================================================

	/**
	 * Builds the request options telling the parser which JSON paths hold error messages.
	 */
	public static Hashtable<String, String[]> errorPathOptions() {
		// A new table is built on each call, so a caller may change it without affecting other
		// requests.
		Hashtable<String, String[]> requestOptions = new Hashtable<String, String[]>();
		requestOptions.put("errormessagepath", new String[] { "/json/error", "/json/error_message" });
		return requestOptions;
	}

	
	// ============================================================
	// Misc formatting & casing
	// ============================================================

	/**
	 * Looks up the lowercased key in a language table, returning the key itself when
	 * the table is null or has no value for it.
	 *
	 * @param languageStrings
	 *            app-string / app-list hashtable (may be null).
	 * @param key
	 *            raw key.
	 * @return localized display string or the key.
	 */
	public static String lookupOrDefault(Hashtable<String, String> languageStrings, String key) {
		if (languageStrings == null)
			return key;
		// The lookup key is lowercased, but the key is returned unchanged as given. A missing or
		// empty entry falls back to the key, and a null key throws NullPointerException.
		return StringUtil.defaultIfEmpty(languageStrings.get(key.toLowerCase()), key);
	}

	/**
	 * Upper-cases the first letter and every letter following an underscore, eg. "accounts_phones" → "Accounts_Phones".
	 *
	 * @param snakeCasedString source text; must not be null.
	 * @return Title-cased copy; same length as input.
	 */
	public static String toTitleCase(String snakeCasedString) {
		char[] titleCasedChars = snakeCasedString.toCharArray();
		char currentChar;
		// Starting with '_' makes the first character count as following an underscore, so
		// "accounts" becomes "Accounts".
		char previousChar = '_';

		for (int i = 0; i < titleCasedChars.length; i++) {
			currentChar = titleCasedChars[i];
			// Only ASCII a-z are changed, and subtracting 32 gives the matching capital. Digits
			// and other characters pass through, and "a__b" becomes "A__B".
			if (currentChar >= 'a' && currentChar <= 'z' && previousChar == '_')
				currentChar -= 32;

			titleCasedChars[i] = currentChar;
			// The previous character is taken after any change, which never affects the underscore
			// test.
			previousChar = currentChar;
		}

		return new String(titleCasedChars);
	}

	/**
	 * Field definition for the "Audit" table's "Module" column.
	 *
	 * @return FieldDefinition for the "Module" column.
	 */
	public static FieldDefinition auditFieldDefinition() {
		FieldDefinitionBuilder fieldDefinitionBuilder = new FieldDefinitionBuilder();
		fieldDefinitionBuilder.setDataType(Types.VARCHAR);
		fieldDefinitionBuilder.setTableName("Audit");
		fieldDefinitionBuilder.setColumnName("Module");
		fieldDefinitionBuilder.setDisplayName("module");
		fieldDefinitionBuilder.setNativeName("module");
		fieldDefinitionBuilder.setSourceName("module");
		fieldDefinitionBuilder.setNullable(false);
		fieldDefinitionBuilder.setLength(1000L);
		fieldDefinitionBuilder.setSearchable(true);
		fieldDefinitionBuilder.setDescription("");
		fieldDefinitionBuilder.setDefaultValue("");
		fieldDefinitionBuilder.setWriteOnly(false);
		// The Module column is hidden and not nullable, unlike the generic definitions built
		// below.
		fieldDefinitionBuilder.setHidden(true);
		fieldDefinitionBuilder.setAutoIncrement(false);
		fieldDefinitionBuilder.setTypeName(FieldTypeResolver.getTypeName(Types.VARCHAR));
		return fieldDefinitionBuilder.build().getDefinition();
	}

	/**
	 * Builder preset for the implicit RelationType field of a relation table.
	 * Only equality is supported as an operator.
	 */
	public static FieldDefinitionBuilder newRelationTypeBuilder(String tableName) {
		FieldDefinitionBuilder fieldDefinitionBuilder = new FieldDefinitionBuilder();
		fieldDefinitionBuilder.setDataType(Types.VARCHAR);
		fieldDefinitionBuilder.setTableName(tableName);
		fieldDefinitionBuilder.setColumnName("RelationType");
		fieldDefinitionBuilder.setVirtual(true);
		fieldDefinitionBuilder.setDisplayName("RelationType");
		fieldDefinitionBuilder.setNativeName("RelationType");
		fieldDefinitionBuilder.setSourceName("RelationType");
		fieldDefinitionBuilder.setNullable(true);
		fieldDefinitionBuilder.setLength(1000L);
		fieldDefinitionBuilder.setSearchable(true);
		fieldDefinitionBuilder.setDescription("");
		fieldDefinitionBuilder.setDefaultValue("");
		fieldDefinitionBuilder.setWriteOnly(false);
		// other:mirror is set only on RelationType. RelatedId below does not carry it.
		fieldDefinitionBuilder.setProperty("other:mirror", "true");
		// only "=" operator is supported
		fieldDefinitionBuilder.setProperty("other:supportedoperators", "=");
		fieldDefinitionBuilder.setProperty("other:origincolumnname", "RelationType");
		fieldDefinitionBuilder.setProperty("other:moduleName", tableName);
		fieldDefinitionBuilder.setAutoIncrement(false);
		fieldDefinitionBuilder.setTypeName(FieldTypeResolver.getTypeName(Types.VARCHAR));

		// Returns the builder unbuilt, so callers can adjust it before calling build().
		return fieldDefinitionBuilder;
	}

	/**
	 * Builder preset for the implicit RelatedId field of a relation table.
	 * Operators expose equality plus IN.
	 */
	public static FieldDefinitionBuilder newRelatedIdBuilder(String tableName) {
		FieldDefinitionBuilder fieldDefinitionBuilder = new FieldDefinitionBuilder();
		fieldDefinitionBuilder.setDataType(Types.VARCHAR);
		fieldDefinitionBuilder.setTableName(tableName);
		fieldDefinitionBuilder.setVirtual(true);
		fieldDefinitionBuilder.setColumnName("RelatedId");
		fieldDefinitionBuilder.setDisplayName("RelatedId");
		fieldDefinitionBuilder.setNativeName("RelatedId");
		fieldDefinitionBuilder.setSourceName("RelatedId");
		fieldDefinitionBuilder.setNullable(true);
		fieldDefinitionBuilder.setLength(1000L);
		fieldDefinitionBuilder.setSearchable(true);
		fieldDefinitionBuilder.setDescription("");
		fieldDefinitionBuilder.setDefaultValue("");
		fieldDefinitionBuilder.setWriteOnly(false);
		fieldDefinitionBuilder.setProperty("other:supportedoperators", "=,IN");
		fieldDefinitionBuilder.setProperty("other:origincolumnname", "RelatedId");
		fieldDefinitionBuilder.setProperty("other:moduleName", tableName);
		fieldDefinitionBuilder.setAutoIncrement(false);
		fieldDefinitionBuilder.setTypeName(FieldTypeResolver.getTypeName(Types.VARCHAR));

		return fieldDefinitionBuilder;
	}

	/**
	 * Generic FieldDefinition builder — computes length via resolveLength and sets the
	 * report id when one is given.
	 *
	 * @param tableName
	 *            table name.
	 * @param columnName
	 *            column name.
	 * @param type
	 *            SQL type code.
	 * @param length
	 *            length hint (overridden for date / timestamp types).
	 * @param isWriteOnly
	 *            true to mark the result write-only.
	 * @param reportId
	 *            report id (may be empty).
	 * @return FieldDefinition.
	 */
	public static FieldDefinition newFieldDefinition(String tableName, String columnName, int type, int length, boolean isWriteOnly, String reportId) {
		FieldDefinitionBuilder fieldDefinitionBuilder = new FieldDefinitionBuilder();
		fieldDefinitionBuilder.setDataType(type);
		fieldDefinitionBuilder.setTableName(tableName);
		// The column name is used as column, display, native and source name alike.
		fieldDefinitionBuilder.setColumnName(columnName);
		fieldDefinitionBuilder.setDisplayName(columnName);
		fieldDefinitionBuilder.setNativeName(columnName);
		fieldDefinitionBuilder.setSourceName(columnName);
		fieldDefinitionBuilder.setNullable(true);
		fieldDefinitionBuilder.setLength(resolveLength(type, length));
		fieldDefinitionBuilder.setSearchable(true);
		fieldDefinitionBuilder.setDescription("");
		fieldDefinitionBuilder.setDefaultValue("");
		fieldDefinitionBuilder.setWriteOnly(isWriteOnly);
		fieldDefinitionBuilder.setAutoIncrement(false);
		fieldDefinitionBuilder.setTypeName(FieldTypeResolver.getTypeName(type));
		// A report id is recorded only when non-empty. Otherwise the definition has none.
		if (!StringUtil.isNullOrEmpty(reportId)) {
			fieldDefinitionBuilder.setHasReportId(true);
			fieldDefinitionBuilder.setReportId(reportId);
		}
		return fieldDefinitionBuilder.build().getDefinition();
	}

	/**
	 * Date (91) and timestamp (93) types report -1; all others keep the given length.
	 */
	public static int resolveLength(int type, int length) {
		// Example: (93, 255) gives -1, while any type other than 91 or 93 keeps 255.
		return (type == Types.DATE || type == Types.TIMESTAMP) ? -1 : length;
	}

	/**
	 * Returns true when the metadata carries a non-empty ReportId.
	 *
	 * @param fieldMetadata
	 *            metadata to inspect.
	 * @return true when ReportId is set.
	 */
	public static boolean hasReportId(FieldMetadata fieldMetadata) {
		// A null or empty ReportId attribute counts as absent.
		return !StringUtil.isNullOrEmpty(fieldMetadata.getAttribute("ReportId"));
	}

	// ============================================================
	// Readers, fetch tasks and labels
	// ============================================================

	/**
	 * The JSON reader of a query's answer: a dropdown is one record (the whole answer), the
	 * relationships are the entries of "relationships", anything else the "records" list.
	 */
	public static JsonResponse openResponse(RequestContext requestContext, String queryType, FieldFilter filter) {
		JsonResponse response = new JsonResponse(requestContext, queryType, filter);
		ArrayList<String> recordPaths = new ArrayList<String>();
		if (StringUtil.equalsIgnoreCase(queryType, "dropdownvalues"))
			recordPaths.add("/json");
		else if (StringUtil.equalsIgnoreCase(queryType, "relationships"))
			recordPaths.add("/json/relationships/");
		else
			recordPaths.add("/json/records/");
		response.setRecordPaths(recordPaths);
		return response;
	}

	/** A fetch task that hands every entry at the repeat path to the filter. */
	public static FetchTask createFetchTask(RequestContext requestContext, String repeatPath, FieldFilter filter) {
		FetchTask task = new FetchTask(requestContext);
		task.setRepeatPath(repeatPath);
		task.setFilter(filter);
		return task;
	}

	/** Relationships are registered only when IncludeRelationships is true. */
	public static boolean includeRelationships(ConnectionProperties connectionProperties) {
		return StringUtil.toBoolean(connectionProperties.getProperty("IncludeRelationships"), false);
	}

	/** A report's records are read from its own url, not through the filter endpoint. */
	public static boolean isReport(FieldDescriptor tableDescriptor) {
		return hasReportId(tableDescriptor);
	}

	/** The label key of a module's linked records. */
	public static String linkedModuleKey(String moduleName) {
		return "LBL_" + moduleName.toUpperCase() + "_SUBPANEL_TITLE";
	}

	/** The label key of a module's own name. */
	public static String relatedModuleKey(String moduleName) {
		return "LBL_MODULE_NAME";
	}

	/**
	 * For each module, JSON of its fields' display labels in the DisplayLanguage ({"name": "Name:",
	 * ...}), read from the module metadata's vname keys and the language's mod_strings.
	 */
	public static Hashtable<String, String> loadFieldLabels(ConnectionProperties connectionProperties,
			RequestContext requestContext) throws SugarException {
		AppStringsLoader labels = new AppStringsLoader(resolveLanguage(connectionProperties), "mod_strings");
		labels.load(connectionProperties, new LanguageOptions(requestContext));
		Hashtable<String, JsonBuilder> modules = new Hashtable<String, JsonBuilder>();
		executeRequest(requestContext, buildUrl(connectionProperties, "/metadata?type_filter=modules"), response -> {
			for (JsonPathParser.Node field : response.find("/json/modules/*/fields/*")) {
				String[] path = field.path.split("/");
				String label = labels.getStrings().get((path[3] + "." + field.value.path("vname").asText()).toLowerCase());
				if (label != null)
					modules.computeIfAbsent(path[3], m -> new JsonBuilder()).putValue("/json/" + path[5], label, JsonType.STRING);
			}
		});
		Hashtable<String, String> values = new Hashtable<String, String>();
		modules.forEach((module, json) -> values.put(module, json.toString()));
		return values;
	}

}
