// Stand-in for the XForms processor library's upload storage (the maker's library can't be had):
// binary data of an upload control held apart from its instance node until submitted.
package oracle.xml.xforms.doc.model;

import org.w3c.dom.Node;

public class BinaryInstanceStorage
{
  private final Node node;
  private final String data;

  public BinaryInstanceStorage(Node node, String data)
  {
    this.node = node;
    this.data = data;
  }

  /** Puts the data back into its instance node for the submission. */
  public void swapDataBack()
  {
    node.setTextContent(data);
  }
}
