/*
 * Sends a push Packet and returns the WorkOrders reported for it. sendMsg takes the message's
 * content type, or guesses one from the content when none is set. For mobile XML, XHTML or plain
 * text it marks the packet as internal, and for DOM content it swaps in a clone whose message
 * holds the serialized string. It then hands the packet to sendPacket with a
 * WorkOrderStatusVisitor, which collects each reported WorkOrder in arrival order for getAll to
 * return.
 */
package oracle.panama.messaging.xms;

import java.util.Vector;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.push.AddressData;
import oracle.panama.messaging.push.Packet;
import oracle.panama.messaging.push.WorkOrder;

import org.w3c.dom.Document;

public class XMSSenderImpl extends XMSSimpleSenderImpl implements XMSSender
{

  public XMSSenderImpl (String uri, String username, String password) throws Exception
  {
    super (uri, username, password);
  }
  
  public WorkOrder[]  sendMsg (Packet packet) throws XMSException
  {
    Message message = packet.getMessage();
    String  mimeType = message.getContentType();
    // A DOM that is not an oracle XMLDocument guesses to null, which fails the internal-packet
    // test, so that packet is sent with its content unchanged.
    if (mimeType == null)
    {
      mimeType = XMSUtil.getInstance().guessMimeType (message.getContent());
    }
    WorkOrderStatusVisitor statusVisitor = new WorkOrderStatusVisitor();
    Vector tmpVec = packet.getRecipients();
    AddressData[] recipients = (AddressData[])tmpVec.toArray (new AddressData[tmpVec.size()]);
    if (isXMSInternalPacket(mimeType))
    {
      setPacketMetaInfo (packet);
      Object anyContent = message.getContent();
      if (anyContent instanceof Document)
      {
        String str = getDocumentAsString ((Document)anyContent);
        Packet newPacket;
        try
        {
          newPacket = (Packet)packet.clone();
        }
        catch (CloneNotSupportedException e)
        {
          throw new XMSException (e); // throws XMSException
        }
        
        // We need to set message content to String as at the end of this function we have used clonec content.
        newPacket.getMessage().setContent (str);
        packet = newPacket;

      }
    }
    sendPacket (packet, statusVisitor);
    return statusVisitor.getAll();
  }
  
  boolean        isXMSInternalPacket (String mimeType)
  {
    // This is a prefix match, so parameters may follow: "text/plain; charset=UTF-8" counts, and so
    // does the XHTML type with the profile that guessMimeType appends.
    return (mimeType != null && (mimeType.startsWith (XMSUtil.MOBILEXML_MIME_TYPE) ||
                                 mimeType.startsWith (XMSUtil.XHTML_MIME_TYPE) ||
                                 mimeType.startsWith ("text/plain")));
  }

  class WorkOrderStatusVisitor implements StatusVisitor
  {
    Vector repr = new Vector();
    public  void addStatus (WorkOrder status)
    {
      repr.add (status);
    }

    WorkOrder[]  getAll ()
    {
      return (WorkOrder[])repr.toArray (new WorkOrder[repr.size()]);
    }
  }
}
