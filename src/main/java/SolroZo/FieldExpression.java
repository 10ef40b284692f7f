package SolroZo;

/** A column read from the row. */
public class FieldExpression extends FieldReference {
	public FieldExpression(String name) {
		super(name, null);
	}
}
