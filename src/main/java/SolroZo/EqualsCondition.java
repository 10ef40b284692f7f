/*
 * Builds an equality condition from a parsed config element whose tag may be any of the equals
 * aliases. The constructor reads each attribute into the inherited references and chooses a
 * case-sensitive or case-insensitive operator. It rejects unknown attributes and a missing attr or
 * value.
 */
package SolroZo;

import java.util.Enumeration;

/**
 * Encapsulates the equals condition and its aliases (equals, rsb:equals, api:equals, arc:equals, equal)
 */
class EqualsCondition extends BaseCondition
{
  static final ConditionNameSet equalsAliases = new ConditionNameSet("equals", "rsb:equals", "api:equals", "arc:equals", "equal");
  private String displayName = null;

  public EqualsCondition(ParsedElement element)
    throws ConfigException
  {
    this.parsedElement = element;

    // Keeps the alias that the element actually used, so error messages and getName report it,
    // e.g. "arc:equals".
    this.displayName = equalsAliases.resolveName(element);

    String name = null,
           sensitivity = null;

    // iterate over our list of children
    for (Enumeration<ConfigElement> e = element.attributes.elements(); e.hasMoreElements();)
    {
      ConfigElement child = e.nextElement();

      name = child.getName();
      String value = child.getValue();

      // Attribute names match regardless of case; any name other than attr, action, item, value or
      // case throws at once.
      if (name.equalsIgnoreCase("attr"))
        attrRef = new AttributeRef(value, element);
      else if (name.equalsIgnoreCase("action"))
        action = value;
      else if (name.equalsIgnoreCase("item"))
        itemRef = new AttributeRef(value, element);
      else if (name.equalsIgnoreCase("value"))
        compareValue = new AttributeRef(value, element);
      else if (name.equalsIgnoreCase("case"))
        sensitivity = value;
      else
        throw new ConfigException(displayName, "Unknown attribute " + name + ".", element);
    }

    operator = "equals";

    // Only case="ignore" or case="insensitive", in any letter case, switches to equalsignorecase;
    // any other value, or no case attribute, keeps equals.
    if (sensitivity != null && (sensitivity.equalsIgnoreCase("ignore") || sensitivity.equalsIgnoreCase("insensitive")))
      operator = "equalsignorecase";

    if (attrRef == null || compareValue == null)
      throw new ConfigException(displayName, "Attribute 'attr' and 'value' must be specified for " + displayName + ".", element);
  }

  /**
   * Returns the name of the condition
   */
  @Override
  public String getName()
  {
    return this.displayName;
  }
}
