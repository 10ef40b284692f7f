/*
 * Holds conjunctions of predicates on one schema, read as an OR of ANDs, and combines them. or
 * joins the simplified conjunctions of both operands, and and builds their pairwise product; with
 * a null operand, both fall back to resolve. resolve simplifies each conjunction and, in the
 * ValuePropagation phase, also propagates values. filter keeps the predicates that are not
 * comparisons on this schema, and toExpression turns the conjunctions into a filter expression
 * over the schema's column.
 */
package SolroZo;

import java.util.ArrayList;

class Disjunction extends ArrayList<Conjunction> {

	public Schema schema;

	/**
	 * Creates an empty disjunction; resolve and and then add only conjunctions that are not empty.
	 */
	private Disjunction(Schema schema) {
		this.schema=schema;
	}

	public Disjunction(Schema schema, Conjunction c) {
		this.schema=schema;
		this.add(c);
	}

	public Schema getSchema() {
		return this.schema;
	}

	/**
	 * True only for a predicate on an equal schema whose operator is an equality or ordering
	 * comparison.
	 */
	private boolean isComparisonOn(Predicate predicate) {

		if(!schema.equals(predicate.getSchema()))
			return false;

		switch (predicate.getOperator()){
		case EQUAL:
		case BIGGER_EQUAL:
		case BIGGER:
		case SMALLER_EQUAL:
		case SMALLER:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Any conjunction that simplifies to null makes the whole result null.
	 */
	private Disjunction resolve(Phase phase, Environment environment,
			Settings settings) throws Exception {
		Disjunction ndisjunction=null;
		for (Conjunction conjunction : this) {
			Conjunction nconjunction= conjunction.simplify(phase);
			if(nconjunction==null)
				return null;
			if(nconjunction!=null){
				if(phase==Phase.ValuePropagation)
					nconjunction=nconjunction.propagateValues(this.getSchema(), environment, settings);
				if(nconjunction!=null){
					if(ndisjunction==null)
						ndisjunction=new Disjunction(this.getSchema());
					if(nconjunction.size()>0)
						ndisjunction.add(nconjunction);
				}
			}
			// Trace: a conjunction that propagates to an empty one, followed by one that
			// propagates to null, leaves null. In the reverse order, the result is an empty
			// disjunction.
			if((nconjunction==null)
					&& (ndisjunction!=null)
					&& (ndisjunction.size()==0))
				ndisjunction=null;
		}
		return ndisjunction;
	}

	public Disjunction or(Disjunction disjunction, Phase phase,
			Environment environment, Settings settings) throws Exception {
		if(disjunction==null)
			return resolve(phase, environment,
					settings);

		Disjunction ndisjunction=null;
		for (Conjunction conjunction : this) {
			Conjunction nconjunction= conjunction.simplify(phase);
			if(nconjunction==null)
				return null;
			if(ndisjunction==null)
				ndisjunction=new Disjunction(this.getSchema(),nconjunction);
			else
				ndisjunction.add(nconjunction);
		}

		for (Conjunction conjunction : disjunction) {
			Conjunction nconjunction= conjunction.simplify(phase);
			if(nconjunction==null)
				return null;
			if(ndisjunction==null)
				ndisjunction=new Disjunction(this.getSchema(),nconjunction);
			else
				ndisjunction.add(nconjunction);
		}

		// This fails only when both operands have no conjunctions.
		Checks.verify(ndisjunction!=null, "wrong disjunction");

		return ndisjunction;
	}

	public Disjunction and(Disjunction disjunction, Phase phase,
			Environment environment,
			Settings settings) throws Exception {
		if(disjunction==null)
			return resolve(phase, environment,
					settings);

		Disjunction ndisjunction=null;
		// Gives the pairwise product, up to m·n conjunctions; for example, (A or B) and C gives
		// A∧C and B∧C.
		for (Conjunction conjunction : this)
			for (Conjunction otherConjunction : disjunction) {
				// Each conjunction is simplified again for every partner it is paired with.
				Conjunction pconjunction= conjunction.simplify(phase);
				Conjunction sconjunction= otherConjunction.simplify(phase);
				Conjunction nconjunction;

				// Unlike or, a null simplification does not abort: the other side is used alone,
				// and a pair where both are null is skipped.
				if(pconjunction==null)
					nconjunction=sconjunction;
				else
					if(sconjunction==null)
						nconjunction=pconjunction;
					else{
						// The merged conjunction is the first side's simplified result with the
						// second side's predicates appended.
						nconjunction=pconjunction;
						for (Predicate predicate : sconjunction) {
							nconjunction.add(predicate);
						}
					}
				if(nconjunction!=null){
					if(phase==Phase.ValuePropagation)
						nconjunction=nconjunction.propagateValues(this.getSchema(), environment, settings);
					if(nconjunction!=null){
						if(ndisjunction==null)
							ndisjunction=new Disjunction(this.getSchema());
						if(nconjunction.size()>0)
							ndisjunction.add(nconjunction);
					}
				}
				if((nconjunction==null)
						&& (ndisjunction!=null)
						&& (ndisjunction.size()==0))
					ndisjunction=null;
			}
		return ndisjunction;
	}

	public boolean hasSameSchema(Disjunction other) {
		// Compares with compareWith, while isComparisonOn uses equals.
		return (this.schema.compareWith(other.schema)==0);
	}

	/**
	 * Returns null if a conjunction keeps no predicate or its kept predicates simplify to null.
	 * The unsimplified kept predicates are what get stored.
	 */
	public Disjunction filter(Phase phase) {

		Disjunction ndisjunction=null;
		for (Conjunction conjunction : this) {
			Conjunction nconjunction=null;
			for (Predicate predicate : conjunction)
				if(!isComparisonOn(predicate)){
					if(nconjunction==null)
						nconjunction=new Conjunction();
					nconjunction.add(predicate);
				}
			if(nconjunction==null)
				return null;
			if(nconjunction!=null){
				if(nconjunction.simplify(phase)==null)
					return null;
				else{
					if(ndisjunction==null)
						ndisjunction=new Disjunction(this.getSchema(),nconjunction);
					else
						ndisjunction.add(nconjunction);
				}
			}
		}
		return ndisjunction;
	}

	public String toExpression() throws Exception {
		ValueExpression node=this.getSchema().getColumn().asValueExpression();
		FilterExpression rnExpr=null;
		FilterExpression rExpr=null;
		for (Conjunction conjunction : this){
			FilterExpression nExpr=null;
			for (Predicate predicate : conjunction){
				ValueExpression rightExp=predicate.getValue();
				// A predicate without a value ends this conjunction, and the check below then
				// stops the outer loop, so the method returns null.
				if(rightExp==null){
					rnExpr=null;
					break;
				}
				rnExpr=new FilterCondition(node,predicate.getOperator(),rightExp);
				if(nExpr==null)
					nExpr=rnExpr;
				else{
					// Predicates are joined left to right: [p1,p2,p3] gives ((p1 AND p2) AND p3).
					// Conjunctions are joined with Or the same way below.
					rnExpr=new LogicalFilterExpression(nExpr,LogicalOperator.And,rnExpr);
					nExpr=rnExpr;
				}
			}
			if(rnExpr==null)
				break;
			if(rExpr==null)
				rExpr=rnExpr;
			else{
				rnExpr=new LogicalFilterExpression(rExpr,LogicalOperator.Or,rnExpr);
				rExpr=rnExpr;
			}
		}
		if (rnExpr==null)
			return null;
		else
			return ExpressionBuilder.getInstance().build(rnExpr);
	}

	/**
	 * Also true for a disjunction with no conjunctions.
	 */
	public boolean hasNoConditions() {
		for (Conjunction conjunction : this)
			if(conjunction.size()>0)
				return false;
		return true;
	}

}
