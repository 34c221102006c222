// Stand-in for the XForms processor library's value element of an item or itemset (the maker's
// library can't be had): its bound node's value, else its text.
package oracle.xml.xforms.doc.ui;

import java.util.Vector;

import oracle.xml.xforms.doc.XFormsXPath;
import oracle.xml.xforms.exception.XFormsException;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.Node;

public class XFormsUIValueElement extends XFormsUIAbstractElement
{
  public XFormsUIValueElement(CoreDocumentImpl doc, String namespaceURI, String qualifiedName,
                              String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  public String getStorageValue(Vector indices) throws XFormsException
  {
    if (getAttribute("ref").length() == 0)
      return getTextContent().trim();
    Node n = getReferencedNode(indices);
    return n == null ? "" : XFormsXPath.valueOf(n);
  }
}
