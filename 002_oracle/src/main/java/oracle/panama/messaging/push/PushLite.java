package oracle.panama.messaging.push;

import java.util.Vector;

import org.apache.soap.Fault;
import org.apache.soap.SOAPException;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.RPCMessage;
import org.apache.soap.rpc.Response;

/**
* This class provides developers with SMS push functionality.
* Messages are sent either through the SOAP messaging gateway, when one
* is set, or directly through the push server.
*/
public class PushLite extends PushClientBase
{

    /**
     * Empty until the first SOAP call or gateway failover send fills it; afterwards it holds the
     * cached gateway version. Calls that go straight to the push server never fill it, so the
     * version checks only see a fetched value on the SOAP route.
     */
    private String serverVersion = "";
    private static String VERSION_902 = "9.0.2.";
    private static final String DEFAULT_TEXT_CONTENT_TYPE = "text/plain";
    /**
     * Non-null while this instance runs a callback listener thread, so no second one is started;
     * removeStatusListener stops it and clears the field.
     */
    private Thread httpCallbackListener = null;
    /**
    * The is the constructor with arguments connecting to the SOAP gateway.
    *
    * @param messagingGatewayURL the URL of the SOAP gateway
    * @param username the username
    * @param password the password
    * @exception PushException
    */
    public PushLite(String messagingGatewayURL,
                    String username,
                    String password)
    throws PushException
    {
        super(messagingGatewayURL, username, password);
    }

    /**
    * Sends a message to a recipient
    *
    * @param message the message text
    * @return the ID for the sent message
    * @exception PushException
    */
    public String[] send(String[] senders,String[] recipients,String message)
    throws PushException
    {
        // No reply-tos, keys or subject; the text is sent as text/plain.
        return send(senders, null, recipients, null,null,message,DEFAULT_TEXT_CONTENT_TYPE);
    }

   /**
    * Sends a message to a recipient using the PTS failover.
    *
    * @param message the message text
    * @return the ID for the sent message
    * @exception PushException
    */
   public String[] sendMsg(String[] senders,String[] recipients,String message)
   throws PushException
   {
       return sendMsg(senders, null, recipients, null,null,message,DEFAULT_TEXT_CONTENT_TYPE);
   }

    /**
    * Sends a one-way message to a recipient
    *
    * @param message the message text
    * @return the ID for the sent message
    * @exception PushException
    */
    public String[] send(String[] senders, String[] reply_tos, String[] recipients, String[] associated_keys,String subject, String message, String encoding)
    throws PushException
    {
        // A null encoding falls back to text/plain before either route sees it.
        if(encoding == null)
            encoding = DEFAULT_TEXT_CONTENT_TYPE;
        // With a gateway the request goes over SOAP; otherwise it goes straight to the push
        // server, passing null as the first argument.
        if (isMessagingGatewaySet())
        {
            return soapSend(senders, reply_tos, recipients, associated_keys,subject, message,encoding,"sendText");
        }
        else
            return pushServer.sendText(null, username, password, senders, reply_tos, recipients, associated_keys,subject, message,encoding);
    }

