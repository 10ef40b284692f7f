package SolroZo;

/** The text helpers of {@link Strings} under the name some callers use. */
public class TextUtils extends Strings {
}
