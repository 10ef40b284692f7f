/*
 * Checks the script runner's check and equals conditions, whose tags are accepted with an rsb:
 * prefix, an api: prefix or none, and checks that a generated schema parses back into the same
 * table. run() executes a script with fixed inputs and returns the hit attribute. mark() turns a
 * condition into one whose body appends a letter to hit, so each expected string lists, in order,
 * the conditions whose bodies ran.
 */
package SolroZo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import org.junit.jupiter.api.Test;

class ScriptConditionsTest {

	/** Runs the body with inputs a="v", e="", f="FALSE"; each condition body appends its mark to _input.hit. */
	private static String run(String body) throws Exception {
		ScriptRunner runner = new ScriptRunner(new RequestContext(), null);
		MetadataResponse response = runner.createResponse(null, new ResultCollector());
		response.getOptions().set("a", "v");
		response.getOptions().set("e", "");
		response.getOptions().set("f", "FALSE");
		runner.run(response, Script.parse("<rsb:script xmlns:rsb=\"x\">" + body + "</rsb:script>"));
		return response.getString("hit");
	}

	private static String mark(String condition, String mark) {
		// Turns the self-closing tag into an open tag with a set body and a matching close tag.
		// The split on a space or > and then substring(1) take the tag name, so <rsb:check
		// attr=...> gives rsb:check.
		return condition.replace("/>", "><rsb:set attr=\"_input.hit\" value=\"[_input.hit]" + mark + "\"/></" + condition.split("[ >]")[0].substring(1) + ">");
	}

	@Test
	void checkRunsBodyOnlyWhenAttrHasValue() throws Exception {
		// A runs because a is non-empty, B doesn't because e is empty, and C doesn't because none
		// is unset. D runs on the unprefixed s, which was just set to a's value.
		assertEquals("AD", run(mark("<rsb:check attr=\"_input.a\"/>", "A") + mark("<rsb:check attr=\"_input.e\"/>", "B")
				+ mark("<api:check attr=\"_input.none\"/>", "C") + "<rsb:set attr=\"s\" value=\"[_input.a]\"/>" + mark("<check attr=\"s\"/>", "D")));
	}

	@Test
	void checkValueTemplateFailsWhenEmptyOrFalse() throws Exception {
		// A value template runs its body unless the result is empty or false in any case: vx
		// passes, while false, FALSE and the empty value fail.
		assertEquals("AE", run(mark("<rsb:check value=\"[_input.a]x\"/>", "A") + mark("<rsb:check value=\"false\"/>", "B")
				+ mark("<rsb:check value=\"[_input.f]\"/>", "C") + mark("<rsb:check value=\"[_input.e]\"/>", "D")
				+ mark("<rsb:check value=\"true\"/>", "E")));
	}

	@Test
	void equalsComparesWithCaseOrIgnoringIt() throws Exception {
		// The comparison is case-sensitive unless case="ignore" is given, and the equal spelling
		// works the same as equals.
		assertEquals("ACD", run(mark("<rsb:equals attr=\"_input.a\" value=\"v\"/>", "A") + mark("<rsb:equals attr=\"_input.a\" value=\"V\"/>", "B")
				+ mark("<rsb:equals attr=\"_input.a\" value=\"V\" case=\"ignore\"/>", "C")
				+ mark("<equal attr=\"_input.a\" value=\"[_input.a]\"/>", "D")));
	}

	@Test
	void badConditionAttributesThrowConfigException() {
		// Each expected message is matched with endsWith, so any prefix before the tag text is
		// allowed.
		String[][] cases = { { "<rsb:check attr=\"x\" foo=\"1\"/>", "rsb:check: Unknown attribute foo." },
				{ "<api:check item=\"x\"/>", "Attribute 'attr' or 'value' must be specified for api:check." },
				{ "<rsb:check attr=\"x\" value=\"y\"/>", "If 'value' is specified 'attr' may not be specfied in rsb:check." },
				{ "<rsb:equals attr=\"x\" bar=\"1\"/>", "rsb:equals: Unknown attribute bar." },
				{ "<rsb:equals attr=\"x\"/>", "Attribute 'attr' and 'value' must be specified for rsb:equals." } };
		for (String[] c : cases)
			assertTrue(assertThrows(ConfigException.class, () -> run(c[0])).getMessage().endsWith(c[1]), c[0]);
	}

	@Test
	void generatedSchemaReadsBackAsSameColumns() throws Exception {
		TableDef id = new TableDef("Id", null);
		TableDef due = new TableDef("Due Date", null);
		due.setDataType(Types.TIMESTAMP);
		due.setProperty("desc", "a \"quoted\" <text>");
		TableDef count = new TableDef("Count", null);
		count.setDataType(Types.INTEGER);
		FieldProperties props = new FieldProperties();
		props.put("other:EnglishName", "Tasks & More");
		// The column name with a space, the desc with quotes and angle brackets, and the ampersand
		// in the English name must all survive the generated markup and read back unchanged.
		String text = SchemaWriter.generate(new FieldDescriptor("Tasks"), new TableDef[] { id, due, count }, props, "getOp", null, null, null, null, true);
		TableMetadata table = Script.parse(text).toTable("Tasks");
		assertEquals("Tasks", table.getAttribute("title"));
		assertEquals("Tasks & More", table.getAttribute("other:EnglishName"));
		assertEquals(3, table.getColumnCount());
		// The space is dropped from the column name, and the original name is kept as
		// other:internalName.
		assertEquals("DueDate", table.getColumnName(1));
		assertEquals("Due Date", table.getColumnAt(1).getProperty("other:internalName"));
		assertEquals("a \"quoted\" <text>", table.getColumnAt(1).getProperty("desc"));
		// Id had no type set and reads back as VARCHAR.
		int[] types = { Types.VARCHAR, Types.TIMESTAMP, Types.INTEGER };
		for (int i = 0; i < 3; i++)
			assertEquals(types[i], table.getColumnAt(i).getDataType());
	}
}
