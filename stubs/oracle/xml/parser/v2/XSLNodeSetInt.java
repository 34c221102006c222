// Stand-in for the XML parser library's compiled node-set expression
// (oracle.xml.parser.v2.XSLNodeSetInt): a javax.xml.xpath expression.
package oracle.xml.parser.v2;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XSLNodeSetInt
{
  private final String source;
  private final XPathExpression expr;

  XSLNodeSetInt(String source, XPathExpression expr)
  {
    this.source = source;
    this.expr = expr;
  }

  /** The selected nodes, copied into a list that later changes of the tree do not affect. */
  NodeList select(Node context) throws XSLException
  {
    NodeList found;
    try
    {
      synchronized (expr)
      {
        found = (NodeList)expr.evaluate(context, XPathConstants.NODESET);
      }
    }
    catch (XPathExpressionException e)
    {
      throw new XSLException("XPath " + source + ": " + e.getMessage(), e);
    }
    XMLNodeList list = new XMLNodeList(found.getLength());
    for (int i = 0; i < found.getLength(); i++)
      list.addNode(found.item(i));
    return list;
  }
}
