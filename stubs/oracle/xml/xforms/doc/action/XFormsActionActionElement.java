// Stand-in for the XForms processor library's action element (the maker's library can't be
// had): runs its child actions in order.
package oracle.xml.xforms.doc.action;

import org.apache.xerces.dom.CoreDocumentImpl;

public class XFormsActionActionElement extends XFormsActionControlElement
{
  public XFormsActionActionElement(CoreDocumentImpl doc, String namespaceURI,
                                   String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }
}
