// Stand-in for the XForms processor library's MobileXML uiparam (the maker's library can't be
// had): a parameter of a uiobject, bound like an output.
package oracle.xml.xforms.doc.ui;

import org.apache.xerces.dom.CoreDocumentImpl;

public class XFormsUIParamElement extends XFormsUIOutputElement
{
  public XFormsUIParamElement(CoreDocumentImpl doc, String namespaceURI, String qualifiedName,
                              String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }
}
