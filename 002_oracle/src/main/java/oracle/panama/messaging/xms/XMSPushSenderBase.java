package oracle.panama.messaging.xms;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.common.mms.MM1Notification;
import oracle.panama.messaging.push.AddressData;
import oracle.panama.messaging.push.DeviceAddressData;
import oracle.panama.messaging.push.Packet;
import oracle.panama.messaging.push.Push;
import oracle.panama.messaging.push.PushException;
import oracle.panama.messaging.push.Status;
import oracle.panama.messaging.push.StatusListener;
import oracle.panama.messaging.push.WorkOrder;
import oracle.panama.model.DeliveryType;

/**
 *
 * Base class for XMSSimpleSender and XMSSender impl's. Has common methods for
 * calling the push API This class is abstract!
 *
 * 
 */
public abstract class XMSPushSenderBase extends XMSSenderBase
{
  XMSPushSenderBase(String url, String userName, String password)
    throws Exception
  {
    // One Push client per sender, shared by every call below. A constructor failure propagates to
    // the factory.
    mPushClient = new Push(url, userName, password);
  }

  /**
   * The result shrinks when IDs are unknown, so its positions need not match statusIds. Only work
   * orders registered in woMap can be found.
   */
  WorkOrder[] getWorkOrders(String[] statusIds)
  {
    // IDs without a known work order are skipped
    Vector ret = new Vector();

    for(int i=0;i<statusIds.length;i++)
    {
      WorkOrder tmp = (WorkOrder) woMap.get(statusIds[i]);
      if(tmp != null)
      {
        ret.add(tmp);
      }
    }
    return (WorkOrder[]) ret.toArray(new WorkOrder[ret.size()]);
  }

  /**
   * 
   * @param tmpRecipient
   * @return  AddressData representing the recipient
   */
  protected final AddressData createAddressData(String tmpRecipient)
  {
    return AddressDataFactory.getInstance().createAddressData(tmpRecipient);
  }

  /**
   * 
   * Create an array of AddressData objects from the specified list of recipients
   * @param tmpRecipients
   * @return  the array of AddressData objects
   */
  protected final AddressData[] createAddressData(String[] tmpRecipients)
  {
    // Null elements throw NullPointerException, as in the factory.
    AddressData[] addresses = new AddressData[tmpRecipients.length];
    for (int i = 0; i < tmpRecipients.length; i++)
    {
      addresses[i] = createAddressData(tmpRecipients[i]);
    }
    return addresses;
  }

  /**
   * 
   * Get the IDs for the messages in a WorkOrder[]
   * @param workOrders
   * @return  the String[] representation of WorkOrder[]
   */
  protected String[] getMessageIds(WorkOrder[] workOrders)
  {
    String[] ret = new String[workOrders.length];
    for (int ii = 0; ii < workOrders.length; ii++)
    {
      WorkOrder workOrder = workOrders[ii];
      // A null element throws NullPointerException.
      ret[ii] = workOrder.getMessageID();
    }
    return ret;
  }

  /**
   * Create a Packet to fill in
   * @return  a Packet object with all required fields set to defaults
   */
  protected final Packet createPacket()
  {
    // Return addresses are set before the meta-info hook, so a subclass hook sees them already in
    // place.
    Packet ret = new Packet();
    setReturnAddresses(ret);
    setPacketMetaInfo(ret);
    return ret;
  }

  /**
   * Null and empty are treated alike.
   */
  protected boolean emptyVector(Vector v)
  {
    if (v == null) { return true;}
    if(v.size() == 0) { return true; }
    return false;

  }

  protected Packet setPacketMetaInfo(Packet packet)
  {
    // useful for child class
    return packet;
  }

  // get from, replyTo
  protected Packet setReturnAddresses(Packet packet)
  {
    // Only DeviceAddressData return addresses are applied. Existing from and replyTo entries are
    // never overwritten, so a second call, as in sendPacket, changes nothing already set.
    Iterator iter = getDeliveryTypeIterator();
    while(iter.hasNext())
    {
      DeliveryType dt = (DeliveryType) iter.next();
      AddressData ad = getReturnAddress(dt);
      if(ad instanceof DeviceAddressData)
      {
        String transport = dt.getName();
        if(packet.getFrom(transport) == null)
        {
          packet.setFrom(transport, (DeviceAddressData) ad);
        }
        if(packet.getReplyTo(transport) == null)
        {
          packet.setReplyTo(transport, (DeviceAddressData) ad);
        }
      }
    }
    return packet;
  }

  protected void sendPacket(Packet packet, StatusVisitor statusVisitor)
    throws XMSException
  {
    Message msg = packet.getMessage();
    if(msg == null)
    {
      throw new XMSException("Packet message==null");
    }
    // An MM1Notification may be sent without content; any other message needs it.
    if(msg.getContent() == null && !(msg instanceof MM1Notification))
    {
      throw new XMSException("Message content==null");
    }

    // Applied again for packets not built through createPacket. It only fills transports that are
    // still unset.
    setReturnAddresses(packet);


    // Either recipient list is enough; only both empty or null is refused.
    if(emptyVector(packet.getRecipients()) && emptyVector(packet.getAllRecipients()))
    {
      throw new XMSException("NO recipients specified for packet!");
    }


    try
    {
      WorkOrder[] workOrders = mPushClient.sendMsg(packet);
      // A null result counts as no work orders.
      int last = (workOrders!=null?workOrders.length:0);
      for(int ii=0; ii<last; ii++)
      {
        // statusVisitor is only dereferenced when there is at least one work order.
        statusVisitor.addStatus(workOrders[ii]);
      }
    }
    catch(PushException ex)
    {
      ex.printStackTrace();
      throw new XMSException(ex);
    }
  }

