package SolroZo;

/** How a value is written into JSON: as a string, a number, a boolean, or as JSON text itself. */
public interface JsonType {
	int STRING = 1;
	int NUMBER = 2;
	int BOOLEAN = 3;
	int RAW = 4;
}
