package oracle.panama.messaging.xms;

import java.net.URL;

import org.w3c.dom.Document;

/**
 * Sending interface where recipients are given as "deliveryType:target" strings.
 */
public interface XMSSimpleSender 
{
  /**
   * Add a delivery type with specific return address
   * this address will be used when sending through here
   */
  public void    addDeliveryType (String deliveryType, String returnAddress);


  /**
   * Returns the status for a messageID
   * @param messageID the messageID
   * @return the status of the messageID as a string
   */

  public String  getStatus (String id) throws XMSException;


  /**
   * Returns the status for a set of messageID's
   * @param messageID the set of messageID's
   * @return an array of status strings
   */
  public String[] getStatus (String[] id) throws XMSException;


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
   * @param: messageURL The message URL
   * @return an array of messageID's
   * @throws a XMSException if a problem occurs
   */
  public String[] sendMsg (String[] recipients, String subject, URL messageURL)  throws XMSException;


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
   * @param: doc   The message XML in the form of a DOM Document
   * @return an array of messageID's
   * @throws a XMSException if a problem occurs
   */
  public String[] sendMsg (String[] recipients, String subject, Document doc)  throws XMSException;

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
  public String[] sendMsg (String[] recipients, String Subject, String messageXML)
    throws XMSException;

  /**
   * Sets up the proxy configuration for communication.
   */
  public void    setProxy (String host, int port);

  /**
   * XMSSenderBase returns the same string as VERSION_NUMBER, so keep the two in step.
   */
  public String getVersion ();

  /**
   * Transport names that this sender can deliver through.
   */
  public String[]   getSupportedTransports () throws XMSException;

  /**
   * Must match what getVersion returns.
   */
  public static final String VERSION_NUMBER  = "9.0.4.0";
}
