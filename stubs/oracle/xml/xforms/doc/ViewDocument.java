// Stand-in for the XForms processor library's view document (the maker's library can't be had):
// the plain document a view is rendered into.
package oracle.xml.xforms.doc;

import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Node;

public class ViewDocument extends XMLDocument
{
  public ViewDocument()
  {
  }

  /** Drops the rendered content. */
  public void disposeDocument()
  {
    Node child;
    while ((child = getFirstChild()) != null)
      removeChild(child);
  }
}
