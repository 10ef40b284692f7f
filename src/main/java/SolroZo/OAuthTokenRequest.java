/*
 * Collects the token request settings through setters; execute then posts a JSON body to tokenUrl
 * through the supplied httpRequest, which must be set first. The body holds each extra parameter,
 * client_id (default "sugar"), client_secret when it is non-empty, and refresh_token only when
 * grantMode is "refresh". The response handler copies the text values found under /json/ into
 * responseValues, and getAccessToken reads access_token from there. execute throws a code 500
 * SugarException when that token is missing or empty.
 */
package SolroZo;

import java.util.Hashtable;

/**
 * Asks the token url for an OAuth access token with the password grant or a refresh token, and
 * keeps the values of the answer.
 */
public class OAuthTokenRequest {
	private String version;
	private String contentType;
	private boolean useBasicAuth;
	private Hashtable<String, String> parameters = new Hashtable<>();
	private String tokenUrl;
	private HttpRequest httpRequest;
	private String grantMode;
	private String refreshToken;
	private String clientId;
	private String clientSecret;
	/**
	 * Filled by execute's response handler and never cleared, so values from an earlier execute
	 * remain.
	 */
	private final Hashtable<String, Object> responseValues = new Hashtable<>();

	public void setVersion(String version) {
		this.version = version;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setUseBasicAuth(boolean useBasicAuth) {
		this.useBasicAuth = useBasicAuth;
	}

	public void setParameters(Hashtable<String, String> parameters) {
		this.parameters = parameters;
	}

	public void setTokenUrl(String tokenUrl) {
		this.tokenUrl = tokenUrl;
	}

	public String getTokenUrl() {
		return tokenUrl;
	}

	public void setHttpRequest(HttpRequest httpRequest) {
		this.httpRequest = httpRequest;
	}

	/** "client" for the password grant, "refresh" for the refresh token grant. */
	public void setGrantMode(String grantMode) {
		this.grantMode = grantMode;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	public Hashtable<String, Object> getResponseValues() {
		return responseValues;
	}

	public String getAccessToken() {
		return (String) responseValues.get("access_token");
	}

	/** Posts the grant to the token url; the answer's values are kept as text. */
	public void execute() throws SugarException {
		JsonBuilder body = new JsonBuilder();
		parameters.forEach((name, value) -> body.putValue("/json/" + name, value, JsonType.STRING));
		body.putValue("/json/client_id", Strings.defaultIfEmpty(clientId, "sugar"), JsonType.STRING);
		if (!Strings.isNullOrEmpty(clientSecret))
			body.putValue("/json/client_secret", clientSecret, JsonType.STRING);
		if ("refresh".equals(grantMode))
			body.putValue("/json/refresh_token", Strings.defaultIfEmpty(refreshToken, ""), JsonType.STRING);
		httpRequest.setResourcePath(tokenUrl);
		httpRequest.setContentType(contentType);
		// The header carries clientId:clientSecret in Base64. An empty secret still adds it here,
		// although the body leaves that secret out.
		if (useBasicAuth && clientSecret != null)
			httpRequest.setAuthorization("Basic " + java.util.Base64.getEncoder()
					.encodeToString(Strings.toBytes(clientId + ":" + clientSecret)));
		RequestHandler handler = new RequestHandler(httpRequest, response -> response.find("/json/*").forEach(value -> {
			// Nodes whose text() is null are skipped. The key is the path after /json/, so
			// /json/expires_in is stored as expires_in.
			if (value.text() != null)
				responseValues.put(value.path.substring("/json/".length()), value.text());
		}));
		handler.setBody(body.toString());
		handler.post();
		if (Strings.isNullOrEmpty(getAccessToken()))
			throw new SugarException("500", "The OAuth " + version + " token answer holds no access_token.");
	}
}
