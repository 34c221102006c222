// Stand-in for the XForms processor library's played message (the maker's library can't be
// had): a message action's level, id and content, with the values of its outputs at the time it
// was played, by output unique id.
package oracle.xml.xforms.doc;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NodeList;

public class XFormsMessage
{
  private final String level;
  private final String messageId;
  private final NodeList messageNodes;
  private final Map<String, NodeList> replacements = new HashMap<String, NodeList>();

  public XFormsMessage(String level, String messageId, NodeList messageNodes)
  {
    this.level = level;
    this.messageId = messageId;
    this.messageNodes = messageNodes;
  }

  public String getLevel()
  {
    return level;
  }

  public String getMessageId()
  {
    return messageId;
  }

  public NodeList getMessageNodes()
  {
    return messageNodes;
  }

  public void setReplacementValue(String outputUid, NodeList value)
  {
    replacements.put(outputUid, value);
  }

  /** The value the output with this unique id showed when the message was played, or null. */
  public NodeList getReplacementValue(String outputUid)
  {
    return replacements.get(outputUid);
  }
}
