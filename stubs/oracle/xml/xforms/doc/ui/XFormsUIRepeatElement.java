// Stand-in for the XForms processor library's repeat (the maker's library can't be had): binds a
// node-set, one row per node; its properties hold the current index and the rows shown.
package oracle.xml.xforms.doc.ui;

import oracle.xml.xforms.doc.RepeatProperties;

import org.apache.xerces.dom.CoreDocumentImpl;

public class XFormsUIRepeatElement extends XFormsUICollectionElement
{
  private RepeatProperties properties;

  public XFormsUIRepeatElement(CoreDocumentImpl doc, String namespaceURI, String qualifiedName,
                               String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  public RepeatProperties getRepeatProperties()
  {
    if (properties == null)
      properties = new RepeatProperties(number("startindex", 1), number("number", -1));
    return properties;
  }

  private int number(String attr, int dflt)
  {
    try
    {
      return Integer.parseInt(getAttribute(attr).trim());
    }
    catch (NumberFormatException ex)
    {
      return dflt;
    }
  }
}
