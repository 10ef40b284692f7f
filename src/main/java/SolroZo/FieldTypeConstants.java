package SolroZo;

/** Field type and name lists of the API, and its filter operators. */
public class FieldTypeConstants {
	/** Types whose values are collections of records, sent and read as JSON. */
	public static final String[] AGGREGATE_TYPES = { "collection" };
	/** Fields whose values are collections whatever their type. */
	public static final String[] AGGREGATE_NAMES = { "email", "tag" };
	/** Types the API lets a client write. */
	public static final String[] WRITABLE_TYPES = { "varchar", "name", "text", "enum", "multienum", "bool", "int",
			"decimal", "currency", "float", "date", "datetime", "datetimecombo", "phone", "url", "email", "relate" };
	/** Row values that are not dropdown items. */
	public static final String[] reservedNames = { "module", "field", "_repeatpath", "itemname", "displaylabel" };

	/** The query type as request mappings key it. */
	public static String normalize(String queryType) {
		return queryType.toLowerCase();
	}

	/** The filter operator of the API for a comparison. */
	public static String toJsonOperator(ComparisonOperator op) {
		switch (op) {
		case EQUAL:
			return "$equals";
		case NOT_EQUAL:
			return "$not_equals";
		case BIGGER:
			return "$gt";
		case BIGGER_EQUAL:
			return "$gte";
		case SMALLER:
			return "$lt";
		case SMALLER_EQUAL:
			return "$lte";
		case IN:
			return "$in";
		case NOT_IN:
			return "$not_in";
		case IS:
			return "$is_null";
		case IS_NOT:
			return "$not_null";
		default:
			return "";
		}
	}
}
