package SolroZo;

/** A statement that reads rows. */
public abstract class Query extends QueryNode {
}
