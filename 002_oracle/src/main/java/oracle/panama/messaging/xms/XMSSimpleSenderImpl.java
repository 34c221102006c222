package oracle.panama.messaging.xms;

import java.net.URL;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.push.AddressData;
import oracle.panama.messaging.push.Packet;

import org.w3c.dom.Document;

public class XMSSimpleSenderImpl extends XMSPushSenderBase implements XMSSimpleSender
{
  /**
   * Package-private, so only classes in this package can construct it directly, for example
   * XMSSenderImpl.
   */
  XMSSimpleSenderImpl (String url, String userName, String password) throws Exception
  {
    super (url, userName, password);
  }
    
  public String[] sendMsg (String[] recipients, String subject, String input) throws XMSException
  {
    // The visitor collects one status string per WorkOrder and uses woMap from the base class.
    StringStatusVisitor statusVisitor = new StringStatusVisitor (woMap);
    sendMsg (recipients, subject, input, statusVisitor);
    return statusVisitor.getAll();
  }
    

  protected final void sendMsg (String[] recipients, String subject, String input,
                                StatusVisitor statusVisitor) throws XMSException
  {
    // Recipient strings are converted into AddressData before building the packet.
    sendMsg (createAddressData (recipients), subject, input, statusVisitor);
  }
    

  protected final void sendMsg (AddressData[] recipients, String subject, Document doc, StatusVisitor statusVisitor)
    throws XMSException
  {
    sendMsg (recipients, subject, getDocumentAsString (doc), statusVisitor);
  }
    
  /**
   * Marks the packet as internal on top of the base class meta info. XMSSenderImpl relies on this
   * for MobileXML, XHTML and plain text content.
   */
  protected Packet setPacketMetaInfo (Packet packet)
  {
    super.setPacketMetaInfo (packet);
    packet.setMetaInfo ("_XMS_INTERNAL_PACKET", "true");
    return packet;
  }

  /**
   * The content type is always guessed from the string content here and is never taken from the
   * caller.
   */
  protected final void sendMsg (AddressData[] recipients, String subject, String content,
                                StatusVisitor statusVisitor) throws XMSException
  {
    Packet packet = createPacket();
    packet.addRecipients (recipients);
    Message message = new Message();
    message.setSubject (subject);
    message.setContent (content);
    message.setContentType (XMSUtil.getInstance().guessMimeType (content));
    // The message is attached only after recipients are set, and sendPacket runs last.
    packet.setMessage (message);
    sendPacket (packet, statusVisitor);
  }

    /**
   * Sends a message to one or more recipients
   * <br>
   * <strong>
   * note that recipients must be in form
   * [deliveryType]:[deliveryTarget]
   * </strong>
   * for example:
   * <ul>
   * <li>"email:myName@domain"
   * <li>"wireless:555-0100"
   * <li>"email:myName@domain"
   * </ul>
   * If no deliveryType, delimited by ":", appears in the specifier, the default delivery type will be used
   * @param: subject   The message subject
   * @param: messageXML The message body
   * @return an array of messageID's
   * @throws a XMSException if a problem occurs
   */
  public String[] sendMsg (String[] recipients, String Subject, String messageXML, URL baseurl)
    throws XMSException
  {
    // The content fetched from baseurl is sent as the String form sends it.
    return sendMsg (recipients, Subject, messageXML);
  }

}
