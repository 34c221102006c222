// Stand-in for the XForms processor library's copy element of an itemset (the maker's library can't be had).
package oracle.xml.xforms.doc.ui;

import org.apache.xerces.dom.CoreDocumentImpl;

public class XFormsUICopyElement extends XFormsUIAbstractElement
{
  public XFormsUICopyElement(CoreDocumentImpl doc, String namespaceURI, String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }
}
