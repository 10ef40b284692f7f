package SolroZo;

/**
 * Unchecked error of the helper libraries, with a numeric code.
 */
public class RssException extends RuntimeException {
	private final int code;

	public RssException(String message) {
		this(0, message);
	}

	public RssException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
