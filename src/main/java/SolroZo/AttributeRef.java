package SolroZo;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An attribute of a script element that names an attribute ("name", or "item.name" for an
 * attribute of a named item such as _input.TableName) or is a value template whose [name] parts
 * stand for attribute values.
 */
class AttributeRef {
	private static final Pattern PART = Pattern.compile("\\[([^\\[\\]]+)\\]");
	final String ref;

	AttributeRef(String ref, ParsedElement where) {
		this.ref = ref;
	}

	/** The value of the attribute the reference names. */
	String read(EvaluationContext ctx) {
		return ctx.get(ref);
	}

	/** The text as a template: each [name] becomes that attribute's value, empty when it has none. */
	String evaluate(EvaluationContext ctx) {
		return PART.matcher(ref).replaceAll(m -> Matcher.quoteReplacement(Objects.toString(ctx.get(m.group(1)), "")));
	}
}
