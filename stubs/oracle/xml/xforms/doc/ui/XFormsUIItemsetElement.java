// Stand-in for the XForms processor library's itemset (the maker's library can't be had): binds a node-set, one item per node.
package oracle.xml.xforms.doc.ui;

import org.apache.xerces.dom.CoreDocumentImpl;

public class XFormsUIItemsetElement extends XFormsUIAbstractElement
{
  public XFormsUIItemsetElement(CoreDocumentImpl doc, String namespaceURI, String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }
}
