// Stand-in for the XForms processor library's collection (the maker's library can't be had):
// group, switch and MobileXML uiobject; read-only and relevance follow its bound node.
package oracle.xml.xforms.doc.ui;

import org.apache.xerces.dom.CoreDocumentImpl;

public class XFormsUICollectionElement extends XFormsUIAbstractElement
{
  public XFormsUICollectionElement(CoreDocumentImpl doc, String namespaceURI,
                                   String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }
}
