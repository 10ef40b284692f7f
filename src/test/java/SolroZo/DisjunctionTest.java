/*
 * Unit tests of Disjunction's and, or, filter, toExpression and hasNoConditions over predicates on
 * the single column "col". The helper p builds a predicate and d wraps the predicates into one
 * Conjunction. The shared constants supply the Simplification phase, an empty environment and
 * Settings(false).
 */
package SolroZo;

import static SolroZo.ComparisonOperator.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class DisjunctionTest {
	static final Schema S = new Schema("col");
	static final Phase P = Phase.Simplification;
	static final Environment E = new Environment(Map.of());
	static final Settings D = new Settings(false);

	static Predicate p(ComparisonOperator op, Object v) {
		// A null value gives a predicate with no value expression, and any other value gives a
		// literal.
		return new Predicate(S, op, v == null ? null : new LiteralValueExpression(v));
	}

	static Disjunction d(Predicate... ps) {
		Conjunction c = new Conjunction();
		c.addAll(List.of(ps));
		return new Disjunction(S, c);
	}

	@Test
	void andOrBuildSqlText() throws Exception {
		Disjunction r = d(p(BIGGER, 1)).and(d(p(SMALLER, 5)), P, E, D).or(d(p(EQUAL, 7)), P, E, D);
		assertEquals("((col > 1 AND col < 5) OR col = 7)", r.toExpression());
		Predicate s = new Predicate(S, NOT_EQUAL, new StringValueExpression("it's"));
		Predicate isNull = new Predicate(S, IS, new LiteralValueExpression(null));
		// The single quote inside the string literal is doubled in the SQL text, and IS with a
		// null literal prints NULL.
		assertEquals("(col <> 'it''s' AND col IS NULL)", d(s, isNull).toExpression());
	}

	@Test
	void andFormsEveryPairAndDropsAContradictorySide() throws Exception {
		Predicate a = p(BIGGER, 1), b = p(EQUAL, 9), c = p(SMALLER, 5);
		Disjunction left = d(a);
		left.add(d(b).get(0));
		// and pairs every conjunction of one side with every one of the other: {a},{b} with {c}
		// gives {a,c},{b,c}. The next check shows that left's first conjunction still holds only
		// a.
		assertEquals(List.of(List.of(a, c), List.of(b, c)), left.and(d(c), P, E, D));
		assertEquals(List.of(List.of(a)), left.subList(0, 1));
		Disjunction never = d(p(EQUAL, 1), p(EQUAL, 2));
		// col = 1 AND col = 2 can never hold, so that side is dropped and only c remains.
		assertEquals(List.of(List.of(c)), never.and(d(c), P, E, D));
	}

	@Test
	void orJoinsBothSidesAndFailsOnAContradiction() throws Exception {
		Predicate a = p(BIGGER, 1), b = p(EQUAL, 7);
		// The duplicate a collapses to one predicate.
		assertEquals(List.of(List.of(a), List.of(b)), d(a, a).or(d(b), P, E, D));
		// col >= 3 AND col < 3 is contradictory, so or returns null; >= 3 and <= 3 can both hold,
		// so both are kept.
		assertNull(d(a).or(d(p(BIGGER_EQUAL, 3), p(SMALLER, 3)), P, E, D));
		assertNull(d(p(BIGGER, 3), p(SMALLER_EQUAL, 3)).or(null, P, E, D));
		assertEquals(2, d(p(BIGGER_EQUAL, 3), p(SMALLER_EQUAL, 3)).or(null, P, E, D).get(0).size());
		Disjunction empty = d().or(null, P, E, D);
		assertTrue(empty.isEmpty());
		// or on an already empty disjunction throws.
		assertThrows(IllegalStateException.class, () -> empty.or(empty, P, E, D));
	}

	@Test
	void valuePropagationChecksKnownValues() throws Exception {
		Environment known = new Environment(Map.of("COL", 4));
		Phase v = Phase.ValuePropagation;
		Disjunction holds = d(p(BIGGER, 1), p(SMALLER, 5));
		// With the upper-case key COL known as 4, both conditions hold and are removed,
		// Settings(true) keeps them, and an empty environment leaves them unchecked.
		assertTrue(holds.or(null, v, known, D).isEmpty());
		assertEquals(2, holds.or(null, v, known, new Settings(true)).get(0).size());
		assertEquals(2, holds.or(null, v, E, D).get(0).size());
		assertNull(d(p(BIGGER, 5)).or(null, v, known, D));
	}

	@Test
	void filterKeepsOnlyNonComparisons() {
		Predicate like = p(LIKE, "a%"), other = new Predicate(new Schema("x"), EQUAL, null);
		Disjunction r = d(p(EQUAL, 1), like, other).filter(P);
		assertEquals(List.of(List.of(like, other)), r);
		// Only the LIKE predicate and the predicate on another column survive filter; a
		// disjunction of plain comparisons alone gives null.
		assertNull(d(p(EQUAL, 1), p(SMALLER, 3)).filter(P));
	}

	@Test
	void noExpressionWithoutConditionsOrValues() throws Exception {
		Disjunction empty = d().or(null, P, E, D);
		assertNull(empty.toExpression());
		assertTrue(empty.hasNoConditions());
		assertTrue(d().hasNoConditions());
		assertFalse(d(p(IS, null)).hasNoConditions());
		// An IS NULL predicate counts as a condition but yields no SQL text.
		assertNull(d(p(IS, null)).toExpression());
	}
}
