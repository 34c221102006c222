// Stand-in for the XForms processor library's model item property (the maker's library can't be
// had): a property kind, its XPath expression and the bind that gives it.
package oracle.xml.xforms.doc.model;

public class XFormsModelItemProperty
{
  private final XFormsModelItemPropertyType type;
  private final String xpathExpr;
  private final XFormsModelItemElement bind;

  public XFormsModelItemProperty(XFormsModelItemPropertyType type, String xpathExpr,
                                 XFormsModelItemElement bind)
  {
    this.type = type;
    this.xpathExpr = xpathExpr;
    this.bind = bind;
  }

  public XFormsModelItemPropertyType getType()
  {
    return type;
  }

  /** The expression (a String). */
  public Object getXPathExpr()
  {
    return xpathExpr;
  }

  public XFormsModelItemElement getBind()
  {
    return bind;
  }
}
