// Stand-in for the XForms processor library's MobileXML handler element (the maker's library can't be had): a script handler of an event.
package oracle.xml.xforms.doc.ui;

import oracle.xml.xforms.doc.XFormsAbstractElement;

import org.apache.xerces.dom.CoreDocumentImpl;

public class MxmlHandlerElement extends XFormsAbstractElement
{
  public MxmlHandlerElement(CoreDocumentImpl doc, String namespaceURI, String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }
}
