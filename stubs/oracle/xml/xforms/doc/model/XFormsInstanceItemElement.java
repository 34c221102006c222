// Stand-in for the XForms processor library's instance data element (the maker's library can't
// be had): an element of instance data, with its instance, model, type and model item properties.
// Read-only and non-relevance are inherited from ancestors; a calculated node is read-only.
package oracle.xml.xforms.doc.model;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;

import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsXPath;
import oracle.xml.xforms.processor.dependency.InstanceNode;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.Node;

public class XFormsInstanceItemElement extends XFormsAbstractElement implements InstanceNode
{
  private XFormsInstanceElement instance;
  private XFormsModelElement model;
  private String type;
  private boolean readOnly, calculated, required;
  private boolean relevant = true, constraint = true;

  public XFormsInstanceItemElement(CoreDocumentImpl doc, String namespaceURI,
                                   String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  public void setXFormsInstanceElementRecursive(XFormsInstanceElement instance)
  {
    this.instance = instance;
    for (Node c = getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof XFormsInstanceItemElement)
        ((XFormsInstanceItemElement)c).setXFormsInstanceElementRecursive(instance);
  }

  public void setXFormsModelElementRecursive(XFormsModelElement model)
  {
    this.model = model;
    for (Node c = getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof XFormsInstanceItemElement)
        ((XFormsInstanceItemElement)c).setXFormsModelElementRecursive(model);
  }

  public XFormsInstanceElement getXFormsInstanceElement()
  {
    return instance;
  }

  public XFormsModelElement getXFormsModelElement()
  {
    return model;
  }

  public String getInstanceId()
  {
    return "i" + getUniqueId();
  }

  /** The node's string value (an element's own text). */
  public String getNodeValue()
  {
    return getTextContent();
  }

  void setType(String qname)
  {
    type = qname.substring(qname.indexOf(':') + 1);
  }

  /** The type's local name, from a bind or xsi:type, or null. */
  public String getType()
  {
    if (type != null)
      return type;
    String xsi = getAttributeNS(XFormsConstants.XML_SCHEMA_INSTANCE_NAMESPACE_URI, "type");
    return xsi.length() == 0 ? null : xsi.substring(xsi.indexOf(':') + 1);
  }

  /** The primitive type the node's type derives from, or null. */
  public String getPrimitiveType()
  {
    String t = getType();
    if (t == null)
      return null;
    // Only the integer family is folded into decimal. Other derived names, such as token or
    // normalizedString, come back unchanged and so are not checked by isOfType, whereas in XML
    // Schema their primitive type is string.
    if (t.matches("integer|int|long|short|byte|(non)?(Positive|Negative)Integer|positiveInteger"
                  + "|negativeInteger|unsigned(Long|Int|Short|Byte)"))
      return "decimal";
    return t;
  }

  void setProperty(XFormsModelItemPropertyType kind, boolean value)
  {
    if (kind == XFormsModelItemPropertyType.CALCULATE)
      calculated = value;
    else if (kind == XFormsModelItemPropertyType.READONLY)
      readOnly = value;
    else if (kind == XFormsModelItemPropertyType.RELEVANT)
      relevant = value;
    else if (kind == XFormsModelItemPropertyType.REQUIRED)
      required = value;
    else if (kind == XFormsModelItemPropertyType.CONSTRAINT)
      constraint = value;
  }

  public boolean isReadOnly()
  {
    if (readOnly || calculated)
      return true;
    return getParentNode() instanceof XFormsInstanceItemElement
      && ((XFormsInstanceItemElement)getParentNode()).isReadOnly();
  }

  public boolean isRelevant()
  {
    if (!relevant)
      return false;
    return !(getParentNode() instanceof XFormsInstanceItemElement)
      || ((XFormsInstanceItemElement)getParentNode()).isRelevant();
  }

  public boolean isRequired()
  {
    return required;
  }

  public boolean isSatisfyConstraint()
  {
    return constraint;
  }

  /** The constraint holds and the value is of the node's type (an empty value is). */
  public boolean isValid()
  {
    return constraint && isOfType(XFormsXPath.valueOf(this));
  }

  /** Whether a value fits the node's primitive type. */
  public boolean isOfType(String value)
  {
    String t = getPrimitiveType();
    if (t == null || value == null || value.length() == 0)
      return true;
    value = value.trim();
    try
    {
      switch (t)
      {
        case "decimal":
          BigDecimal d = new BigDecimal(value);
          return !getType().matches(".*[Ii]nteger|int|long|short|byte|unsigned.*")
            || d.stripTrailingZeros().scale() <= 0;
        case "double":
        case "float":
          Double.parseDouble(value);
          return true;
        case "boolean":
          return value.matches("true|false|1|0");
        case "date":
          LocalDate.parse(value);
          return true;
        case "time":
          LocalTime.parse(value);
          return true;
        case "dateTime":
          if (value.matches(".*(Z|[+-]\\d\\d:\\d\\d)$"))
            OffsetDateTime.parse(value);
          else
            java.time.LocalDateTime.parse(value);
          return true;
        // Only these six primitive types are checked. Every other type, such as anyURI or gYear,
        // accepts any value here, although XML Schema restricts their lexical forms.
        default:
          return true;
      }
    }
    catch (NumberFormatException | DateTimeParseException ex)
    {
      return false;
    }
  }
}
