package SolroZo;

/**
 * The engine's error: a code and a message. ConnectorException is the same error.
 */
public class SugarException extends Exception {
	private final String code;

	public SugarException(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
