// Stand-in for the XML parser library's element (oracle.xml.parser.v2.XMLElement): a Xerces
// element whose names and namespace URI are interned (callers compare them with ==).
package oracle.xml.parser.v2;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementNSImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLElement extends ElementNSImpl implements XMLNSNode
{
  protected XMLElement(CoreDocumentImpl doc, String name)
  {
    super(doc, name);
    intern();
  }

  protected XMLElement(CoreDocumentImpl doc, String namespaceURI, String qualifiedName)
  {
    super(doc, namespaceURI, qualifiedName);
    intern();
  }

  protected XMLElement(CoreDocumentImpl doc, String namespaceURI, String qualifiedName,
                       String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
    intern();
  }

  private void intern()
  {
    name = name.intern();
    if (namespaceURI != null)
      namespaceURI = namespaceURI.intern();
    if (localName != null)
      localName = localName.intern();
  }

  /** The child elements with this local name in this namespace (null: no namespace). */
  public NodeList getChildrenByTagName(String localName, String namespaceURI)
  {
    XMLNodeList list = new XMLNodeList();
    for (Node n = getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() != Node.ELEMENT_NODE)
        continue;
      String local = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
      String ns = n.getNamespaceURI();
      if (local.equals(localName)
          && (namespaceURI == null ? ns == null : namespaceURI.equals(ns)))
        list.addNode(n);
    }
    return list;
  }

  /** The local name, preceded by "{namespace URI}" when the element has a namespace. */
  public String getExpandedName()
  {
    String local = localName != null ? localName : name;
    return namespaceURI == null ? local : "{" + namespaceURI + "}" + local;
  }

  public Node insertBefore(Node newChild, Node refChild) throws DOMException
  {
    return super.insertBefore(XMLDocument.adopt(getOwnerDocument(), newChild), refChild);
  }

  public Node replaceChild(Node newChild, Node oldChild) throws DOMException
  {
    return super.replaceChild(XMLDocument.adopt(getOwnerDocument(), newChild), oldChild);
  }
}
