/*
 * Routes each push-client operation either to a remote gateway over SOAP RPC, when a gateway URL
 * is given, or to an in-process PushServer, which the constructor creates when that URL is null.
 * Every SOAP path first calls createCall, which picks an HTTP or SSL transport from the URL scheme
 * and proxy settings and sets the shared url field that the following invoke uses. Status
 * callbacks follow one path: setStatusListener stores the listener, port and callback URL, local
 * mode registers the listener directly, and remote mode registers the URL through
 * soapRegisterCallback. The registeredToServer flag records that remote registration so
 * removeStatusListener knows whether to send an unregister call. The nested CallbackListener
 * accepts connections on a port and starts one CallbackHandler per connection, which parses a
 * small form post and passes a Status to the listener.
 */
package oracle.panama.messaging.push;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.panama.messaging.push.server.PushServer;
import oracle.soap.transport.http.OracleSOAPHTTPConnection;

import org.apache.soap.Fault;
import org.apache.soap.SOAPException;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.RPCMessage;
import org.apache.soap.rpc.Response;
import org.apache.soap.transport.http.SOAPHTTPConnection;

/**
 * Abstract base class of transport layer for the client side to connect to the
 * gateway. The  gateway can be either a remote proxy via Web Services
 * or a local gateway on the client itself.
 */

public abstract class PushClientBase {

    /**
     * Null selects local mode for every dispatching method; any non-null value, even an empty
     * string, selects SOAP mode.
     */
    protected String          messagingGatewayURL;
    /**
     * Reassigned by every createCall from messagingGatewayURL, so each SOAP method must call
     * createCall before invoke reads this field.
     */
    protected URL             url;
    protected String          username;
    protected String          password;

    // This member retains a server instance if messaging gateway is not
    // specified (null). Having a non-null messagingGatewayURL will not use
    // this member at all.
    protected PushServer      pushServer        = null;

    /**
     * A null host means no proxy is applied; proxyPort is read only when the host is non-null.
     */
    private String            proxyHost;
    private int               proxyPort;

    protected StatusListener  statusListener    = null;
    protected int             localHttpServerPort = 0;
    /**
     * Sent as the callback_url parameter by soapRegisterCallback; null when setStatusListener got
     * no usable host.
     */
    private String            statusCallbackURL = null;

    /**
     * Becomes true only after a registerStatusCallback reply without a fault, and gates the
     * unregister call in removeStatusListener.
     */
    private boolean           registeredToServer  = false;


    /**
     * Constructor with a gateway.
     *
     * @param messagingGatewayURL  URL of the  messaging gateway.
     *                        Use SSL if it starts with https.
     * @param username        the user name for the application.
     * @param password        the password to authenticate the username.
     */
    public PushClientBase(String messagingGatewayURL,
                          String username,
                          String password) {
        // A null URL makes the constructor create a PushServer, which the local-mode branches
        // elsewhere dereference.
        this.messagingGatewayURL = messagingGatewayURL;

        if ( messagingGatewayURL == null ) {
            pushServer = new PushServer();
        }

        this.username       = username;
        this.password       = password;
        this.proxyHost      = null;
        this.proxyPort      = 0;
    }

    /**
     * Set proxy for SOAP calls
     *
     * @param host     proxy host
     * @param port     proxy pot number.
     */
    public void setProxy(String host, int port) {
        this.proxyHost = host;
        this.proxyPort = port;
    }

    /**
      * Get a list of SOAP Message Push transports supported by the messaging
      *
      * @return an array of supported transports.
      * @exception  PushException
      */
     public String[] getSupportedTransports()  throws PushException {
        if ( isMessagingGatewaySet() ) {
            return soapGetSupportedTransports();
        }
        else {
            return pushServer.getSupportedTransports(null);
        }
     }

    private String[] soapGetSupportedTransports()  throws PushException {
        // create the SOAP call
        Call call = createCall();
        call.setMethodName( "getSupportedTransports" );
        Vector params = new Vector();
        call.setParams( params );
        Response resp = null;
        try  {
            // Invokes with an empty SOAPAction against the url that createCall just set.
            resp = call.invoke( url, "" );
        }  catch( SOAPException e )  {
            throw new PushException( " SOAP: Caught SOAPException (" + e.getFaultCode() + "): " + e.getMessage()  );
        }
        // Check the fault generated as result of the call invocation.
        String[] transports = null;
        // The return value is cast to String[], so a reply of any other type throws
        // ClassCastException, which is not wrapped in PushException.
        if( !resp.generatedFault() ) {
            Parameter ret = resp.getReturnValue();
            Object value = ret.getValue();
            transports = (String[])value;
        }  else  {
            Fault fault = resp.getFault();
            throw new PushException( "SOAP: Generated fault:   Fault Code   = " + fault.getFaultCode() +
                        "  Fault String = " + fault.getFaultString() );
        }
        return transports;
    }

