// Stand-in for the XForms processor library's instance element (the maker's library can't be
// had): holds one instance document, inline or loaded from its src.
package oracle.xml.xforms.doc.model;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XFormsInstanceElement extends XFormsModelItemElement
{
  public XFormsInstanceElement(CoreDocumentImpl doc, String namespaceURI, String qualifiedName,
                               String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  /** The root element of the instance data, or null. */
  public Element getRootElement()
  {
    for (Node c = getFirstChild(); c != null; c = c.getNextSibling())
      if (c.getNodeType() == Node.ELEMENT_NODE)
        return (Element)c;
    return null;
  }
}
