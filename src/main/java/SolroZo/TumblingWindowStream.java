/*
 * Sets up a HoppingWindow with the value 3 and the name "TumblingWindow"; buildTableDef defers
 * entirely to the parent.
 */
package SolroZo;

/**
 * Tumbling window operator built on {@link HoppingWindow}.
 */
class TumblingWindowStream extends HoppingWindow {

    public TumblingWindowStream(FunctionCall aCall, OperatorFactory aFactory) throws Exception {
        super(aCall, aFactory, 3, "TumblingWindow");
    }

    @Override
    protected TableDef buildTableDef(RowBatch aBatch) throws Exception {
        return super.buildTableDef(aBatch);
    }
}
