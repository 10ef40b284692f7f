/*
 * Turns a response body into a parsed JSON tree; a null or empty body is parsed as {}, and parse
 * failures become code 500.
 */
package SolroZo;

/** Parses a response body as JSON. */
public class JsonResponseParser {
	public JsonPathParser parse(String body) throws SugarException {
		JsonPathParser json = new JsonPathParser();
		json.setInputText(Strings.isNullOrEmpty(body) ? "{}" : body);
		json.setBuildDom(true);
		try {
			json.parse();
		} catch (IllegalArgumentException e) {
			throw new SugarException("500", e.getMessage());
		}
		return json;
	}
}
