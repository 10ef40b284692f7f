package SolroZo;

/** Receives the parsed JSON of a response. */
public interface ResponseListener {
	void onResponse(JsonPathParser response) throws SugarException;
}
