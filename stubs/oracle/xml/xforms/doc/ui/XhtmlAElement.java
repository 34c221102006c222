// Stand-in for the XForms processor library's XHTML a element (the maker's library can't be
// had): a link whose href may come from a bound instance node (ref).
package oracle.xml.xforms.doc.ui;

import oracle.xml.xforms.doc.XFormsReferrerAbstractElement;

import org.apache.xerces.dom.CoreDocumentImpl;

public class XhtmlAElement extends XFormsReferrerAbstractElement
{
  public XhtmlAElement(CoreDocumentImpl doc, String namespaceURI, String qualifiedName,
                       String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }
}
