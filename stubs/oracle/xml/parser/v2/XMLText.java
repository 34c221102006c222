// Stand-in for the XML parser library's text node (oracle.xml.parser.v2.XMLText).
package oracle.xml.parser.v2;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.TextImpl;

public class XMLText extends TextImpl implements XMLNode
{
  /** A text node of its own document; appending it elsewhere moves it there. */
  public XMLText(String data)
  {
    this(new XMLDocument(), data);
  }

  protected XMLText(CoreDocumentImpl doc, String data)
  {
    super(doc, data);
  }

  /** True when the text holds nothing but XML white space. */
  public boolean isWhiteSpaceNode()
  {
    String data = getData();
    for (int i = 0; i < data.length(); i++)
    {
      char c = data.charAt(i);
      if (c != ' ' && c != '\t' && c != '\n' && c != '\r')
        return false;
    }
    return true;
  }
}
