/*
 * Reads a check-style condition element and tests it in one of two ways: through the base
 * attribute test, or by rendering a value template. The constructor walks the element's
 * attributes. It fills the inherited attrRef, itemRef and action fields, or the template, and
 * rejects unknown keys. The instance method hands off to a static form so that any instance can be
 * evaluated through it.
 */
package SolroZo;

import java.util.Enumeration;

/**
 * Condition element "check": holds when the referenced attribute or the
 * 'value' template has a value.
 */
public class ConditionAttribute extends BaseCondition {

  final static ConditionNameSet CONDITION_NAMES = new ConditionNameSet("check", "rsb:check", "api:check", "arc:check");

  private String attributeName = null;

  private AttributeRef valueTemplate = null;

  public ConditionAttribute(ParsedElement aParsedElement) throws ConfigException {
    parsedElement = aParsedElement;

    // The resolved element name is used as the name in every ConfigException here and is also what
    // getName returns.
    attributeName = CONDITION_NAMES.resolveName(parsedElement);

    Enumeration enm = parsedElement.attributes.elements();
    while (enm.hasMoreElements()) {
      ConfigElement subElement = (ConfigElement) enm.nextElement();
      String subKey = subElement.getName();
      String subValue = subElement.getValue();

      // Keys compare case-insensitively, and a repeated key overwrites the reference set by an
      // earlier one.
      if (subKey.equalsIgnoreCase("attr")) {
        attrRef = new AttributeRef(subValue, parsedElement);
      } else if (subKey.equalsIgnoreCase("item")) {
        itemRef = new AttributeRef(subValue, parsedElement);
      } else if (subKey.equalsIgnoreCase("action")) {
        action = subValue;
      } else if (subKey.equalsIgnoreCase("value")) {
        valueTemplate = new AttributeRef(subValue, parsedElement);
      } else {
        // Any attribute outside attr, item, action and value aborts construction.
        throw new ConfigException(attributeName, "Unknown attribute " + subKey + ".", parsedElement);
      }
    }
    // The operator is fixed whatever the attributes say, so the base test always checks only
    // whether a value is present.
    operator = "hasvalue";

    // Exactly one of 'attr' and 'value' must be given
    if (attrRef == null && valueTemplate == null) {
      throw new ConfigException(attributeName, "Attribute 'attr' or 'value' must be specified for " + attributeName
          + ".", parsedElement);
    }
    if (valueTemplate != null && attrRef != null) {
      throw new ConfigException(attributeName, "If 'value' is specified 'attr' may not be specfied in "
          + attributeName + ".", parsedElement);
    }
  }

  @Override
  protected boolean matches(EvaluationContext ctx) throws ConnectorException {
    return matches(this, ctx);
  }

  // A value template holds unless it evaluates to null, "" or "false"
  public static boolean matches(ConditionAttribute condition, EvaluationContext ctx) throws ConnectorException {
    if (condition.valueTemplate == null) {
      // Without a template, the base condition evaluates attrRef using the fixed "hasvalue"
      // operator.
      return BaseCondition.matches(condition, ctx);
    } else {
      String value = condition.valueTemplate.evaluate(ctx);
      // The false check ignores case, so "FALSE" fails; other text such as "0" or "no" still
      // holds.
      return (value != null && !value.equals("") && !value.equalsIgnoreCase("false"));
    }
  }

  @Override
  public String getName() {
    return attributeName;
  }
}
