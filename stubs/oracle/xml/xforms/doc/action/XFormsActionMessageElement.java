// Stand-in for the XForms processor library's message action (the maker's library can't be
// had): its level (modal, modeless or ephemeral) and its content.
package oracle.xml.xforms.doc.action;

import org.apache.xerces.dom.CoreDocumentImpl;

public class XFormsActionMessageElement extends XFormsActionControlElement
{
  public XFormsActionMessageElement(CoreDocumentImpl doc, String namespaceURI,
                                    String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  public String getLevel()
  {
    String level = getAttribute("level");
    return level.length() == 0 ? "modal" : level;
  }
}
