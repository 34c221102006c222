// Stand-in for the XML parser library's namespace-aware node type (oracle.xml.parser.v2.XMLNSNode).
package oracle.xml.parser.v2;

import org.w3c.dom.Node;

public interface XMLNSNode extends XMLNode
{
  /** Appends text to the node's last text child, or as a new text child (even when empty). */
  default void addText(String text)
  {
    Node last = getLastChild();
    if (last != null && last.getNodeType() == Node.TEXT_NODE)
      ((org.w3c.dom.Text)last).appendData(text);
    else
      appendChild(getOwnerDocument().createTextNode(text));
  }
}
