package SolroZo;

import java.math.BigDecimal;

/**
 * One value of a row or an expression: text, a number, a boolean or null.
 */
public class ColumnValue implements Comparable<ColumnValue> {
	private final Object value;

	public ColumnValue(Object value) {
		this.value = value;
	}

	public Object getObject() {
		return value;
	}

	public ValueKind getKind() {
		if (value == null)
			return ValueKind.NULL;
		if (value instanceof Number)
			return ValueKind.NUMBER;
		if (value instanceof Boolean)
			return ValueKind.BOOLEAN;
		return ValueKind.STRING;
	}

	public boolean isNull() {
		return value == null;
	}

	public String asString(String def) {
		if (value == null)
			return def;
		if (value instanceof BigDecimal)
			return ((BigDecimal) value).stripTrailingZeros().toPlainString();
		return value.toString();
	}

	public boolean asBoolean() {
		return value instanceof Boolean ? (Boolean) value : Strings.toBoolean(asString(null), false);
	}

	/** The value as a number, or null when it is not one. */
	public BigDecimal asNumber() {
		if (value instanceof BigDecimal)
			return (BigDecimal) value;
		try {
			return value == null ? null : new BigDecimal(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Numbers compare as numbers when both sides are numbers, everything else as text; null sorts first. */
	@Override
	public int compareTo(ColumnValue other) {
		if (value == null || other.value == null)
			return value == null ? (other.value == null ? 0 : -1) : 1;
		BigDecimal a = asNumber(), b = other.asNumber();
		if (a != null && b != null)
			return a.compareTo(b);
		return asString("").compareTo(other.asString(""));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ColumnValue && compareTo((ColumnValue) o) == 0;
	}

	@Override
	public int hashCode() {
		BigDecimal n = asNumber();
		return n != null ? n.stripTrailingZeros().hashCode() : asString("").hashCode();
	}
}
