// Stand-in for the XForms processor library's model item property kinds (the maker's library
// can't be had): one constant object per kind, compared by identity.
package oracle.xml.xforms.doc.model;

public final class XFormsModelItemPropertyType
{
  public static final XFormsModelItemPropertyType CALCULATE = new XFormsModelItemPropertyType("calculate");
  public static final XFormsModelItemPropertyType CONSTRAINT = new XFormsModelItemPropertyType("constraint");
  public static final XFormsModelItemPropertyType READONLY = new XFormsModelItemPropertyType("readonly");
  public static final XFormsModelItemPropertyType RELEVANT = new XFormsModelItemPropertyType("relevant");
  public static final XFormsModelItemPropertyType REQUIRED = new XFormsModelItemPropertyType("required");

  static final XFormsModelItemPropertyType[] ALL =
    { CALCULATE, READONLY, RELEVANT, REQUIRED, CONSTRAINT };

  private final String name;

  private XFormsModelItemPropertyType(String name)
  {
    this.name = name;
  }

  /** The bind attribute that holds a property of this kind. */
  public String getName()
  {
    return name;
  }

  public String toString()
  {
    return name;
  }
}
