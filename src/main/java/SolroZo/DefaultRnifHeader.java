package SolroZo;

class DefaultRnifHeader extends SlotSettings {
	/**
	* constructor of the class.
	*/
	public DefaultRnifHeader() {
			// The same fixed settings are applied on every construction.
			this.configure(12, 4);
	}
}
