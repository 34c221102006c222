// Stand-in for the XForms processor library's model item element (the maker's library can't be
// had): a bind. Its nodeset is evaluated in the context of the enclosing bind's first node, or of
// its model's default instance root; its attributes give the model item properties.
package oracle.xml.xforms.doc.model;

import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsReferrerAbstractElement;
import oracle.xml.xforms.doc.XFormsXPath;
import oracle.xml.xforms.exception.XFormsException;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XFormsModelItemElement extends XFormsReferrerAbstractElement
{
  public XFormsModelItemElement(CoreDocumentImpl doc, String namespaceURI, String qualifiedName,
                                String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  public XFormsModelElement getXFormsModelElement()
  {
    for (Node p = getParentNode(); p != null; p = p.getParentNode())
      if (p instanceof XFormsModelElement)
        return (XFormsModelElement)p;
    return null;
  }

  /** The nodes this bind applies to. */
  public NodeList getBoundNodes() throws XFormsException
  {
    Node context;
    if (getParentNode() instanceof XFormsModelItemElement)
    {
      NodeList outer = ((XFormsModelItemElement)getParentNode()).getBoundNodes();
      context = outer.getLength() == 0 ? null : outer.item(0);
    }
    else
      context = getXFormsModelElement().getDefaultInstanceRoot();
    String expr = getAttribute(XFormsConstants.NODESET);
    if (expr.length() == 0)
      expr = getAttribute(XFormsConstants.REF);
    if (expr.length() == 0)
      expr = ".";
    return XFormsXPath.nodes(expr, context, this);
  }
}
