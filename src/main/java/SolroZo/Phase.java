package SolroZo;

/**
 * The step of query planning that simplifies conditions: Simplification only simplifies, ValuePropagation
 * also puts the column values known from the environment into them.
 */
enum Phase {
	Simplification, ValuePropagation
}