     /**
      * Sends a one-way message to a recipient using the PTS failover.
      *
      * @param message the message text
      * @return the ID for the sent message
      * @exception PushException
      */
     public String[] sendMsg(String[] senders, String[] reply_tos, String[] recipients, String[] associated_keys,String subject, String message, String encoding)
     throws PushException
     {
         // Rejected before any routing, so 9.0.2 servers get neither the SOAP call nor the direct
         // call.
         if ((serverVersion == null || serverVersion.length() == 0) && isMessagingGatewaySet())
             serverVersion = getServerVersion();
         if (serverVersion.startsWith(VERSION_902))
         {
             throw new PushException("This method is not supported by Push server");
         }
         if(encoding == null)
             encoding = DEFAULT_TEXT_CONTENT_TYPE;
         if (isMessagingGatewaySet())
         {
             return soapSend(senders, reply_tos, recipients, associated_keys,subject, message,encoding,"sendTextWithFailover");
         }
         else
             return pushServer.sendTextWithFailover(null, username, password, senders, reply_tos, recipients, associated_keys,subject, message,encoding);
     }
    /**
    * Does all work for both send() and sendMsg()
    */
    private String[] soapSend(String[] senders, String[] reply_tos, String[] recipients, String[] associated_keys,String subject, String message, String encoding,String sendMethod)
    throws PushException
    {
        // Besides creating the call, this fetches the server version once and may start and
        // register the callback listener.
        Call call = buildCall();
        ((RPCMessage)call).setMethodName(sendMethod);
        // Each name and type must match the parameter the server method expects; null arrays and
        // strings are still sent as parameters.
        Vector params = new Vector();
        params.addElement(new Parameter("username", String.class, username,null));
        params.addElement(new Parameter("password", String.class, password,null));
        params.addElement(new Parameter("senders", String[].class, senders,null));
        params.addElement(new Parameter("reply_tos", String[].class, reply_tos,null));
        params.addElement(new Parameter("recipients", String[].class, recipients,null));
        params.addElement(new Parameter("associated_keys", String[].class, associated_keys,null));
        params.addElement(new Parameter("subject", String.class, subject,null));
        params.addElement(new Parameter("message", String.class, message,null));
        params.addElement(new Parameter("encoding", String.class, encoding,null));
        ((RPCMessage)call).setParams(params);
        Response resp = null;
        try
        {
            // The SOAPAction value is empty; url comes from the base class.
            resp = call.invoke(url, "");
        }
        catch (SOAPException e)
        {
            // Transport-level SOAP errors surface as PushException, carrying the fault code and
            // message.
            throw new PushException ("Caught SOAPException (" + e.getFaultCode() +
            "): " + e.getMessage());
        }

        String[] messageIDs = null;
        if (!resp.generatedFault())
        {
            Parameter ret = resp.getReturnValue();
            Object value = ret.getValue();

            // The gateway must return a String array; any other type fails the cast with
            // ClassCastException rather than PushException.
            messageIDs = (String[]) value;
        }
        else
        {
            Fault fault = resp.getFault();
            // A fault reply from the server is also turned into PushException, so callers only get
            // IDs from a successful reply.
            throw new PushException("SOAP: Generated fault: " +
                    "  Fault Code   = " + fault.getFaultCode() +
                    "  Fault String = " + fault.getFaultString());
        }

        return messageIDs;
    }

    /**
    * Gets the Status for the given Message ID.
    *
    * @param messageID the id of the message whose status is to be fetched
    * @return the status of the specified message given as a String
    * @exception PushException
    */
    public String getStatus(String messageID)
    throws PushException
    {
        if (isMessagingGatewaySet())
        {
            return soapGetStatus(messageID);
        }
        else
        {
            return pushServer.getStatusByMsgID(null, username, password, messageID);
        }

    }

    /**
    * Does all work for getStatus()
    */
    private String soapGetStatus(String messageID)
    throws PushException
    {
        Call call = buildCall();
        ((RPCMessage)call).setMethodName("getStatusByMsgID");
        Vector params = new Vector();
        params.addElement(new Parameter("username", String.class, username,null));
        params.addElement(new Parameter("password", String.class, password,null));
        params.addElement(new Parameter("messageID", String.class, messageID,null));
        ((RPCMessage)call).setParams(params);
        Response resp = null;
        try
        {
            // Same transport error handling as soapSend.
            resp = call.invoke(url, "");
        }
        catch (SOAPException e)
        {
            throw new PushException (" SOAP: Caught SOAPException (" + e.getFaultCode() +
            "): " + e.getMessage());
        }

        String status = null;

        if (!resp.generatedFault())
        {
            Parameter ret = resp.getReturnValue();
            Object value = ret.getValue();

            // The reply must be a single String.
            status = (String) value;
        }
        else
        {
            Fault fault = resp.getFault();
            throw new PushException("SOAP: Generated fault: " +
                    "  Fault Code   = " + fault.getFaultCode() +
                    "  Fault String = " + fault.getFaultString());
        }

        return status;
    }

