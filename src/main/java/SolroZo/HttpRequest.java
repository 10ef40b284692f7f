package SolroZo;

import java.util.Hashtable;
import java.util.LinkedHashMap;

/**
 * An HTTP request to the API: its url (the resource path), headers, authorization, content type
 * and the JSON paths where an error response holds its message.
 */
public class HttpRequest {
	private String resourcePath = "";
	private String contentType = "application/json";
	private String authScheme = "NONE";
	private String errorPath;
	private String maskedHeaders = "";
	private String maskedProperties = "";
	private Hashtable<String, String[]> options = new Hashtable<>();
	private final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

	public String getResourcePath() {
		return resourcePath;
	}

	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setAuthScheme(String authScheme) {
		this.authScheme = authScheme;
	}

	/** Sends the Authorization header with this value. */
	public void setAuthorization(String authorization) {
		authScheme = "AUTHORIZATION";
		headers.put("Authorization", authorization);
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public LinkedHashMap<String, String> getHeaders() {
		return headers;
	}

	/** Headers whose values logs must not show. */
	public void setMaskedHeaders(String maskedHeaders) {
		this.maskedHeaders = maskedHeaders;
	}

	/** Connection properties whose values logs must not show. */
	public void setMaskedProperties(String maskedProperties) {
		this.maskedProperties = maskedProperties;
	}

	public void setErrorPath(String errorPath) {
		this.errorPath = errorPath;
	}

	public void setOptions(Hashtable<String, String[]> options) {
		this.options = options;
	}

	/** The JSON paths of an error's message: the options' errormessagepath, else the error path. */
	public String[] getErrorPaths() {
		if (options.containsKey("errormessagepath"))
			return options.get("errormessagepath");
		return errorPath == null ? new String[0] : new String[] { errorPath };
	}

	/** The request as a log line, with masked headers left out. */
	public String describe(String method) {
		StringBuilder line = new StringBuilder(method + " " + resourcePath);
		headers.forEach((name, value) -> line.append("; ").append(name).append(": ")
				.append(Strings.contains(maskedHeaders, name, true) || Strings.contains(maskedProperties, name, true) ? "****" : value));
		return line.toString();
	}
}
