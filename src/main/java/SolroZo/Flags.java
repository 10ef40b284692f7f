package SolroZo;

/**
 * Ticket flag values.
 */
final class Flags {
    /** Written in place of the extension count when there is no ticket. */
    static final int NULL_MARKER = -1;
}
