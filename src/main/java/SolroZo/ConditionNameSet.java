package SolroZo;

import java.util.Arrays;
import java.util.List;

/** The element names (aliases) under which one condition may be written. */
class ConditionNameSet {
	private final List<String> names;

	ConditionNameSet(String... names) {
		this.names = Arrays.asList(names);
	}

	/** The alias the element used, or null when its name is none of them. */
	String resolveName(ParsedElement element) {
		return names.contains(element.name) ? element.name : null;
	}
}
