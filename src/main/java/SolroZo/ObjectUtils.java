package SolroZo;

/**
 * Null checks.
 */
final class ObjectUtils {
    /** True for null and for a ticket that has no body. */
    static boolean isNull(Object o) {
        return o == null || o instanceof Certificate && ((Certificate)o).getFirst() == null;
    }
}