    /**
    * Gets status for a giving array of messageIDs in one-time
    */
    public String[] getStatus(String[] messageIDs)
    throws PushException
    {
        if (isMessagingGatewaySet())
        {
            return soapGetStatus(messageIDs);
        }
        else
        {
            return pushServer.getStatusesByMsgIDs(null, username, password, messageIDs);
        }
    }

    /**
    * Does all works fo the statusByMsgIDs
    */
    private String[] soapGetStatus(String[] messageIDs)
    throws PushException
    {
        Call call = buildCall();
        ((RPCMessage)call).setMethodName("getStatusesByMsgIDs");
        Vector params = new Vector();
        params.addElement(new Parameter("username", String.class, username,null));
        params.addElement(new Parameter("password", String.class, password,null));
        params.addElement(new Parameter("messageIDs", String[].class, messageIDs,null));
        ((RPCMessage)call).setParams(params);
        Response resp = null;
        try
        {
            resp = call.invoke(url, "");
        }
        catch (SOAPException e)
        {
            throw new PushException (" SOAP: Caught SOAPException (" + e.getFaultCode() +
            "): " + e.getMessage());
        }

        String status[] = null;

        if (!resp.generatedFault())
        {
            Parameter ret = resp.getReturnValue();
            Object value = ret.getValue();

            // The reply is taken as one status string per entry in the request.
            status = (String[]) value;
        }
        else
        {
            Fault fault = resp.getFault();
            throw new PushException("SOAP: Generated fault: " +
                    "  Fault Code   = " + fault.getFaultCode() +
                    "  Fault String = " + fault.getFaultString());
        }
        return status;
    }

    //*********************************************************************
    // Private helper methods
    //*********************************************************************
    private Call buildCall()
    throws PushException
    {
        // Create and initialize the SOAP call object
        Call call = createCall();
        // Runs on every SOAP call, but the version fetch and the listener start each happen only
        // once.
        checkServerVersion(call);
        return call;
    }


   private void checkServerVersion(Call call) throws PushException
   {
       try
       {          
           // Fetches only while nothing is cached, so later calls make no version request.
           if (serverVersion == null || serverVersion.length() == 0)
               serverVersion = getServerVersion();
		   
		   // The callback listener needs four things: a server that is not 9.0.2, a status
		   // listener, a positive local port, and no listener already running.
		   if (!serverVersion.startsWith(VERSION_902) &&
				 statusListener != null
				 && localHttpServerPort > 0
				 && httpCallbackListener == null)
           {
               httpCallbackListener = new CallbackListener(this, localHttpServerPort, statusListener);
               // A daemon thread, so the listener does not keep the JVM alive after the
               // application ends.
               httpCallbackListener.setDaemon(true);
               httpCallbackListener.start(); //statusListener is not null, prepare a callback listener thread
               // Registration comes after start() so the local listener is already running when
               // the server begins calling back.
               try
               {
                   soapRegisterCallback(); //register status listener
               }
               catch (PushException e)
               {
                   ((CallbackListener) httpCallbackListener).kill();
                   httpCallbackListener = null;
                   throw e;
               }
           }
       }
       catch (PushException e)
       {
           // Any PushException from the version fetch or the registration is reported under this
           // single message.
           throw new PushException("No response data from gateway.");
       }
   }

    /**
     * The base listener is removed first, then the callback thread is stopped, so that a later
     * listener can start a new one.
     */
    public void removeStatusListener() throws PushException
    {
        super.removeStatusListener();
        if (httpCallbackListener != null)
        {
            ((CallbackListener) httpCallbackListener).kill();
            httpCallbackListener = null;
        }
    }
}
