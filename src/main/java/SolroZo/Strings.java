/*
 * Static helpers for comparing, searching, parsing and formatting text, many of which take a null
 * argument as an ordinary input instead of failing. Several methods only forward to one
 * implementation: isEmpty to isNullOrEmpty, matches to equalsIgnoreCase, parseBoolean to
 * toBoolean, formatSingle to format, and the IgnoreCase-named variants to their base method. A
 * change to a base method therefore changes every alias that calls it.
 */
package SolroZo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

/**
 * Null-safe text helpers shared by the engine; StringUtil and TextUtils are the same helpers.
 */
public class Strings {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(String s) {
		return isNullOrEmpty(s);
	}

	public static String defaultIfEmpty(String s, String def) {
		return isNullOrEmpty(s) ? def : s;
	}

	public static boolean areEqual(String a, String b) {
		// Two nulls are equal, and a null never equals a non-null string; a non-null a uses
		// String.equals, which gives false for a null b.
		return a == null ? b == null : a.equals(b);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean matches(String a, String b) {
		return equalsIgnoreCase(a, b);
	}

	public static boolean contains(String s, String part, boolean ignoreCase) {
		if (s == null || part == null)
			return false;
		// Both sides are lower-cased with the default locale before searching: ("abc", "B", true)
		// searches "abc" for "b" and gives true.
		return ignoreCase ? s.toLowerCase().contains(part.toLowerCase()) : s.contains(part);
	}

	public static boolean contains(String[] list, String s) {
		return contains(list, s, false);
	}

	public static boolean contains(String[] list, String s, boolean ignoreCase) {
		// The list must not be null, but it may hold null items, and a null s matches one of them
		// because areEqual treats two nulls as equal.
		for (String item : list)
			if (ignoreCase ? equalsIgnoreCase(item, s) : areEqual(item, s))
				return true;
		return false;
	}

	public static boolean containsIgnoreCase(String[] list, String s, boolean ignoreCase) {
		return contains(list, s, ignoreCase);
	}

	public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
		// The length check keeps the regionMatches offset from going negative: "ab" with suffix
		// "abc" is false, while an empty suffix is true for any non-null s.
		if (s == null || suffix == null || s.length() < suffix.length())
			return false;
		// Compares only the last suffix.length() characters: "Accounts.RSD" with ".rsd" and
		// ignoreCase starts at offset 12 - 4 = 8 and matches.
		return s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
	}

	public static boolean endsWithIgnoreCase(String s, String suffix, boolean ignoreCase) {
		return endsWith(s, suffix, ignoreCase);
	}

	/** Replaces {0}, {1}, ... with the arguments. */
	public static String format(String template, String[] args) {
		String result = template;
		// Placeholders are replaced in index order, each replace covering every occurrence, and a
		// null argument becomes empty text: "{0}-{0}" with ["x"] gives "x-x".
		for (int i = 0; i < args.length; i++)
			result = result.replace("{" + i + "}", args[i] == null ? "" : args[i]);
		return result;
	}

	public static String formatSingle(String template, String arg) {
		return format(template, new String[] { arg });
	}

	/** true, yes, on and 1 are true; false, no, off and 0 false; anything else gives def. */
	public static boolean toBoolean(String s, boolean def) {
		if (s == null)
			return def;
		// Trimmed and lower-cased first, so " YES " is true, while an empty or unknown word
		// returns def.
		switch (s.trim().toLowerCase()) {
		case "true": case "yes": case "on": case "1":
			return true;
		case "false": case "no": case "off": case "0":
			return false;
		default:
			return def;
		}
	}

	public static boolean parseBoolean(String s, boolean def) {
		return toBoolean(s, def);
	}

	public static int toInt(String s, int def) {
		try {
			// A null s throws on trim, and that exception, like the NumberFormatException from
			// "abc" or "99999999999", is caught and gives def; " 42 " gives 42.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static long toLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static String valueOf(boolean b) {
		return String.valueOf(b);
	}

	public static String trim(String s) {
		return s == null ? null : s.trim();
	}

	public static String replace(String s, String from, String to) {
		return s.replace(from, to);
	}

	public static String[] split(String s, String separator) {
		// Quoting makes "." or "|" a literal separator, and the limit of -1 keeps trailing empty
		// parts: "a|b|" gives ["a", "b", ""].
		return s.split(java.util.regex.Pattern.quote(separator), -1);
	}

	/** Removes one pair of enclosing single or double quotes. */
	public static String stripQuotes(String s) {
		// Needs at least two characters, so a lone "'" is kept, and removes just one matching
		// pair: "''x''" gives "'x'", while "'x\"" stays as it is.
		if (s != null && s.length() >= 2 && (s.startsWith("'") && s.endsWith("'") || s.startsWith("\"") && s.endsWith("\"")))
			return s.substring(1, s.length() - 1);
		return s;
	}

	/** The file name of a path without its folder and extension: "/tmp/Accounts.rsd" gives "Accounts". */
	public static String fileName(String path) {
		String name = new java.io.File(path).getName();
		int dot = name.lastIndexOf('.');
		// Requiring dot > 0 keeps a name that starts with a dot whole (".rsd" stays ".rsd"), and
		// only the last extension goes: "a.b.rsd" gives "a.b".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** Adds sep and a number until the name is not in names; the result is added when add is set. */
	public static String makeUnique(List<String> names, String name, boolean add, String sep) {
		String unique = name;
		// Each candidate is the original name plus the counter, not the previous candidate: with
		// names [a, a_1] and sep "_", "a" gives "a_2".
		for (int i = 1; names.contains(unique); i++)
			unique = name + sep + i;
		// Adding changes the caller's list, so that list must be modifiable whenever add is true.
		if (add)
			names.add(unique);
		return unique;
	}

	public static byte[] toBytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	public static String base64(String s) {
		return Base64.getEncoder().encodeToString(toBytes(s));
	}

	public static String errorMessage(Exception e) {
		// A null or empty message falls back to the simple class name, such as
		// "NullPointerException".
		return defaultIfEmpty(e.getMessage(), e.getClass().getSimpleName());
	}

	public static String stackTrace(Exception e) {
		StringWriter out = new StringWriter();
		e.printStackTrace(new PrintWriter(out));
		return out.toString();
	}
}
