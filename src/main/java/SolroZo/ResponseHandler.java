package SolroZo;

/**
 * Checks an HTTP response: a status of 400 or more becomes the engine's error, with the message
 * found at the request's error paths.
 */
public class ResponseHandler {
	public void check(HttpRequest request, int status, String body) throws SugarException {
		if (status < 400)
			return;
		String message = null;
		try {
			JsonPathParser json = new JsonPathParser();
			json.setInputText(body);
			json.parse();
			for (String path : request.getErrorPaths())
				if (message == null && json.hasPath(path)) {
					json.setPath(path);
					message = json.getValue();
				}
			// error_message explains the error code, so it wins when both are there.
			if (json.hasPath("/json/error_message")) {
				json.setPath("/json/error_message");
				message = Strings.isNullOrEmpty(message) ? json.getValue() : message + ": " + json.getValue();
			}
		} catch (IllegalArgumentException e) {
			message = body;
		}
		throw new SugarException(String.valueOf(status), "HTTP " + status + ": " + Strings.defaultIfEmpty(message, body));
	}
}
