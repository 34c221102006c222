// Stand-in for the XForms processor library's form control (the maker's library can't be had):
// input, secret, textarea, range, trigger, submit, upload; the value, type and model item
// properties of its bound node.
package oracle.xml.xforms.doc.ui;

import java.util.Vector;

import oracle.xml.xforms.doc.XFormsXPath;
import oracle.xml.xforms.doc.model.XFormsInstanceItemElement;
import oracle.xml.xforms.exception.XFormsException;

import org.apache.xerces.dom.CoreDocumentImpl;

public class XFormsUIFormControlElement extends XFormsUIAbstractElement
{
  public XFormsUIFormControlElement(CoreDocumentImpl doc, String namespaceURI,
                                    String qualifiedName, String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  /** The string value of the bound node, or null when nothing is bound. */
  public String getValue(Vector indices) throws XFormsException
  {
    return XFormsXPath.valueOf(getReferencedNode(indices));
  }

  /** The primitive XML Schema type of the bound node (such as "decimal"), or null. */
  public String getPrimitiveType(Vector indices) throws XFormsException
  {
    XFormsInstanceItemElement item = boundItem(indices);
    return item == null ? null : item.getPrimitiveType();
  }

  public boolean isRequired(Vector indices) throws XFormsException
  {
    XFormsInstanceItemElement item = boundItem(indices);
    return item != null && item.isRequired();
  }

  public boolean isValid(Vector indices) throws XFormsException
  {
    XFormsInstanceItemElement item = boundItem(indices);
    return item == null || item.isValid();
  }
}
