// Stand-in for the XForms processor library's select and select1 (the maker's library can't be
// had): an item (or an itemset row) is selected when its value is the bound value (select1) or
// one of its space-separated values (select).
package oracle.xml.xforms.doc.ui;

import java.util.Arrays;
import java.util.Vector;

import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.exception.XFormsException;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XFormsUISelectionElement extends XFormsUIFormControlElement
{
  public XFormsUISelectionElement(CoreDocumentImpl doc, String namespaceURI,
                                  String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  /** Whether the item, or the current row of the itemset, with this unique id is selected. */
  public boolean isSelected(String uniqueId, Vector indices) throws XFormsException
  {
    XFormsUIAbstractElement choice = find(this, uniqueId);
    String itemValue = null;
    if (choice instanceof XFormsUIItemElement)
      itemValue = ((XFormsUIItemElement)choice).getItemValue(indices);
    else if (choice instanceof XFormsUIItemsetElement)
    {
      NodeList values = choice.getElementsByTagNameNS(XFormsConstants.XFORMS_NAMESPACE_URI,
                                                      XFormsConstants.VALUE);
      if (values.getLength() > 0)
        itemValue = ((XFormsUIValueElement)values.item(0)).getStorageValue(indices);
    }
    if (itemValue == null)
      return false;
    // rows beyond those of this element's own repeats are not used by its binding
    String value = getValue(indices);
    if (value == null)
      return false;
    if (XFormsConstants.SELECT1.equals(getLocalName()))
      return value.equals(itemValue);
    return Arrays.asList(value.trim().split("\\s+")).contains(itemValue);
  }

  private static XFormsUIAbstractElement find(Node parent, String uniqueId)
  {
    for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling())
    {
      if (c instanceof XFormsUIAbstractElement
          && uniqueId.equals(((XFormsUIAbstractElement)c).getUniqueId()))
        return (XFormsUIAbstractElement)c;
      XFormsUIAbstractElement f = find(c, uniqueId);
      if (f != null)
        return f;
    }
    return null;
  }
}