    /**
     * To get client side API version.
     *
     */
     public String getVersion() {
         return "9.0.4.0";
     }

     /**
      * To get server side version.
      *
      */
     public String getServerVersion() throws PushException {
        if ( isMessagingGatewaySet() ) {
            return soapGetServerVersion();
        }
        else {
            return pushServer.getVersion();
        }

    }

    private String soapGetServerVersion() throws PushException {
        // create the SOAP call
        Call call = createCall();
        call.setMethodName( "getVersion" );
        Vector params = new Vector();
        call.setParams( params );
        Response resp = null;
        try  {
            resp = call.invoke( url, "" );
        }  catch( SOAPException e )  {
            throw new PushException( " SOAP: Caught SOAPException (" + e.getFaultCode() + "): " + e.getMessage()  );
        }
        // Check the fault generated as result of the call invocation.
        String version = null;
        if( !resp.generatedFault() ) {
            Parameter ret = resp.getReturnValue();
            Object value = ret.getValue();
            version = (String)value;
        }  else  {
            Fault fault = resp.getFault();
            throw new PushException( "SOAP: Generated fault:   Fault Code   = " + fault.getFaultCode() +
                        "  Fault String = " + fault.getFaultString() );
        }
        return version;
    }

    // Call this method before any SOAP op
    protected final Call createCall() throws PushException {
        String temp = messagingGatewayURL.toLowerCase();
        boolean sslConnection = false;
        if (temp.startsWith("https://")) {
            sslConnection = true;
        }

        // Starts true so that SSL first tries OracleSOAPHTTPConnection; the catch clears it to
        // reach the fallback transport below.
        boolean oracleSSL = true;

        String targetURI = "urn:OracleMobile-PushServer";

        Call call = new Call( );
        call.setTargetObjectURI(targetURI);
        call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");

        // Plain HTTP returns here with a SOAPHTTPConnection and never touches the SSL branches.
        if (!sslConnection) {
            SOAPHTTPConnection st = new SOAPHTTPConnection();

            if (proxyHost != null) {
                st.setProxyHost(proxyHost);
                st.setProxyPort(proxyPort);

            }

            call.setSOAPTransport(st);

            try {
                url = new URL(this.messagingGatewayURL);
            }
            catch (MalformedURLException e) {
                throw new PushException("Malformed URL exception");
            }
            return call;
        }

        if ( oracleSSL ) {
            try {
                OracleSOAPHTTPConnection st = new OracleSOAPHTTPConnection();
                // For soap client
                Properties prop = new Properties();
                prop.setProperty("java.protocol.handler.pkgs",
                                 "HTTPClient|sun.net.www.protocol");
                // Set both in the transport properties and JVM-wide, so the handler-package
                // setting affects every URL created in the process afterward.
                System.setProperty("java.protocol.handler.pkgs",
                                   "HTTPClient|sun.net.www.protocol");

                if (proxyHost != null) {
                    st.setProxyHost(proxyHost);
                    st.setProxyPort(proxyPort);
                    prop.setProperty("http.proxyHost", proxyHost);
                    prop.setProperty("http.proxyPort",
                                     Integer.toString(proxyPort));
                }

                st.setProperties(prop);
                call.setSOAPTransport(st);

                url = new URL(this.messagingGatewayURL);
                return call;
            }
            catch (MalformedURLException e) {
                throw new PushException("Malformed URL exception");
            }
            catch (Throwable e) {
                // Oracle SSL transport unavailable, fall back to the default one
                oracleSSL = false;
            }
        }

        // Reached only when the first SSL attempt threw something other than
        // MalformedURLException, for example an error because that transport class cannot be
        // loaded.
        if ( !oracleSSL) {
            SOAPHTTPConnection st = new SOAPHTTPConnection();

            if (proxyHost != null) {
                st.setProxyHost(proxyHost);
                st.setProxyPort(proxyPort);
                // These https proxy settings are system-wide, so they apply to any later HTTPS
                // connection in the same JVM.
                System.setProperty("https.proxyHost", proxyHost);
                System.setProperty("https.proxyPort",
                                   Integer.toString(proxyPort));
            }

            call.setSOAPTransport(st);
            // The InitSSL instance is not kept, so only the side effects of its construction
            // matter here.
            new InitSSL();

            try {
                url = new URL(this.messagingGatewayURL);
            }
            catch (MalformedURLException e) {
                throw new PushException("Malformed URL exception");
            }
        }

        return call;
    }

