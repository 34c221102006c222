// Stand-in for the XForms processor library's binding element (the maker's library can't be
// had): an element that refers to instance nodes through ref, nodeset, bind or model. Bindings
// are evaluated with XPath in the context of the enclosing bound group, repeat and itemset rows;
// the Vector given holds the zero-based rows of the enclosing repeats and itemsets, outermost
// first.
package oracle.xml.xforms.doc;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import oracle.xml.parser.v2.XMLNodeList;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.model.XFormsModelElement;
import oracle.xml.xforms.doc.model.XFormsModelItemElement;
import oracle.xml.xforms.doc.ui.XFormsUIItemsetElement;
import oracle.xml.xforms.doc.ui.XFormsUIRepeatElement;
import oracle.xml.xforms.exception.XFormsException;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XFormsReferrerAbstractElement extends XFormsAbstractElement
{
  public XFormsReferrerAbstractElement(CoreDocumentImpl doc, String namespaceURI,
                                       String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  /** The first node bound by this element, or null. */
  public Node getReferencedNode(Vector indices) throws XFormsException
  {
    NodeList nodes = getReferencedNodeList(indices);
    return nodes == null || nodes.getLength() == 0 ? null : nodes.item(0);
  }

  /** The nodes bound by this element (null when it has no binding). */
  public NodeList getReferencedNodeList(Vector indices) throws XFormsException
  {
    return bind(this, getContextNode(indices));
  }

  /** The node this element's binding is evaluated against. */
  public Node getContextNode(Vector indices) throws XFormsException
  {
    List<XFormsAbstractElement> chain = new ArrayList<XFormsAbstractElement>();
    for (Node p = getParentNode(); p instanceof XFormsAbstractElement; p = p.getParentNode())
      chain.add(0, (XFormsAbstractElement)p);
    Node context = defaultContext(this);
    int row = 0;
    for (XFormsAbstractElement a : chain)
    {
      if (a instanceof XFormsModelElement)
        context = ((XFormsModelElement)a).getDefaultInstanceRoot();
      if (!(a instanceof XFormsReferrerAbstractElement) || !hasBinding(a))
        continue;
      NodeList nodes = bind(a, context);
      if (a instanceof XFormsUIRepeatElement || a instanceof XFormsUIItemsetElement)
      {
        int i = indices != null && row < indices.size() ? ((Number)indices.get(row)).intValue() : 0;
        row++;
        context = nodes != null && i >= 0 && i < nodes.getLength() ? nodes.item(i) : null;
      }
      else if (nodes != null && nodes.getLength() > 0)
        context = nodes.item(0);
    }
    return context;
  }

  static boolean hasBinding(Element e)
  {
    return e.hasAttribute(XFormsConstants.REF) || e.hasAttribute(XFormsConstants.NODESET)
      || e.hasAttribute(XFormsConstants.BIND) || e.hasAttribute(XFormsConstants.MODEL);
  }

  /** The nodes element e binds in this context (null: e has no binding). */
  static NodeList bind(XFormsAbstractElement e, Node context) throws XFormsException
  {
    XFormsDocument doc = e.getXFormsDocument();
    String bindId = e.getAttribute(XFormsConstants.BIND);
    if (bindId.length() > 0)
    {
      XFormsAbstractElement b = doc.getElementByXFormsId(bindId);
      if (!(b instanceof XFormsModelItemElement))
        throw new XFormsException("No bind with id " + bindId);
      return ((XFormsModelItemElement)b).getBoundNodes();
    }
    String modelId = e.getAttribute(XFormsConstants.MODEL);
    if (modelId.length() > 0)
    {
      XFormsAbstractElement m = doc.getElementByXFormsId(modelId);
      if (!(m instanceof XFormsModelElement))
        throw new XFormsException("No model with id " + modelId);
      context = ((XFormsModelElement)m).getDefaultInstanceRoot();
    }
    String expr = e.getAttribute(XFormsConstants.NODESET);
    if (expr.length() == 0)
      expr = e.getAttribute(XFormsConstants.REF);
    if (expr.length() == 0)
    {
      if (modelId.length() == 0)
        return null;
      XMLNodeList l = new XMLNodeList();
      if (context != null)
        l.addNode(context);
      return l;
    }
    return XFormsXPath.nodes(expr, context, e);
  }

  /** The root of the default instance of the element's model (the first model by default). */
  static Node defaultContext(XFormsAbstractElement e)
  {
    for (Node p = e; p != null; p = p.getParentNode())
      if (p instanceof XFormsModelElement)
        return ((XFormsModelElement)p).getDefaultInstanceRoot();
    XFormsModelElement[] models = e.getXFormsDocument().getAllXFormsModelElements();
    return models.length == 0 ? null : models[0].getDefaultInstanceRoot();
  }
}
