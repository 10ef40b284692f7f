package SolroZo;

/** The engine's error (see {@link SugarException}) under the name some callers use. */
public class ConnectorException extends SugarException {
	public ConnectorException(String code, String message) {
		super(code, message);
	}
}
