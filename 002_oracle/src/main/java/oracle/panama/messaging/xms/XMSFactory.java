package oracle.panama.messaging.xms;

/**
 * XMSFactory defines the entry point for obtaining client interfaces to the
 * Oracle Extended Messaging Server (formerly Panama).  
 *
 *
 */

public class XMSFactory
{
  /**
   * create an XMS client. 
   * @param soapURI the SOAP endpoint for the XMS interface
   * @param username any user name for the Server
   * @param password the password for the Server
   * @return a XMSSimpleSender instance to communicate with the XMS.
   * @throws Exception if an exception is raised
   */
  public static XMSSimpleSender createXMSSimpleSender (String soapURI, String username, String password)
    throws Exception
  {
    // Each call builds a new client; nothing is cached or shared between callers. Construction
    // failures propagate as they are.
    return new XMSSimpleSenderImpl(soapURI, username, password);
  }
  
  /**
   * create an XMS client.
   * @param soapURI the SOAP endpoint for the XMS interface
   * @param username any user name for the Server
   * @param password the password for the Server
   * @return a XMSSender instance to communicate with the XMS
   * @throws Exception if an exception is raised
   */
  public static XMSSender createXMSSender (String soapURI, String username, String password)
    throws Exception
  {
    // As above, a fresh sender per call.
    XMSSenderImpl xmsSender = new XMSSenderImpl(soapURI, username, password);
    return xmsSender;
  }

}
