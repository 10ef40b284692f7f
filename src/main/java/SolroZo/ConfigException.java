package SolroZo;

/** A script element with bad attributes; the message names the element. */
public class ConfigException extends ConnectorException {
	public ConfigException(String name, String message, ParsedElement element) {
		super("500", "Error in " + name + ": " + message);
	}
}
