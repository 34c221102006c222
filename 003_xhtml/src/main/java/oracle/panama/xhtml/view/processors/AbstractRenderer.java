/*
 * Base for tree walkers over the rendered view. By default it accepts every node and does nothing
 * in process or postProcess. It maps five fixed one-letter prefixes to the view's namespace URIs,
 * so expressions over the view can use them. Subclasses also get helpers that list element
 * children, copy attributes, read style-namespace values and test whether a subtree carries any
 * content.
 */
package oracle.panama.xhtml.view.processors;

import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.walker.AbstractProcessingWalker;
import oracle.xml.parser.v2.NSResolver;
import oracle.xml.parser.v2.XMLNodeList;
import oracle.xml.xforms.XFormsConstants;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;

public abstract class AbstractRenderer extends AbstractProcessingWalker implements NSResolver
{
  /**
   * These prefixes are static and not final, so reassigning one changes what
   * resolveNamespacePrefix returns for every renderer.
   */
  public static String XHTML = "h";
  public static String EXTRA = "e";
  public static String STYLE = "s";
  public static String MXML  = "m";
  public static String XFORMS  = "f";

  @Override
  public short acceptNode(Node n)
  {
    return NodeFilter.FILTER_ACCEPT;
  }

  @Override
  public void process(Element e) {}
  @Override
  public void postProcess(Element e) {}

  @Override
  public NodeList getChildElements(Element e)
  {
    // Only element children are kept, in document order; text, comments and other nodes are
    // dropped, and an element without children yields an empty list.
    NodeList nl = e.getChildNodes();
    int len = nl.getLength();
    if (len > 0)
    {
      XMLNodeList xnl = new XMLNodeList(len);
      for (int i = 0; i < len; i++)
      {
        Node n = nl.item(i);
        if (n.getNodeType() == Node.ELEMENT_NODE)
          xnl.addNode(n);
      }
      return xnl;
    }
    return new XMLNodeList();
  }

  @Override
  public String resolveNamespacePrefix(String prefix)
  {
    // Any prefix other than the five listed resolves to null.
    String prefix_intern = prefix.intern();
    if (XHTML.equals(prefix_intern))
      return ViewConstants.XHTML_NS_URI;
    else if (EXTRA.equals(prefix_intern))
      return ViewConstants.EXTRA_NS_URI;
    else if (XFORMS.equals(prefix_intern))
      return XFormsConstants.XFORMS_NAMESPACE_URI;
    else if (MXML.equals(prefix_intern))
      return ViewConstants.MXML_NS_URI;
    else if (STYLE.equals(prefix_intern))
      return ViewConstants.STYLE_NS_URI;
    return null;
  }



  /**
   * Copies one namespaced attribute as a shallow clone, and only when the source has it.
   */
  void copyAttribute(Element d, Element s, String ns, String attr) throws Exception
  {
     Attr at = s.getAttributeNodeNS(ns, attr);
     if (at != null)
       d.setAttributeNodeNS((Attr)at.cloneNode(false));
  }

  void copyAttributes(Element d, Node s) throws Exception
  {
     NamedNodeMap n = s.getAttributes();
     if (n != null)
     {
       Node node = null;
       // The loop ends at the first null item; attributes whose local name equals T_LENGTH are
       // skipped, and clones are added with setAttributeNode.
       for (int i = 0; (node = n.item(i)) != null; i++)
         if (node.getNodeType() == Node.ATTRIBUTE_NODE &&
             !XFormsConstants.T_LENGTH.equals(node.getLocalName()))
          d.setAttributeNode((Attr)node.cloneNode(false));

     }
  }

  // get css property. returns "" if not found. the value is interned
  String getCssProperty(Node e, String prop)
  {
     if (e != null && e instanceof Element && prop != null)
     {
       String propAttr = ((Element)e).getAttributeNS(ViewConstants.STYLE_NS_URI, prop);
       return propAttr == null? "" : propAttr.intern();
     }
     return "";
  }

  /**
   * Checks n and all its following siblings, recursing into children. Content means an element
   * with a non-empty data, href, ref or src attribute, or a text node with non-whitespace text;
   * other node types are ignored. So <img src="a.png"/> is not empty, <p> </p> is empty, and a
   * null node counts as empty.
   */
  protected boolean isEmpty(Node n) {

    for (; n != null; n = n.getNextSibling()) {
      switch (n.getNodeType()) {
          case Node.ELEMENT_NODE: {
              Element      e = (Element)n;
              String data = e.getAttributeNS(null, "data");
              String href = e.getAttributeNS(null, "href");
              String ref  = e.getAttributeNS(null, "ref");
              String src  = e.getAttributeNS(null, "src");

              if(data!=null && !"".equals(data)) return false;
              if(href!=null && !"".equals(href)) return false;
              if(ref!=null  && !"".equals(ref)) return false;
              if(src!=null  && !"".equals(src)) return false;

              if(!isEmpty(n.getFirstChild())) return false;
              break;
          }
          case Node.TEXT_NODE: {
            String s = n.getNodeValue();
            if(s!=null && s.trim().length()>0) return false;
            break;
          }
      }
    }
    return true;
  }
  /**
   * Both namespace URI and local name must match, so an element without a namespace never matches
   * a given uri.
   */
  protected boolean isElement(Element e, String uri, String name) {
    return uri.equals(e.getNamespaceURI()) && name.equals(e.getLocalName());
  }
}
