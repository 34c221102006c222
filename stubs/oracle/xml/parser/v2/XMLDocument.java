// Stand-in for the XML parser library's document (oracle.xml.parser.v2.XMLDocument): a Xerces
// DOM document whose node factories make this stand-in's node classes, so every node is an XMLNode.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.CDATASectionImpl;
import org.apache.xerces.dom.CommentImpl;
import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.DocumentFragmentImpl;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.EntityReferenceImpl;
import org.apache.xerces.dom.ProcessingInstructionImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class XMLDocument extends DocumentImpl implements XMLNode
{
  public XMLDocument()
  {
  }

  public Element createElement(String tagName) throws DOMException
  {
    if (errorChecking && !isXMLName(tagName, false))
      throw new DOMException(DOMException.INVALID_CHARACTER_ERR, "Invalid name: " + tagName);
    return new XMLElement(this, tagName);
  }

  public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException
  {
    return new XMLElement(this, namespaceURI, qualifiedName);
  }

  public Element createElementNS(String namespaceURI, String qualifiedName, String localName)
    throws DOMException
  {
    return new XMLElement(this, namespaceURI, qualifiedName, localName);
  }

  public Attr createAttribute(String name) throws DOMException
  {
    if (errorChecking && !isXMLName(name, false))
      throw new DOMException(DOMException.INVALID_CHARACTER_ERR, "Invalid name: " + name);
    return new XMLAttr(this, name);
  }

  public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException
  {
    return new XMLAttr(this, namespaceURI, qualifiedName);
  }

  public Attr createAttributeNS(String namespaceURI, String qualifiedName, String localName)
    throws DOMException
  {
    return new XMLAttr(this, namespaceURI, qualifiedName, localName);
  }

  public Text createTextNode(String data)
  {
    return new XMLText(this, data);
  }

  public CDATASection createCDATASection(String data) throws DOMException
  {
    return new CDATA(this, data);
  }

  public Comment createComment(String data)
  {
    return new XMLComment(this, data);
  }

  public ProcessingInstruction createProcessingInstruction(String target, String data)
    throws DOMException
  {
    return new PI(this, target, data);
  }

  public EntityReference createEntityReference(String name) throws DOMException
  {
    return new EntityRef(this, name);
  }

  public DocumentFragment createDocumentFragment()
  {
    return new Fragment(this);
  }

  public DocumentType createDocumentType(String qualifiedName, String publicID, String systemID)
    throws DOMException
  {
    return new DTD(this, qualifiedName, publicID, systemID);
  }

  public Node insertBefore(Node newChild, Node refChild) throws DOMException
  {
    return super.insertBefore(adopt(this, newChild), refChild);
  }

  public Node replaceChild(Node newChild, Node oldChild) throws DOMException
  {
    return super.replaceChild(adopt(this, newChild), oldChild);
  }

  /** A node made for another document (such as new XMLText(String)) is moved into this one. */
  static Node adopt(Document doc, Node child)
  {
    if (child == null || child.getNodeType() == Node.DOCUMENT_NODE
        || child.getOwnerDocument() == doc)
      return child;
    Node adopted = doc.adoptNode(child);
    return adopted != null ? adopted : doc.importNode(child, true);
  }

  static class CDATA extends CDATASectionImpl implements XMLNode
  {
    CDATA(CoreDocumentImpl doc, String data)
    {
      super(doc, data);
    }
  }

  static class XMLComment extends CommentImpl implements XMLNode
  {
    XMLComment(CoreDocumentImpl doc, String data)
    {
      super(doc, data);
    }
  }

  static class PI extends ProcessingInstructionImpl implements XMLNode
  {
    PI(CoreDocumentImpl doc, String target, String data)
    {
      super(doc, target, data);
    }
  }

  static class EntityRef extends EntityReferenceImpl implements XMLNode
  {
    EntityRef(CoreDocumentImpl doc, String name)
    {
      super(doc, name);
    }
  }

  static class Fragment extends DocumentFragmentImpl implements XMLNSNode
  {
    Fragment(CoreDocumentImpl doc)
    {
      super(doc);
    }

    public Node insertBefore(Node newChild, Node refChild) throws DOMException
    {
      return super.insertBefore(adopt(getOwnerDocument(), newChild), refChild);
    }
  }
}
