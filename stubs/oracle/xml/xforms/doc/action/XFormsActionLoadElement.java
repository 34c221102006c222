// Stand-in for the XForms processor library's load action (the maker's library can't be had):
// the URI comes from its bound node or its resource (or src) attribute, resolved on a base URL.
package oracle.xml.xforms.doc.action;

import java.net.MalformedURLException;
import java.net.URL;

import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsXPath;
import oracle.xml.xforms.exception.XFormsException;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.Node;

public class XFormsActionLoadElement extends XFormsActionControlElement
{
  public XFormsActionLoadElement(CoreDocumentImpl doc, String namespaceURI, String qualifiedName,
                                 String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  /** The absolute URI to load, or null when there is none. */
  public String getUriWithBaseURL(URL base) throws XFormsException
  {
    String uri = null;
    if (hasAttribute(XFormsConstants.REF) || hasAttribute(XFormsConstants.BIND))
    {
      Node n = getReferencedNode();
      uri = n == null ? null : XFormsXPath.valueOf(n).trim();
    }
    if (uri == null || uri.length() == 0)
      uri = getAttribute(XFormsConstants.RESOURCE);
    if (uri.length() == 0)
      uri = getAttribute(XFormsConstants.SRC);
    if (uri.length() == 0)
      return null;
    try
    {
      return base == null ? uri : new URL(base, uri).toExternalForm();
    }
    catch (MalformedURLException ex)
    {
      throw new XFormsException(ex.getMessage(), ex);
    }
  }
}