     protected boolean isMessagingGatewaySet() {
         if ( messagingGatewayURL == null ) {
             return false ;
         }
         else {
             return true;
         }
     }

    /**
     * Register a StatusListener for getting a Status call back object
     *
     * @param listener the status call back object to register
     * @exception PushException
     */
    public void setStatusListener(StatusListener listener) throws PushException {
        // Delegates with a null host and port 0, giving a null statusCallbackURL and
        // localHttpServerPort 0.
        setStatusListener( listener, null, 0 );
    }

    /**
     * Register a StatusListener for getting a Status call back object
     *
     * @param listener     the status call back object to register
     * @param callbackHost host to be used for callback url
     * @param port         port number to be used for callback url
     * @exception PushException
     */
    public void setStatusListener(StatusListener listener, String callbackHost, int port) throws PushException {
        // save the listener
        this.statusListener = listener;

        // Stored even when no host is given, for whatever later starts a CallbackListener on it.
        this.localHttpServerPort = port;
        // build the callback url
        if ( callbackHost != null && callbackHost.trim().length() > 0 ) {
            statusCallbackURL = "http://" + callbackHost.trim() + ":" + (Integer.toString(port));
        }
        else {
            statusCallbackURL = null;
        }

        // Local mode registers with PushServer at once. SOAP mode only stores the values, and
        // gateway registration happens later through soapRegisterCallback.
        if ( !isMessagingGatewaySet() ) {
            pushServer.registerLocalStatusCallback(listener);
        }
    }

    /**
     * Unregister a StatusListener object
     *
     * @exception PushException
     */
    public void removeStatusListener() throws PushException {

        if ( !isMessagingGatewaySet() ) {
            pushServer.unregisterLocalStatusCallback();
        }
        else {
            // Unregisters only after a successful registration. If that SOAP call throws, the flag
            // and statusListener stay unchanged.
            if ( this.registeredToServer ) {
                soapUnregisterStatusCallback();
                this.registeredToServer = false;
            }
        }

        // Cleared in both modes, but only when no earlier step threw.
        statusListener = null;
    }

    /**
     * Lazily cached String class used as the declared type of every string parameter; the first
     * use fills it through loadClass.
     */
    static Class stringClass;

    protected void soapRegisterCallback() throws PushException {
        try {
            Call call = createCall();
            call.setMethodName("registerStatusCallback");

            Vector params = new Vector();

            // Sends three string parameters, in order: username, password and callback_url.
            params.addElement(new Parameter("username", stringClass!=null ?
                                            stringClass : (stringClass = loadClass("java.lang.String")), username, null));
            params.addElement(new Parameter("password", stringClass!=null ?
                                            stringClass : (stringClass = loadClass("java.lang.String")), password, null));
            params.addElement(new Parameter("callback_url", stringClass!=null ?
                                                stringClass : (stringClass = loadClass("java.lang.String")), statusCallbackURL, null));

            call.setParams(params);

            try {
                Response resp = call.invoke(url, "");
                if (resp.generatedFault()) {
                    Fault fault = resp.getFault();
                    throw new PushException( "SOAP: Generated fault:   Fault Code   = " + fault.getFaultCode() +
                                "  Fault String = " + fault.getFaultString() );
                }

                registeredToServer = true;
            }
            catch (SOAPException e) {
                throw new PushException( "Caught SOAPException (" +
                                           e.getFaultCode() + "): " +
                                           e.getMessage());
            }

        }
        catch (PushException pe) {
            // Rethrows PushException unchanged so that the generic catch below does not wrap it a
            // second time.
            throw pe;
        }
        catch (Exception e) {
            // Any other Exception is wrapped using its toString. Errors are not caught here.
            throw new PushException("Exception: " + e);
        }
    }

