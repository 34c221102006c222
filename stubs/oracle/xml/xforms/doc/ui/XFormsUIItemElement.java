// Stand-in for the XForms processor library's item (the maker's library can't be had): its value
// is that of its value child.
package oracle.xml.xforms.doc.ui;

import java.util.Vector;

import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.exception.XFormsException;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.Node;

public class XFormsUIItemElement extends XFormsUIAbstractElement
{
  public XFormsUIItemElement(CoreDocumentImpl doc, String namespaceURI, String qualifiedName,
                             String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  public String getItemValue(Vector indices) throws XFormsException
  {
    for (Node c = getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof XFormsUIValueElement)
        return ((XFormsUIValueElement)c).getStorageValue(indices);
    return "";
  }
}
