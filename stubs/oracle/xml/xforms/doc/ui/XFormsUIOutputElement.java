// Stand-in for the XForms processor library's output control (the maker's library can't be
// had): shows its bound node, or the value of its value expression.
package oracle.xml.xforms.doc.ui;

import java.util.Vector;

import oracle.xml.xforms.doc.XFormsXPath;
import oracle.xml.xforms.exception.XFormsException;

import org.apache.xerces.dom.CoreDocumentImpl;

public class XFormsUIOutputElement extends XFormsUIFormControlElement
{
  public XFormsUIOutputElement(CoreDocumentImpl doc, String namespaceURI, String qualifiedName,
                               String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  /** The value attribute (an XPath expression), or null. */
  public String getValueXPathExpr()
  {
    String v = getAttribute("value");
    return v.length() == 0 ? null : v;
  }

  public String getValue(Vector indices) throws XFormsException
  {
    String expr = getValueXPathExpr();
    if (expr == null)
      return super.getValue(indices);
    return XFormsXPath.string(expr, getContextNode(indices), this);
  }
}
