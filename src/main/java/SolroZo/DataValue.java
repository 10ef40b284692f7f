package SolroZo;

/**
 * Base of the data values; values can be cloned.
 */
abstract class DataValue implements Cloneable {
}
