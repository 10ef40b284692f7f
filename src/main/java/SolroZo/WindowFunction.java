/*
 * Base for windowing functions: createWindow checks where the call sits and picks the concrete
 * window by name. The instance methods pass each batch or row to every accumulator and hand the
 * collected values to a subclass's aggregate or aggregateResult. Values are gathered in
 * accumulator order, so list index i comes from accumulator i.
 */
package SolroZo;

import java.util.ArrayList;
import java.util.List;

public abstract class WindowFunction extends FunctionBase {
   public static WindowAccumulator createWindow(FunctionCall definition, OperatorFactory factory) throws Exception {
      // The placement check runs only when a factory is given and reports a window function; the
      // error names HAVING or WHERE according to the outermost factory.
      if (factory != null && factory.containsWindowFunction()) {
         // Walk up to the outermost operator and check that window functions are allowed there;
         // the window itself is built with its own operator's factory.
         OperatorFactory outermost = factory;
         while (outermost.getParent() != null) {
            outermost = outermost.getParent();
         }
         if (!outermost.isWindowAllowed()) {
            throw new Exception("Window function is not allowed in " + (outermost.isInHaving() ? "HAVING" : "WHERE") + " clause");
         }
      }
      // Names are tried in a fixed order, and a name that matches none of them throws an
      // unsupported-function exception.
      if (TextUtils.matches(definition.getName(), "TumblingWindow"))
         return new TumblingWindowStream(definition, factory);
      if (TextUtils.matches(definition.getName(), "HoppingWindow"))
         return new HoppingWindow(definition, factory); 
      if (TextUtils.matches(definition.getName(), "_ROW_NUMBER_"))
         return new RowNumberWindow(definition, factory); 
      throw new Exception("Unsupported windowing function " + definition.getName());
   }

   private FunctionCall definition;

   public FunctionCall getDefinition() {
      return this.definition;
   }

   protected WindowFunction(FunctionCall definition, String func, OperatorFactory factory) {
      super(definition, func, factory);
      this.definition = definition;
   }

   @Override
   protected TableDef accumulate(RowBatch batch) throws Exception {
      // Every accumulator sees the whole batch; no table is produced at this stage, so the method
      // returns null.
      for (var accumulator : this.getAccumulators()) {
         accumulator.accumulate(batch);
      } 
      return null;
   }

   @Override
   protected Value evaluate(EvalContext row) throws Exception {
      var values = new ArrayList<Value>();
      for (var accumulator : this.getAccumulators()) {
         values.add(accumulator.evaluate(row));
      } 
      // evaluate passes no extra data, so subclasses receive null as the second argument on this
      // path.
      return this.aggregate(values, null);
   }

   protected abstract Value aggregate(List<Value> values, Object extraData) throws Exception;

   @Override
   protected Value finishEvaluation(EvalContext row) throws Exception {
      var values = new ArrayList<Value>();
      for (var accumulator : this.getAccumulators()) {
         // Uses each accumulator's finish result rather than its evaluate result, and feeds the
         // list to aggregateResult.
         values.add(accumulator.finish(row));
      } 
      return this.aggregateResult(values);
   }

   protected abstract Value aggregateResult(List<Value> values) throws Exception;
}
