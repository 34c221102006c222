package oracle.panama.messaging.xms;

import oracle.panama.messaging.push.Packet;
import oracle.panama.messaging.push.Status;
import oracle.panama.messaging.push.StatusListener;
import oracle.panama.messaging.push.WorkOrder;

/**
 * Advanced message sending, extending XMSSimpleSender.
 */

public interface XMSSender extends XMSSimpleSender
{
  /**
   * Establish a listener that receives notice of status changes from the server
   * side for the current user.
   * @param statusListener client implementation of statusListener
   * @throws XMSException if an error is raised
   */
  public void setStatusListener(StatusListener statusListener)
    throws XMSException;


  /**
   * what transport types does this XMS support? This depends on the actual
   * server that the user is currently logged in to.
   *
   * @return  an array of types.
   * @throws XMSException if an error is raised
   */
  public String [] getSupportedTransports()
    throws XMSException;

  /**
   * Unlike the other server-facing methods this declares no XMSException, so an implementation
   * cannot report a checked failure from it.
   */
  public String getVersion();

  /**
   * 
   * Obtain Status for the specified WorkOrders.
   * 
   * @param workOrder Work orders. (a cookie really which allows status lookup)
   * @return  Status status codes
   * @throws XMSException if an error is raised
   */
  public Status[] getStatus(WorkOrder[] workOrder)
    throws XMSException;

  /**
   * returns status for a WorkOrder
   * @return  Status for the work order
   * @throws XMSException if an error is raised
   */
  public Status getStatus(WorkOrder workOrder)
    throws XMSException;

  /**
   * Remove listener that receives status change status messages for
   * messages belonging to this sender
   * @throws XMSException if an error is raised
   */
  public void removeStatusListener()
    throws XMSException;

  /**
   * Advanced message sending. Use this to change the default attributes of
   * a message and to have much more flexible control over the params of
   * the delivery.
   *
   * @param packet a packet
   * @return  an array of WorkOrder for the delivery attempt
   * @throws XMSException if an error is raised
   */
  public WorkOrder[] sendMsg(Packet packet)
    throws XMSException;


  /**
   * Set http proxy information if you are behind a firewall.
   * @param host 
   * @param port 
   */
  public void setProxy(String host, int port);

}
