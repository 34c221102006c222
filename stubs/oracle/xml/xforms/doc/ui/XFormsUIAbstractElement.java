// Stand-in for the XForms processor library's UI element (the maker's library can't be had): a
// UI element that may bind instance nodes (label, help, hint, alert, choices, and the base of the
// controls). The model item properties of its bound node answer isReadOnly, isRelevant, ...
package oracle.xml.xforms.doc.ui;

import java.util.Vector;

import oracle.xml.xforms.doc.XFormsReferrerAbstractElement;
import oracle.xml.xforms.doc.model.XFormsInstanceItemElement;
import oracle.xml.xforms.exception.XFormsException;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.Node;

public class XFormsUIAbstractElement extends XFormsReferrerAbstractElement
{
  public XFormsUIAbstractElement(CoreDocumentImpl doc, String namespaceURI, String qualifiedName,
                                 String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  /** The bound node as an instance item, or null. */
  protected XFormsInstanceItemElement boundItem(Vector indices) throws XFormsException
  {
    Node n = getReferencedNode(indices);
    if (n != null && n.getNodeType() == Node.ATTRIBUTE_NODE)
      n = ((org.w3c.dom.Attr)n).getOwnerElement();
    return n instanceof XFormsInstanceItemElement ? (XFormsInstanceItemElement)n : null;
  }

  public boolean isReadOnly(Vector indices) throws XFormsException
  {
    XFormsInstanceItemElement item = boundItem(indices);
    return item != null && item.isReadOnly();
  }

  public boolean isRelevant(Vector indices) throws XFormsException
  {
    XFormsInstanceItemElement item = boundItem(indices);
    return item == null || item.isRelevant();
  }
}
