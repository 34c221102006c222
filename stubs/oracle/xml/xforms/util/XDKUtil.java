// Stand-in for the XForms processor library's XPath-to-ECMAScript helper (the maker's library
// can't be had): the script evaluates the expression on the client with the XPath support the
// page loads (XPathUtil.js), in the context of the node's instance variable.
package oracle.xml.xforms.util;

import oracle.xml.parser.v2.XSLException;
import oracle.xml.xforms.processor.dependency.InstanceNode;

import org.w3c.dom.Node;

public class XDKUtil
{
  private static final XDKUtil INSTANCE = new XDKUtil();

  public static XDKUtil getInstance()
  {
    return INSTANCE;
  }

  /**
   * A script expression evaluating expr in the context of node; returnType is 1 for a boolean,
   * 2 for a number and 3 for a string.
   */
  public String getJSFromExpr(Node context, Object expr, int returnType) throws XSLException
  {
    if (expr == null)
      throw new XSLException("No expression");
    String ctx = context instanceof InstanceNode ? ((InstanceNode)context).getInstanceId() : "";
    String e = expr.toString().replace("\\", "\\\\").replace("'", "\\'");
    return "evalXPath('" + e + "','" + ctx + "'," + returnType + ")";
  }
}