  /**
   * Return String status for a message. This uses getStatus(String[])
   * to obtain same.
   * Identical to calling getStatus([messageId]);
   * @param messageId
   * @return  String status for a message
   * @exception    XMSException
   */
  public final String getStatus(String messageId)
    throws XMSException
  {
    String[] tmp = new String[1];
    tmp[0] = messageId;
    String[] tmp2 = getStatus(tmp);
    // Null when the ID is unknown, since unknown IDs are skipped and leave an empty result.
    return ((tmp2 != null && tmp2.length > 0) ? tmp2[0] : null);
  }
 /**
  * Set http proxy information if you are behind a firewall.
  * @param host 
  * @param port 
  */
  public void setProxy(String host, int port)
  {
    mPushClient.setProxy(host, port);
  }
  /**
   * Obtain the status strings for the messages with the specified IDs.
   * IDs without a known work order are skipped.
   *
   * @param statusIDs the message IDs to check
   * @return  String[] representing the status of the known messages.
   * @exception    XMSException
   */
  public final String[] getStatus(String[] statusIDs)
    throws XMSException
  {
    return getMessageStatusStrings(getWorkOrders(statusIDs));
  }

  /**
   * Obtain Status for the specified WorkOrder[].
   *
   * @param workOrders Work orders. (a cookie really which allows status lookup)
   * @return  Status[] status codes
   * @exception    XMSException if a work order is null or the request fails
   */
  public final Status[] getStatus(WorkOrder[] workOrders)
    throws XMSException
  {
    // Every entry is checked before any remote call. A null array throws NullPointerException.
    for(int i=0;i<workOrders.length;i++)
    {
      if(workOrders[i] == null)
        throw new XMSException("Invalid workorder!");
    }

    try
    {
      return mPushClient.getStatus(workOrders);
    }
    catch(PushException ex)
    {
      ex.printStackTrace();
      throw new XMSException(ex);
    }
  }

  /**
   * accessor for getting status by work order.
   * @return  Status for the work order
   * @exception    XMSException
   */
  public final Status getStatus(WorkOrder workOrder)
    throws XMSException
  {
    try
    {
      // Unlike the array form, this does no null check and prints no stack trace.
      return mPushClient.getStatus(workOrder);
    }
    catch(PushException ex)
    {
      throw new XMSException(ex);
    }

  }

  protected final String[] getMessageStatusStrings(WorkOrder[] workOrders)
    throws XMSException
  {
    // Sized by the request. If fewer statuses come back, the trailing entries stay null.
    String[] ret = new String[workOrders.length];
    Status[] statuses = getStatus(workOrders);
    for(int ii=0; ii<statuses.length; ii++)
    {
      Status status = statuses[ii];
      ret[ii] = status.getContent();
    }
    return ret;
  }

  /**
   * what transport types does this XMS support? This depends on the actual
   * server that the user is currently logged in to.
   *
   * @return  an array of types.
   * @exception    XMSException
   */
  public String [] getSupportedTransports()
    throws XMSException
  {
    try
    {
      return mPushClient.getSupportedTransports();
    }
      catch(PushException ex)
      {
        throw new XMSException(ex);
      }
  }

  /**
   * Remove listener that receives status change status messages for
   * messages belonging to this sender
   * @exception    XMSException
   */
  public final void removeStatusListener()
    throws XMSException
  {
    try
    {
      mPushClient.removeStatusListener();
    }
    catch(PushException ex)
    {
      throw new XMSException(ex);
    }
  }

  /**
   *
   * Establish a listener that receives notice of status changes from the server
   * side for the current user.
   *
   * @param statusListener client implementation of statusListener
   * @exception    XMSException
   */
  public final void setStatusListener(StatusListener statusListener)
    throws XMSException
  {
    try
    {
      // The gateway posts status callbacks to a free local port, at the host named by the
      // setting CALLBACK_HOST (this machine's address by default).
      ServerSocket free = new ServerSocket(0);
      int port = free.getLocalPort();
      free.close();
      mPushClient.setStatusListener(statusListener,
          System.getProperty(CALLBACK_HOST, InetAddress.getLocalHost().getHostAddress()), port);
    }
    catch(PushException ex)
    {
      throw new XMSException(ex);
    }
    catch(IOException ex)
    {
      throw new XMSException(ex);
    }
  }

  /**
   * System property naming the host, as the gateway reaches it, for status callbacks.
   */
  public static final String CALLBACK_HOST = "oracle.panama.messaging.callback.host";

  /**
   * Records message IDs in arrival order and registers each work order in the given map, so later
   * lookups by ID can find it.
   */
  class StringStatusVisitor implements StatusVisitor
  {
    public StringStatusVisitor(Map woMap)
    {
      this.woMap = woMap;
    }

    public void addStatus(WorkOrder status)
    {
      // Null work orders are skipped. A repeated message ID replaces its map entry but appears
      // twice in repr.
      if (status != null)
      {
        String msgId = status.getMessageID();
        repr.add(msgId);
        woMap.put(msgId, status);
      }

    }
    String[] getAll()
    {
      return (String[]) repr.toArray(new String[repr.size()]);
    }
    Vector repr = new Vector();
    Map woMap = null;
  }


  protected Map woMap =  new HashMap();
  protected Push mPushClient;

}
