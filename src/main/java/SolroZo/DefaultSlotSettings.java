/*
 * Slot settings preset through configure(6, 1, false), with count set to 3.
 */
package SolroZo;

/**
 * Default slot settings.
 */
class DefaultSlotSettings extends SlotSettings {

  public DefaultSlotSettings() {
    configure(6, 1, false);
    count = 3;
  }
}
