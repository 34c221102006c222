// Stand-in for the XForms processor library's attribute (the maker's library can't be had): an
// attribute whose value holds {XPath expressions}, evaluated in its element's binding context.
package oracle.xml.xforms.doc;

import java.util.Vector;

import oracle.xml.parser.v2.XMLAttr;
import oracle.xml.xforms.exception.XFormsException;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.Node;

public class XFormsAttr extends XMLAttr
{
  public XFormsAttr(CoreDocumentImpl doc, String namespaceURI, String qualifiedName,
                    String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  /** The value with each {expression} replaced by its string value. */
  public String getXPathValue(Vector indices) throws XFormsException
  {
    String value = getValue();
    XFormsAbstractElement owner = (XFormsAbstractElement)getOwnerElement();
    Node context = owner instanceof XFormsReferrerAbstractElement
      ? ((XFormsReferrerAbstractElement)owner).getContextNode(indices)
      : XFormsReferrerAbstractElement.defaultContext(owner);
    StringBuilder out = new StringBuilder();
    int i = 0;
    while (i < value.length())
    {
      int open = value.indexOf('{', i);
      int close = open < 0 ? -1 : value.indexOf('}', open);
      if (close < 0)
      {
        out.append(value.substring(i));
        break;
      }
      out.append(value, i, open);
      try
      {
        String v = XFormsXPath.string(value.substring(open + 1, close), context, owner);
        out.append(v == null ? "" : v);
      }
      catch (XFormsException notXPath)
      {
        // braces that hold no expression (script, for instance) stay as written
        out.append(value, open, close + 1);
      }
      i = close + 1;
    }
    return out.toString();
  }
}
