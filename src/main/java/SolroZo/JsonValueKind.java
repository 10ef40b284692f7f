package SolroZo;

/** The kinds of {@link JsonType}; an OBJECT is written as JSON text itself. */
public interface JsonValueKind extends JsonType {
	int OBJECT = RAW;
}
