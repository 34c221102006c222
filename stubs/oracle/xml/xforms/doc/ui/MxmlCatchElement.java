// Stand-in for the XForms processor library's MobileXML catch element (the maker's library can't be had): an aural event catcher.
package oracle.xml.xforms.doc.ui;

import oracle.xml.xforms.doc.XFormsAbstractElement;

import org.apache.xerces.dom.CoreDocumentImpl;

public class MxmlCatchElement extends XFormsAbstractElement
{
  public MxmlCatchElement(CoreDocumentImpl doc, String namespaceURI, String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }
}
