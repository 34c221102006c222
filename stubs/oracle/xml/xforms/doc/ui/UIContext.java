// Stand-in for the XForms processor library's UI context (the maker's library can't be had):
// what the processing of one request asks of the view: the messages played (for the whole page
// or attached to an element) and the control to focus.
package oracle.xml.xforms.doc.ui;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsMessage;

public class UIContext
{
  private final Vector playedMessages = new Vector();
  private final Map<XFormsAbstractElement, Vector> elementMessages =
    new HashMap<XFormsAbstractElement, Vector>();
  private String focus;

  public void addPlayedMessage(XFormsMessage message)
  {
    playedMessages.add(message);
  }

  public Enumeration getPlayedMessages()
  {
    return playedMessages.elements();
  }

  public void addElementMessage(XFormsAbstractElement element, XFormsMessage message)
  {
    elementMessages.computeIfAbsent(element, e -> new Vector()).add(message);
  }

  /** The messages attached to this element, or null. */
  public Vector getElementMessages(XFormsAbstractElement element)
  {
    return elementMessages.get(element);
  }

  /** The ids of all messages played, or null when none was. */
  public String[] getMessageIds()
  {
    Vector ids = new Vector();
    for (Object m : playedMessages)
      ids.add(((XFormsMessage)m).getMessageId());
    for (Vector v : elementMessages.values())
      for (Object m : v)
        ids.add(((XFormsMessage)m).getMessageId());
    return ids.isEmpty() ? null : (String[])ids.toArray(new String[ids.size()]);
  }

  public void setFocus(String uniqueId)
  {
    focus = uniqueId;
  }

  public String getFocus()
  {
    return focus;
  }

  /** No action of this stand-in ends the session. */
  public boolean isDisconnect()
  {
    return false;
  }
}
