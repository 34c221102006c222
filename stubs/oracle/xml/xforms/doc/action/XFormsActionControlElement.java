// Stand-in for the XForms processor library's action element (the maker's library can't be had):
// an XForms action (send, reset, setfocus, toggle, dispatch, ...). Without row positions given,
// its binding uses the current index of each enclosing repeat.
package oracle.xml.xforms.doc.action;

import java.util.Vector;

import oracle.xml.xforms.doc.XFormsReferrerAbstractElement;
import oracle.xml.xforms.doc.ui.XFormsUIRepeatElement;
import oracle.xml.xforms.exception.XFormsException;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.Node;

public class XFormsActionControlElement extends XFormsReferrerAbstractElement
{
  public XFormsActionControlElement(CoreDocumentImpl doc, String namespaceURI,
                                    String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  /** The zero-based current rows of the enclosing repeats, outermost first. */
  public Vector getCurrentIndices()
  {
    Vector rows = new Vector();
    for (Node p = getParentNode(); p != null; p = p.getParentNode())
      if (p instanceof XFormsUIRepeatElement)
        rows.add(0, ((XFormsUIRepeatElement)p).getRepeatProperties().getIndex() - 1);
    return rows;
  }

  public Node getReferencedNode() throws XFormsException
  {
    return getReferencedNode(getCurrentIndices());
  }

  public Node getContextNode() throws XFormsException
  {
    return getContextNode(getCurrentIndices());
  }
}
