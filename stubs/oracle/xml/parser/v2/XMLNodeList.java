// Stand-in for the XML parser library's node list (oracle.xml.parser.v2.XMLNodeList).
package oracle.xml.parser.v2;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLNodeList implements NodeList
{
  private final List<Node> nodes;

  public XMLNodeList()
  {
    nodes = new ArrayList<Node>();
  }

  public XMLNodeList(int size)
  {
    nodes = new ArrayList<Node>(size);
  }

  public void addNode(Node node)
  {
    nodes.add(node);
  }

  public Node item(int index)
  {
    return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
  }

  public int getLength()
  {
    return nodes.size();
  }
}
