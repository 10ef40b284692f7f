package SolroZo;

/** Makes the engine's error; the arguments fill the {0}, {1}, ... of the message. */
public class SugarErrorFactory {
	public static ConnectorException create(String code, String message, Object[] args) {
		String[] texts = new String[args.length];
		for (int i = 0; i < args.length; i++)
			texts[i] = String.valueOf(args[i]);
		return new ConnectorException(code, Strings.format(message, texts));
	}
}
