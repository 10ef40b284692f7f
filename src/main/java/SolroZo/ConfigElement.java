package SolroZo;

/** One XML attribute of a script element. */
public class ConfigElement {
	private final String name;
	private final String value;

	public ConfigElement(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
