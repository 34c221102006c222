// Stand-in for the XForms processor library's setvalue action (the maker's library can't be
// had): sets its bound node to the value of its value expression, or to its text.
package oracle.xml.xforms.doc.action;

import oracle.xml.xforms.exception.XFormsException;

import org.apache.xerces.dom.CoreDocumentImpl;

public class XFormsActionSetValueElement extends XFormsActionControlElement
{
  public XFormsActionSetValueElement(CoreDocumentImpl doc, String namespaceURI,
                                     String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  /** The value attribute (an XPath expression), or null. */
  public Object getValueExpression() throws XFormsException
  {
    String v = getAttribute("value");
    return v.length() == 0 ? null : v;
  }
}
