// Stand-in for the XForms processor library's model (the maker's library can't be had): its
// instances, and the dependency graph of the model item properties its binds give, which
// rebuild() makes and recalculate() evaluates onto the instance nodes.
package oracle.xml.xforms.doc.model;

import java.util.Vector;

import oracle.xml.parser.v2.XMLNodeList;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsXPath;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.processor.dependency.Graph;
import oracle.xml.xforms.processor.dependency.InstanceNode;
import oracle.xml.xforms.processor.dependency.Vertex;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XFormsModelElement extends XFormsAbstractElement
{
  private Graph graph;

  public XFormsModelElement(CoreDocumentImpl doc, String namespaceURI, String qualifiedName,
                            String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  public NodeList getXFormsInstanceElements()
  {
    XMLNodeList list = new XMLNodeList();
    for (Node c = getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof XFormsInstanceElement)
        list.addNode(c);
    return list;
  }

  /** The root element of the first instance, or null. */
  public Element getDefaultInstanceRoot()
  {
    NodeList instances = getXFormsInstanceElements();
    return instances.getLength() == 0 ? null
      : ((XFormsInstanceElement)instances.item(0)).getRootElement();
  }

  /** The graph of the last rebuild, or null. */
  public Graph getDependencyGraph()
  {
    return graph;
  }

  /** Marks the instance nodes with their instance and model, and applies the binds. */
  public void rebuild() throws XFormsException
  {
    NodeList instances = getXFormsInstanceElements();
    for (int i = 0; i < instances.getLength(); i++)
    {
      XFormsInstanceElement instance = (XFormsInstanceElement)instances.item(i);
      Element root = instance.getRootElement();
      if (root instanceof XFormsInstanceItemElement)
      {
        ((XFormsInstanceItemElement)root).setXFormsInstanceElementRecursive(instance);
        ((XFormsInstanceItemElement)root).setXFormsModelElementRecursive(this);
      }
    }
    Vector vertices = new Vector();
    NodeList binds = getElementsByTagNameNS(XFormsConstants.XFORMS_NAMESPACE_URI,
                                            XFormsConstants.BIND);
    for (int b = 0; b < binds.getLength(); b++)
    {
      XFormsModelItemElement bind = (XFormsModelItemElement)binds.item(b);
      NodeList nodes = bind.getBoundNodes();
      for (int n = 0; n < nodes.getLength(); n++)
      {
        Node node = nodes.item(n);
        if (!(node instanceof XFormsInstanceItemElement))
          continue;
        XFormsInstanceItemElement item = (XFormsInstanceItemElement)node;
        String type = bind.getAttribute(XFormsConstants.TYPE);
        if (type.length() > 0)
          item.setType(type);
        for (XFormsModelItemPropertyType kind : XFormsModelItemPropertyType.ALL)
        {
          String expr = bind.getAttribute(kind.getName());
          if (expr.length() > 0)
            vertices.add(new Vertex(item, new XFormsModelItemProperty(kind, expr, bind)));
        }
      }
    }
    graph = new Graph(vertices);
  }

  /** Evaluates the properties in graph order: values first (repeated until stable), then the rest. */
  public void recalculate() throws XFormsException
  {
    if (graph == null)
      rebuild();
    Vector ordered = graph.getOrderedVertices();
    // Calculates are rerun over the whole ordered list until a pass changes no value, with at most
    // size + 1 passes. XForms recalculation instead evaluates each vertex once, in dependency
    // order.
    for (int pass = 0; pass <= ordered.size(); pass++)
    {
      boolean changed = false;
      for (Object o : ordered)
      {
        Vertex v = (Vertex)o;
        XFormsModelItemProperty mip = v.getModelItemProperty();
        if (mip.getType() != XFormsModelItemPropertyType.CALCULATE)
          continue;
        Node node = (Node)v.getInstanceNode();
        String value = XFormsXPath.string((String)mip.getXPathExpr(), node, mip.getBind());
        if (!value.equals(XFormsXPath.valueOf(node)))
        {
          XFormsXPath.setValue(node, value);
          changed = true;
        }
      }
      if (!changed)
        break;
    }
    for (Object o : ordered)
    {
      Vertex v = (Vertex)o;
      XFormsModelItemProperty mip = v.getModelItemProperty();
      XFormsInstanceItemElement item = (XFormsInstanceItemElement)v.getInstanceNode();
      if (mip.getType() == XFormsModelItemPropertyType.CALCULATE)
      {
        item.setProperty(mip.getType(), true);
        continue;
      }
      boolean b = XFormsXPath.bool((String)mip.getXPathExpr(), item, mip.getBind());
      item.setProperty(mip.getType(), b);
    }
  }
}
