// Stand-in for the XML parser library's node type (oracle.xml.parser.v2.XMLNode): an interface
// carried by every node class of this stand-in; XPath goes to javax.xml.xpath.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public interface XMLNode extends Node
{
  /** Nodes selected by the XPath expression, with this node as context. */
  default NodeList selectNodes(String xpath) throws XSLException
  {
    return XSLExprBase.createNodeSetExpr(xpath, XSLExprBase.resolverOf(this)).select(this);
  }

  default NodeList selectNodes(XSLNodeSetInt expr) throws XSLException
  {
    return expr.select(this);
  }

  /** Writes this node as XML text (no XML declaration). */
  default void print(PrintWriter out) throws IOException
  {
    XMLPrinter.print(this, out);
  }

  default void print(OutputStream out) throws IOException
  {
    print(out, "UTF-8");
  }

  default void print(OutputStream out, String encoding) throws IOException
  {
    XMLPrinter.print(this, out, encoding);
  }

  /** The text content of this node. */
  default String getText()
  {
    return getTextContent();
  }

  /** A property kept on the node (its DOM user data under that key). */
  default Object getProperty(String key)
  {
    return getUserData(key);
  }
}
