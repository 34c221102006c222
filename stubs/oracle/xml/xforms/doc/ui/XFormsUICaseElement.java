// Stand-in for the XForms processor library's case of a switch (the maker's library can't be
// had): selected by its selected attribute, else the first case of its switch, until a toggle.
package oracle.xml.xforms.doc.ui;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.Node;

public class XFormsUICaseElement extends XFormsUICollectionElement
{
  private Boolean selected;

  public XFormsUICaseElement(CoreDocumentImpl doc, String namespaceURI, String qualifiedName,
                             String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  public boolean isSelected()
  {
    if (selected != null)
      return selected;
    Node parent = getParentNode();
    XFormsUICaseElement first = null;
    for (Node c = parent == null ? null : parent.getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof XFormsUICaseElement)
      {
        XFormsUICaseElement k = (XFormsUICaseElement)c;
        if (k.selected != null ? k.selected : "true".equals(k.getAttribute("selected")))
          return k == this;
        if (first == null)
          first = k;
      }
    return first == this;
  }

  /** Selects this case and deselects the other cases of its switch (the toggle action). */
  public void select()
  {
    for (Node c = getParentNode().getFirstChild(); c != null; c = c.getNextSibling())
      if (c instanceof XFormsUICaseElement)
        ((XFormsUICaseElement)c).selected = c == this;
  }
}
