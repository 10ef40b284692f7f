package SolroZo;

/**
 * Slot settings: the number of slots, how many of them are in use, and whether the layout is fixed.
 */
class SlotSettings {
  protected int size;
  protected int count;
  protected boolean fixed;

  protected void configure(int size, int count, boolean fixed) {
    this.size = size;
    this.count = count;
    this.fixed = fixed;
  }

  /**
   * Configures a layout that is not fixed.
   */
  protected void configure(int size, int count) {
    configure(size, count, false);
  }
}