    private void soapUnregisterStatusCallback() throws PushException {
        try {
            Call call = createCall();
            call.setMethodName("unregisterStatusCallback");

            Vector params = new Vector();

            params.addElement(new Parameter("username", stringClass!=null ?
                                            stringClass : (stringClass = loadClass("java.lang.String")), username, null));
            params.addElement(new Parameter("password", stringClass!=null ?
                                            stringClass : (stringClass = loadClass("java.lang.String")), password, null));

            call.setParams(params);

            try {
                Response resp = call.invoke(url, "");
                if (resp.generatedFault()) {
                    Fault fault = resp.getFault();
                    throw new PushException( "SOAP: Generated fault:   Fault Code   = " + fault.getFaultCode() +
                                "  Fault String = " + fault.getFaultString() );
                }
                registeredToServer = false;
            }
            catch (SOAPException e) {
                throw new PushException( "Caught SOAPException (" +
                                           e.getFaultCode() + "): " +
                                           e.getMessage());
            }
        }
        catch (PushException pe) {
            throw pe;
        }
        catch (Exception e) {
            throw new PushException("Exception: " + e);
        }
    }

    /**
     * Garbage collection runs removeStatusListener, which in SOAP mode may send an unregister call
     * if this client was registered.
     */
    protected void finalize() throws Throwable {
        removeStatusListener();
        super.finalize();
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError, so callers need no
     * checked handling.
     */
    static Class loadClass (String className) {
        try {
            return Class.forName (className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

     /**
      * Serves one accepted connection on its own thread: it reads headers and body, replies, then
      * builds a Status for the listener.
      */
     static class CallbackHandler extends Thread {

        final String REPLY_STRING;
        String[] respondHeaders;
        StatusListener listener;
        private final PushClientBase pushClient;

        private Socket incoming;
        private int counter;

        public CallbackHandler(PushClientBase pushClient, Socket i, int c, StatusListener listener) {
            this.pushClient = pushClient;

            REPLY_STRING = "OK";

            // "Content-Length: 2" matches the two characters of REPLY_STRING, and the empty string
            // writes the blank line that separates headers from body.
            respondHeaders = new String[] {
                                 "HTTP/1.0 200 OK",
                                 "Server: Status callback listener 1.0",
                                 "Connection: close",
                                 "Content-Type: text/plain",
                                 "Content-Length: 2",
                                 "",
                                 REPLY_STRING
            };

            incoming = i;
            counter = c;

            this.listener = listener;
        }

        public void run() {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                                                               incoming.getInputStream()));
                PrintWriter out = new PrintWriter(incoming.getOutputStream(), true);

                boolean done = false;
                StringBuffer header = new StringBuffer();
                Hashtable body = new Hashtable();
                boolean processingHeader = true;
                // With no Content-Length header this default of 1 makes the body read exactly one
                // character.
                int contentLength = 1;
                boolean urlEncoded = false;

                while( !done ) {

                    String str = null;

                    if (processingHeader) {
                        // If the stream ends before the blank line, readLine returns null and
                        // toLowerCase throws; the outer catch prints it and no reply is sent.
                        str = in.readLine();
                        header.append(str);

                        String lowercase = str.toLowerCase();

                        if (lowercase.startsWith("content-length: ")) {
                            // 16 is the length of "content-length: ". A non-numeric value throws
                            // NumberFormatException into the outer catch.
                            contentLength = Integer.parseInt(str.substring(16));
                        }
                        else if (lowercase.startsWith("content-type: ")) {
                            // Only the form-urlencoded type turns on decoding; the prefix match on
                            // the value is case-sensitive.
                            if (str.substring(14).startsWith("application/x-www-form-urlencoded")) {
                                urlEncoded = true;
                            }
                        }
                        // readLine strips line terminators, so the blank header separator arrives
                        // as a zero-length string.
                        if( str.length() == 0 || str.startsWith("\n") || str.startsWith("\r") ) {
                            processingHeader = false;
                        }
                        continue;
                    }
                    else {
                        if (contentLength < 0) {
                            throw new IOException("Invalid Content-Length: " + contentLength);
                        }
                        StringBuffer content = new StringBuffer();
                        char[] cbuf = new char[1024];
                        // Counts characters, not bytes. For Content-Length 30 it reads until 30
                        // characters have arrived or the stream ends.
                        while (content.length() < contentLength) {
                            int n = in.read(cbuf, 0, Math.min(cbuf.length, contentLength - content.length()));
                            if (n < 0) {
                                break;
                            }
                            content.append(cbuf, 0, n);
                        }
                        str = content.toString();

                        // Example: "a=1&=2&b" stores only a=1, because an empty key or a missing
                        // "=" skips the pair. A repeated key keeps its last value.
                        StringTokenizer st = new StringTokenizer(str, "&");

                        while( st.hasMoreTokens() ) {
                            String pair = st.nextToken();
                            int index = pair.indexOf("=");
                            if( index != -1 && index != 0 )  {
                                String key = pair.substring(0, index);
                                String value = pair.substring(index + 1);

                                if(urlEncoded) {
                                    // URLDecoder turns "+" into a space and decodes %xx sequences
                                    // using the platform default encoding.
                                    key = URLDecoder.decode(key);
                                    value = URLDecoder.decode(value);
                                }
                                body.put( key, value);
                            }
                        }

                        done = true;
                    }
                }

                // The OK reply goes out before the fields are checked, so the sender sees success
                // even when the Status later fails to build.
                for( int i = 0; i < respondHeaders.length; i++ )  {
                    out.println( respondHeaders[i] );
                }

                // Closed again in finally, and a second close on a Socket has no effect.
                incoming.close();

                String version = (String)body.get("version");
                // Only version "1.00" with a username equal to the client's reaches the listener;
                // anything else is dropped silently.
                if ( version != null && version.equals("1.00")) {
                    String user = (String)body.get("username");
                    if ( user != null && user.equals(pushClient.username)) {

                        Status st = new Status();

                        String statusCode = (String)body.get("status_code");
                        // A missing status_code or timestamp makes parsing throw; the outer catch
                        // prints it and the listener is not called.
                        int type = Integer.parseInt(statusCode);
                        st.setType(type);
                        st.setContent((String)body.get("status_description"));
                        long t = Long.parseLong((String)body.get("timestamp"));
                        st.setTimestamp(t);
                        st.setMessageID((String)body.get("message_id"));
                        String address = (String)body.get("address");
                        st.setAddress(new DeviceAddressData(address));
                        String transport = (String)body.get("transport");
                        st.setTransport(transport);

                        // Runs on this handler thread, so several callbacks can reach the listener
                        // at the same time.
                        listener.onStatus(st);
                    }

                }
            }
            catch( Exception e ) {
                e.printStackTrace();
            }
            finally {
                    try {
                        incoming.close();
                        incoming = null;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }
    }


    /**
     * Accepts connections on a port and starts a daemon CallbackHandler for each one, until kill
     * closes the socket.
     */
    static class CallbackListener extends Thread {

        int port;
        StatusListener listener;
        volatile ServerSocket serverSocket;
        private final PushClientBase pushClient;

        CallbackListener(PushClientBase pushClient, int port, StatusListener listener) {
            this.pushClient = pushClient;

            serverSocket = null;
            this.port = port;
            this.listener = listener;
        }

        /**
         * Closing makes the blocked accept in run throw SocketException. The loop then sees the
         * null field and ends.
         */
        public void kill() {
            if ( serverSocket != null ) {
                try {
                    serverSocket.close();
                    serverSocket = null;
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        public void run() {

            int counter = 1;
            try {
                // If binding fails, serverSocket stays null, the loop never runs and the thread
                // ends after printing the error.
                serverSocket = new ServerSocket(this.port);
            }
            catch (Exception e) {
                System.out.println(e);
            }

            while( serverSocket != null ) {
                Socket incoming = null;
                try {
                    incoming = serverSocket.accept();
                    // A 5-second read timeout stops a stalled sender from holding a handler
                    // thread. Its reads then throw, and that catch prints the exception.
                    incoming.setSoTimeout(5000);
                }
                catch (SocketException socketE) {
                    // Only SocketExceptions whose message differs from "socket closed" are
                    // printed. Either way the loop goes back to test serverSocket.
                    if (!"socket closed".equals(socketE.getMessage())) {
                        socketE.printStackTrace();
                    }
                    continue;
                }
                catch( Exception e )  {
                    e.printStackTrace();
                    continue;
                }
                Thread t = new CallbackHandler(pushClient, incoming, counter, listener);
                // Daemon handlers do not keep the JVM running after the other threads finish.
                t.setDaemon(true);
                t.start();
                counter++;
            }
        }
    }

}
