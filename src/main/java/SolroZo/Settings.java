package SolroZo;

/**
 * Options of value propagation.
 */
class Settings {

	/**
	 * Whether predicates that a known value satisfies stay in their conjunction (so the source still
	 * checks them) instead of being dropped.
	 */
	final boolean keepKnown;

	public Settings(boolean keepKnown) {
		this.keepKnown=keepKnown;
	}
}
