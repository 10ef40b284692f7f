package SolroZo;

/** A quoted text constant. */
public class StringValueExpression extends LiteralValueExpression {
	public StringValueExpression(String text) {
		super(text);
	}
}
