package oracle.panama.xhtml.view;

import java.util.Stack;
import java.util.Vector;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsReferrerAbstractElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRenderingContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Helpers the view processors share to write the view: attributes and elements in the extra
 * namespace under the prefix the NamespaceProcessor chose, copies of source elements, and the
 * repeat rows of the rendering context.
 */
public final class ViewUtil
{
  private ViewUtil()
  {
  }

  /** The prefix recorded in the context for a namespace key, else the key itself. */
  private static String prefix(XFormsRenderingContext context, String namespaceKey)
  {
    Object p = context == null ? null : context.getProperty(namespaceKey);
    return p == null ? namespaceKey : (String)p;
  }

  public static void setAttributeNS(XFormsRenderingContext context, Element e, String namespaceKey,
                                    String namespaceURI, String localName, String value)
  {
    e.setAttributeNS(namespaceURI, prefix(context, namespaceKey) + ":" + localName, value);
  }

  public static void setExtraAttribute(XFormsRenderingContext context, Element e,
                                       String localName, String value)
  {
    setAttributeNS(context, e, ViewConstants.EXTRA_NS_PREFIX_KEY, ViewConstants.EXTRA_NS_URI,
                   localName, value);
  }

  public static void setAttribute(XFormsRenderingContext context, Element e, String name,
                                  String value)
  {
    e.setAttribute(name, value);
  }

  /** Sets extra:uid, the id that names a control in requests and scripts. */
  public static void setUniqueIdAttribute(XFormsRenderingContext context, Element e,
                                          String uniqueId)
  {
    setExtraAttribute(context, e, ViewConstants.UID, uniqueId);
  }

  public static Element createExtraElement(XFormsRenderingContext context, Document doc,
                                           String localName)
  {
    return doc.createElementNS(ViewConstants.EXTRA_NS_URI,
                               prefix(context, ViewConstants.EXTRA_NS_PREFIX_KEY) + ":" + localName);
  }

  /** A copy of the element, with its attributes (and its content when deep), made in doc. */
  public static Element createCopy(XFormsAbstractElement source, XMLDocument doc, boolean deep)
  {
    Element copy = doc.createElementNS(source.getNamespaceURI(), source.getNodeName());
    NamedNodeMap attrs = source.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++)
    {
      Attr a = (Attr)attrs.item(i);
      copy.setAttributeNS(a.getNamespaceURI(), a.getName(), a.getValue());
    }
    if (deep)
      for (org.w3c.dom.Node c = source.getFirstChild(); c != null; c = c.getNextSibling())
        copy.appendChild(doc.importNode(c, true));
    return copy;
  }

  /** A copy of the context's repeat row stack (REPEAT_CONTEXT_STACK), empty when there is none. */
  public static Vector getRepeatContextStackCopy(XFormsRenderingContext context)
  {
    Stack stack = (Stack)context.getProperty(ViewConstants.REPEAT_CONTEXT_STACK);
    return stack == null ? new Vector() : new Vector(stack);
  }

  /** The nodes the element binds at the context's current repeat rows. */
  public static NodeList getReferencedNodeList(XFormsRenderingContext context,
                                               XFormsReferrerAbstractElement referrer)
    throws XFormsException
  {
    return referrer.getReferencedNodeList(getRepeatContextStackCopy(context));
  }
}
