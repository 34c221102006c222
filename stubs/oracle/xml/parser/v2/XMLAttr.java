// Stand-in for the XML parser library's attribute (oracle.xml.parser.v2.XMLAttr), names interned.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.AttrNSImpl;
import org.apache.xerces.dom.CoreDocumentImpl;

public class XMLAttr extends AttrNSImpl implements XMLNode
{
  protected XMLAttr(CoreDocumentImpl doc, String name)
  {
    super(doc, name);
    intern();
  }

  protected XMLAttr(CoreDocumentImpl doc, String namespaceURI, String qualifiedName)
  {
    super(doc, namespaceURI, qualifiedName);
    intern();
  }

  protected XMLAttr(CoreDocumentImpl doc, String namespaceURI, String qualifiedName,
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

  /** The name with its prefix, as written. */
  public String getQualifiedName()
  {
    return getNodeName();
  }
}
