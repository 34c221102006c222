package oracle.panama.messaging.xms;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import oracle.panama.http.HttpClient;
import oracle.panama.http.HttpClientFactory;
import oracle.panama.http.RequestMethod;
import oracle.panama.messaging.push.AddressData;
import oracle.panama.model.DeliveryType;

import org.w3c.dom.Document;

/**
 * Keeps one return address per delivery type; subclasses do the actual sending.
 */
public abstract class XMSSenderBase 
{
  public void addDeliveryType (String deliveryType, String returnAddress) 
  {
    addDeliveryType (DeliveryType.getDeliveryType (deliveryType), returnAddress);
  }

  public void addDeliveryType (DeliveryType deliveryType, String returnAddress) 
  {
    // The first return address added for a delivery type wins, and later calls for that type are
    // ignored. Both collections change together, so every listed type has an entry in mSenders.
    if ( !mDeliveryTypes.contains (deliveryType))
    {
      mSenders.put (deliveryType, 
                    AddressDataFactory.getInstance().buildDeviceAddressData(returnAddress, deliveryType));
      mDeliveryTypes.add (deliveryType);
    }
  }

  /**
   * Order follows the HashSet, not the order in which types were added.
   */
  DeliveryType[] getDeliveryTypes () 
  {
    DeliveryType[] tmp = new DeliveryType[mDeliveryTypes.size()];
    return (DeliveryType[])mDeliveryTypes.toArray (tmp);    
  }
  
  /**
   * The iterator runs over the live set, so adding a delivery type while iterating makes it fail
   * with ConcurrentModificationException.
   */
  Iterator       getDeliveryTypeIterator ()
  {
    return mDeliveryTypes.iterator();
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
   * @param: messageURL The message URL
   * @return an array of messageID's
   * @throws a XMSException if a problem occurs
   */
  public String[] sendMsg (String[] recipients, String subject, URL messageURL)  throws XMSException 
  {
    // The content is fetched first and the URL is then passed on as baseurl. An XMSException is
    // rethrown unchanged and anything else is wrapped, so callers only ever see XMSException.
    try 
    {
      String content = retrieveRemoteContent (messageURL);
      return sendMsg (recipients, subject, content, messageURL);
    } 
    catch (XMSException ex) 
    {
      ex.printStackTrace();
      throw ex;
    } 
    catch (Exception ex) 
    {
      ex.printStackTrace();
      throw new XMSException (ex);
    }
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
  public abstract String[] sendMsg (String[] recipients, String subject, String messageXML, URL baseurl)
    throws XMSException;

  public String getVersion()
  {
    return "9.0.4.0";
  }

  /**
   * Returns null for a delivery type that was never added.
   */
  public  AddressData getReturnAddress (DeliveryType deliveryType)
  {
    return (AddressData)mSenders.get (deliveryType);
  }

  /**
   * Fetches the URL with an HTTP GET and returns the body as text. The Content-Type header is read
   * only for the log line.
   */
  protected String retrieveRemoteContent (URL remoteURL) throws Exception,IOException, XMSException
  {
    HttpClient client = HttpClientFactory.getInstance().createHttpClient(remoteURL.toExternalForm(),
                                                                         RequestMethod.GET);
    client.addRequestHeader ("User-Agent", "PTG/2.0 (Oracle9iAS Wireless 2.0)");
    client.connect ();
    String mimeType = client.getResponseHeader("Content-Type");
    System.err.println ("Got response "+mimeType+" len = "+client.getResponseHeader("Content-Length"));
    System.err.println ("Data = ["+client.getTextData()+"]");
    return client.getTextData();
  }
    
  protected String getDocumentAsString (Document doc) throws XMSException
  {
    return XMSUtil.getInstance().getDocumentAsString (doc);
  }

 
  /**
   * The DOM is serialized to a string and passed to the three-argument String overload, so
   * subclasses override that one rather than this.
   */
  public final String[] sendMsg (String[] recipients, String subject, Document doc)  throws XMSException 
  {
    return sendMsg (recipients, subject, getDocumentAsString (doc));
  }

  public abstract String[] sendMsg (String[] recipients, String subject, String messageXML)
    throws XMSException;

  /**
   * Keys are DeliveryType and values are the AddressData built from the return address.
   */
  private Map     mSenders       = new HashMap();
  private Set     mDeliveryTypes = new HashSet();

  static class UnsupportedDeliveryType extends XMSException
  {
    UnsupportedDeliveryType (DeliveryType deliveryType)
    {
      super ("DeliveryType "+deliveryType+" not supported by current sender");
    }

    UnsupportedDeliveryType (String deliveryType)
    {
      super ("DeliveryType "+deliveryType+" not supported by current sender");
    }

  }
    
}
