package SolroZo;

/**
 * Checks of the engine's own invariants.
 */
class Checks {

	/** Throws an IllegalStateException with the message when the condition is false. */
	public static void verify(boolean condition, String message) {
		if(!condition)
			throw new IllegalStateException(message);
	}
}
