/*
 * Shared request-building, response-reading and redirect-following logic for HTTP clients whose
 * subclasses supply the actual connection. A client is built from a URL whose query string is
 * split into parameters; callers then add parameters, files, headers, cookies and an encoding, and
 * most of these setters refuse changes once connected is true. After a subclass connects and fills
 * the response headers, the text, XML and binary getters read the body through getInputStream(),
 * pick its decoding from Content-Type, and cache the result. followSSORedirects() and
 * followHTTPRedirects() re-initialize the same object for a new URL, carry the cookies over and
 * connect again, with per-object counters bounding each chain. The static certificate loaders add
 * to one trust point list shared by all instances.
 */
package oracle.panama.http;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.panama.http.util.DataDuplicatingInputStream;
import oracle.panama.http.util.HttpFileParameter;
import oracle.panama.http.util.MultiValue;
import oracle.panama.http.util.SimpleStringTokenizer;
import oracle.panama.rt.util.CharacterTranscoder;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLParser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Subclasses supply connect(), getFinalQuery(), getEffectiveURL() and getOriginalInputStream();
 * everything else here works on the protected fields those implementations fill in.
 */
public abstract class AbstractHttpClient
    implements HttpClient
{
    static {
        // Runs once when the class is loaded, ahead of any constructor.
        ProxyFirewall.set();
    }
    
    /** Maximum number of redirects that we'll handle in SSO protocol. */
    public static final int MAX_SSO_REDIRECTS   = 5;

    /** Maximum number of redirects that we'll handle in HTTP protocol. */
    public static final int MAX_HTTP_REDIRECTS  = 5;

    /** The list of trust points. */
    protected static Vector trustPoints = new Vector();

    /** Perf: per-thread cache of the XML parser. */
    private static ThreadLocal xmlParser = new ThreadLocal();

    /**
     * No method in this class assigns url, so a subclass must set it before
     * setRequestCookies(String) or storeResponseCookies() run; both read its host and file part.
     */
    protected URL url;
    /**
     * The URL as passed in, query string included; parseURL() splits it into path and parameters,
     * and followHTTPRedirects() uses it as the base for relative Location values.
     */
    protected String originalURLStr;
    /**
     * Only returned by getConnectURL(); nothing in this class assigns it.
     */
    protected String connectURLStr;
    /**
     * Everything before the first '?' of originalURLStr, or the whole string when there is no
     * query.
     */
    protected String path;
    /**
     * Maps each parameter name to one MultiValue holding all of its values, those from the query
     * string and those added later.
     */
    protected Hashtable parameters;
    /**
     * Maps each file parameter name to a Vector of File objects, in the order they were added.
     */
    protected Hashtable fileParameters;
    /**
     * Keys are lower-cased header names; the Cookie entry can only be put by
     * setRequestCookies(String), because addRequestHeader() drops it.
     */
    protected Hashtable requestHeaders;
    /**
     * Filled outside this class; lookups try the given name first, then its lower-case form.
     */
    protected Hashtable responseHeaders;
    protected RequestMethod requestMethod;
    /**
     * Stays -1 until a subclass records the status of a completed request.
     */
    protected int responseCode = -1;
    protected String responseMessage;
    /**
     * Splits the object's life into two phases: request setters throw IllegalStateException while
     * it is true, response getters throw while it is false, and reInitialize() sets it back to
     * false.
     */
    protected boolean connected;    
    /**
     * Caches for the text, byte and XML views of the body, each filled by fetchData().
     */
    private String textData;
    private byte[] byteData;
    private Element xmlData;
    /**
     * Set by guessIsTextData() from Content-Type; fetchData() reads a text body only when it is
     * true, otherwise the body goes to byteData.
     */
    protected boolean text;
    /**
     * Set at the start of fetchData() and never reset here; getDebugTextData() requires it.
     */
    protected boolean dataFetched;
    /**
     * Decoded copy of the raw bytes seen through debugIn, built once by getDebugTextData().
     */
    private String debugTextData;

    /**
     * Replaced on every getInputStream() call in debug mode, so it wraps the most recent body
     * stream.
     */
    protected DataDuplicatingInputStream    debugIn;
    /**
     * Used to decode the query string in parseURL() and as the fallback response charset; null
     * means ISO-8859-1 in both places.
     */
    protected String requestEncoding;
    /**
     * Set by findEncoding() to a Java charset name, or defaulted by getDebugTextData();
     * reInitialize() does not clear it.
     */
    protected String responseEncoding;
    /**
     * One object serves both directions: setRequestCookies(String) sends it, and
     * storeResponseCookie() parses Set-Cookie values into this same object.
     */
    protected UserCookies cookies;
    
    /**
     * Read by checkSSORedirect(); when false the SSO redirect header is ignored.
     */
    private boolean followSSORedirects;
    /**
     * Neither counter is reset by reInitialize(), so each limits the whole chain of redirects
     * followed by one client object.
     */
    private int ssoRedirects;
    private int httpRedirects;
    /**
     * Sent verbatim as name=value pairs after the managed cookies in the Cookie header.
     */
    private javax.servlet.http.Cookie[] servletRequestCookies; //user specified cookies
    /**
     * When true, getInputStream() wraps each body stream so its raw bytes can be read back by
     * getDebugTextData().
     */
    private boolean debug;
    
    /** Keep track of whether the latest connect() resulted in successful
     * authentication to the server (this happens if the server sends the
     * appropriate header values in the response). This is not meant to detect
     * whether a user is logged on, it only works when the user connects to
     * the server.
     */
    private boolean userAuthenticated;

    /**
     * Utility method for subclasses to initialize shared state.
     */
    protected AbstractHttpClient( String url, RequestMethod method,
                                  boolean debug )
    {
        // initialize shared state
        initialize( url, method, debug );

        // follow SSO redirects by default
        followSSORedirects = true;
        // Only followSSORedirects() changes this, and only to true.
        userAuthenticated = false;

        // checkSSORedirect() and followHTTPRedirects() compare these counters against
        // MAX_SSO_REDIRECTS and MAX_HTTP_REDIRECTS.
        ssoRedirects = 0;
        httpRedirects =0;
    }

    /**
     * The tables must exist and connected must be false before parseURL(), since parseURL() adds
     * each query parameter through addParameter(), which stores into parameters and throws if
     * connected. requestEncoding is still null during construction, so query values are unescaped
     * as ISO-8859-1 here.
     */
    private void initialize( String url, RequestMethod method, boolean debug )
    {
        originalURLStr = url;
        requestMethod = method;
        this.debug = debug;
        connected = false;
        xmlData = null;
        parameters = new Hashtable( 16, 0.75f );
        fileParameters = new Hashtable( 16, 0.75f );
        requestHeaders = new Hashtable( 16, 0.75f );
        responseHeaders = new Hashtable( 16, 0.75f );

        // parse URL and parameters
        parseURL();
    }

    /**
     * Prepares this object for a follow-up request to url: parameters, file parameters and
     * response headers are cleared, while request headers, cookies, request method and encodings
     * carry over. connected is reset before parseURL() because addParameter() would otherwise
     * throw; the new query is decoded with requestEncoding if one was set.
     */
    protected void reInitialize(String url) {
        originalURLStr = url;
        parameters.clear();
        fileParameters.clear();
        responseHeaders.clear();
        connected = false;
        xmlData = null;

        // parse URL and parameters
        parseURL();
    }

    /**
     * Same as the one-argument form, but also replaces the request method, which the SSO redirect
     * form may set to GET or POST.
     */
    protected void reInitialize(String url, RequestMethod method) {
        originalURLStr = url;
        requestMethod = method;
        parameters.clear();
        fileParameters.clear();
        responseHeaders.clear();
        connected = false;
        xmlData = null;
        // parse URL and parameters
        parseURL();
    }

    /**
     * Adds base64 encoded trust points.
     */
    public static void addBase64Certificates(String filename)
        throws CertificateException, IOException
    {
        FileInputStream fis = new FileInputStream(filename);
        DataInputStream dis = new DataInputStream(fis);
        ByteArrayInputStream bais = null;
        try
        {
        // The whole file is read into memory, sized by available(), which for a local file stream
        // is normally its remaining length; generateCertificate() is then called until the byte
        // stream is exhausted, so a file of several concatenated certificates yields one trust
        // point each. If one fails to parse, those before it are already in trustPoints.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        
        // Read all certificates in, in one cert chunk
        byte[] bytes = new byte[dis.available()];
        dis.readFully(bytes);
        bais = new ByteArrayInputStream(bytes);
            // Holding the lock for the whole loop keeps one file's certificates together in
            // trustPoints even when two files load at once.
            synchronized (trustPoints)
            {
                while (bais.available() > 0)
                {
                    Certificate cert = cf.generateCertificate(bais);
                    trustPoints.addElement(cert);
                }
            }
        }
        finally
        {
            // Close failures are swallowed so they never replace an exception from reading or
            // parsing.
            try
            {
                if (bais != null)
                    bais.close();
                dis.close();
                fis.close();
            }
            catch (IOException ignore) {}
        }
    }

    /**
     * Adds PKCS 7 trust points.
     */
    public static void addPKCS7Certificates(String filename)
        throws CertificateException, IOException
    {
        FileInputStream fis = new FileInputStream(filename);        
        try
        {
        // generateCertificates() parses the whole stream before any certificate is added here, so
        // a file that fails to parse adds nothing; it accepts a PKCS #7 bundle as well as a
        // sequence of certificates.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Collection c = cf.generateCertificates(fis);
        Iterator i = c.iterator();
        
            synchronized (trustPoints)
            {
                while (i.hasNext())
                {
                    Certificate cert = (Certificate) i.next();
                    trustPoints.addElement(cert);
                }
            }
        }
        finally
        {
            try
            {
                fis.close();
            }
            catch (IOException ignore)
            {
            }
        }
    }

    public abstract URL getEffectiveURL();

    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#getInputStream()
      */
    public InputStream getInputStream() throws IOException
    {
        // In debug mode each call creates a new duplicating wrapper and keeps it in debugIn;
        // otherwise the subclass stream is returned as is. The fetch methods get their body stream
        // through here, so debugging covers text, XML and binary reads alike.
        if (debug)
        {
            debugIn = new DataDuplicatingInputStream(getOriginalInputStream());
            return debugIn;
        }
        else
        {
            return getOriginalInputStream();
        }
    }

    /**
     * Supplies the raw response body; each fetch method closes the stream it gets.
     */
    protected abstract InputStream getOriginalInputStream() throws IOException;

    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#getOriginalURL()
      */
    public String getOriginalURL()
    {
        return originalURLStr;
    }

    public String getConnectURL()
    {
        return connectURLStr;
    }

    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#getPath()
      */
    public String getPath()
    {
        return path;
    }

    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#getRequestMethod()
      */
    public RequestMethod getRequestMethod()
    {
        return requestMethod;
    }

    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#setRequestMethod(oracle.panama.http.HttpClient.RequestMethod)
      */
    public void setRequestMethod(RequestMethod method)
    {
        // Like the other request setters that check connected, this works only before connecting
        // or after reInitialize() has reset the flag.
        if (connected)
        {
            throw new IllegalStateException("Already connected");
        }
        requestMethod = method;
    }
    
    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#getResponseCookies()
      */
    public UserCookies getResponseCookies()
    {
        // Returns the live object; the redirect helpers read it before reInitialize() clears
        // connected, then hand it back through setRequestCookies().
        if (!connected)
        {
            throw new IllegalStateException("Not connected");
        }
        
        return cookies;
    }
    
    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#setRequestCookies(oracle.panama.http.UserCookies)
      */
    public void setRequestCookies(UserCookies cookies)
    {
        if (connected)
        {
            throw new IllegalStateException("Already connected");
        }
        
        // The reference is stored as given; setRequestCookies(String) turns it into the Cookie
        // header and storeResponseCookie() adds response cookies to the same object.
        this.cookies = cookies;
    }
    
    /**
     * Any cookies specified in the servlet request are being forwarded to the
     * target SSO server.
     */
    public void setHttpServletRequestCookies (javax.servlet.http.Cookie[] cookies)
    {
        if (connected)
        {
            throw new IllegalStateException("Already connected");
        }

        // These are appended only when cookies is also non-null, because setRequestCookies(String)
        // does nothing without it.
        servletRequestCookies = cookies;
    }
    
    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#addParameter(java.lang.String, java.lang.String)
      */
    public void addParameter(String name, String value)
    {
        // Rejects nulls, then stores the value unchanged through the same table as the encoded
        // form, so one name may collect values from the query string and from calls here.
        if (name == null)
        {
            throw new IllegalArgumentException("name == null");
        }
        if (value == null)
        {
            throw new IllegalArgumentException("value == null");
        }
        addEncodedParameter(name, value);
        
    }
    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#addEncodedParameter(java.lang.String, java.lang.String)
      */
    public void addEncodedParameter(String name, String value)
    {
        if (connected)
        {
            throw new IllegalStateException("Already connected");
        }
        
        // Repeated names accumulate: adding "a"="1" and then "a"="2" leaves one MultiValue under
        // "a" holding both values.
        MultiValue param = (MultiValue) parameters.get( name );
        if (param == null)
        {
            param = new MultiValue( name, value );
            parameters.put( name, param );
        }
        else
        {
            param.addValue( value );
        }
    }
    
    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#addParameter(java.lang.String, java.lang.String[])
      */
    public void addParameter(String name, String[] values)
    {
        if (name == null)
        {
            throw new IllegalArgumentException("name == null");
        }
        // A null or empty array is silently ignored, but only after the name has been checked.
        if (values == null || values.length == 0)
        {
            return;
        }

        addEncodedParameter(name, values);
    }
    
    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#addEncodedParameter(java.lang.String, java.lang.String[])
      */
    public void addEncodedParameter( String name, String[] values )
    {
        if (connected)
        {
            throw new IllegalStateException("Already connected");
        }
        
        if (values == null || values.length == 0)
        {
            return;
        }
        
        MultiValue param = (MultiValue) parameters.get( name );
        if (param == null)
        {
            param = new MultiValue( name, values );
            parameters.put( name, param );
        }
        else
        {
            // An existing name gets the whole array appended to its values.
            param.addValues( values );
        }
    }

    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#removeParameter(java.lang.String)
      */
    public void removeParameter( String name )
    {
        if (connected)
        {
            throw new IllegalStateException("Already connected");
        }
        
        // Removes every value stored under the name; a null or empty name is ignored.
        if (name == null || name.length() == 0)
        {
            return;
        }
        
        parameters.remove( name );
    }
    
    
    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#addParameters(java.util.Hashtable)
      */
    public void addParameters( Hashtable params )
    {
        if (params == null)
        {
            return;
        }
        // Each entry's value may be a MultiValue (added as one value or many), a String, a
        // String[] or a Vector copied into a String[]; copyInto() throws ArrayStoreException if
        // the Vector holds a non-String. Any other type throws IllegalArgumentException, and
        // entries handled before it stay added.
        Enumeration enumeration = params.keys();
        while (enumeration.hasMoreElements())
        {
            String name = (String) enumeration.nextElement();
            Object valueObj = params.get( name );
            if (valueObj instanceof MultiValue)
            {
                MultiValue param = (MultiValue) valueObj;
                if (param.isSingleValue())
                {
                    String value = param.getValue();
                    addParameter( name, value );
                }
                else
                {
                    String[] values = param.getValues();
                    addParameter( name, values );
                }
            }
            else if (valueObj instanceof String)
            {
                String value = (String) valueObj;
                addParameter(name, value);
            }
            else if (valueObj instanceof String[])
            {
                String[] value = (String[])valueObj;
                addParameter(name, value);
            }
            else if (valueObj instanceof Vector)
            {
                Vector v = (Vector)valueObj;
                String[] value = new String[v.size()];
                v.copyInto(value);
                addParameter(name, value);
            }
            else
            {
                throw new IllegalArgumentException();
            }
        }
    }
    

    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#addFileParameter(java.lang.String, oracle.panama.http.util.HttpFileParameter)
      */
    public void addFileParameter(String name, HttpFileParameter value)
    {
        // just store the File object (it should have the full path of the file)
        // get a Vector of Files
        Vector v = (Vector)fileParameters.get(name);
        
        // The name's Vector is created on first use, so files under one name keep their order;
        // only the File from each HttpFileParameter is kept.
        if (v == null)
        {
            //create the vector and insert it in the fileparameters
            v = new Vector();
            fileParameters.put(name,v);
        }
        
        File f = value.getFile();
        
        v.addElement(f);
    }

    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#addFileParameters(java.util.Hashtable)
      */
    public void addFileParameters(Hashtable fileParameters)
    {
        if (connected)
        {
            throw new IllegalStateException("Already connected");
        }
        
        if (fileParameters == null) return;
        
        Enumeration names = fileParameters.keys();
        while (names.hasMoreElements())
        {
            String name = (String) names.nextElement();
            
            Object value = fileParameters.get(name);
            // Each value may be a single HttpFileParameter or an array of them; any other type
            // throws IllegalArgumentException after earlier entries were stored.
            if (value instanceof HttpFileParameter)
            {
                this.addFileParameter(name, (HttpFileParameter)value);
            }
            else if (value instanceof HttpFileParameter[])
            {
                HttpFileParameter[] values = (HttpFileParameter[])value;
                if (values == null) continue;
                
                for (int j = 0; j < values.length; j++)
                {
                    this.addFileParameter(name, values[j]);
                }
            }
            else
            {
                throw new IllegalArgumentException();
            }
        }
    }
    
    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#addRequestHeaders(java.util.Hashtable)
      */
    public void addRequestHeaders(Hashtable headers)
    {
        if (connected)
        {
            throw new IllegalStateException("Already connected");
        }
        if (headers == null) {
            return;
        }
        
        
        // Each value may be a String or a String[] whose elements are added one by one; other
        // types throw IllegalArgumentException, and empty or Cookie entries are dropped by
        // addRequestHeader().
        Enumeration enumeration = headers.keys();
        while (enumeration.hasMoreElements())
        {
            String name = (String)enumeration.nextElement();
            Object obj = headers.get(name);
            if (obj instanceof String)
            {
                this.addRequestHeader(name, (String) obj);
            }
            else if (obj instanceof String[])
            {
                String[] values = (String[])obj;
                if (values == null) continue;

                for (int i = 0; i < values.length; i++)
                {
                    this.addRequestHeader(name, values[i]);
                }
            }
            else
            {
                throw new IllegalArgumentException();
            }
        }
    }

    public void addRequestHeader(String name, String value)
    {
        if (connected)
        {
            throw new IllegalStateException("Already connected");
        }
        
        // Do not add cookies to the request header. Cookies are set
        // automatically when 'setRequestCookies' is called.
        if ( name == null || name.length() <= 0 ||
                value == null || value.length() <= 0 )
        {
            // A null or empty name or value is dropped without error.
            return;
        }

        // Names are folded to lower case, so "Accept" and "ACCEPT" add to one entry; this is why
        // getRequestHeaders() falls back to a lower-case lookup.
        String lowerName = name.toLowerCase();
        if (HttpConstants.HEADER_COOKIE.equals( lowerName ))
        {
            return;
        }
        
        MultiValue header = (MultiValue)requestHeaders.get( lowerName );
        
        if ( header == null )
        {
            header = new MultiValue( lowerName, value );
            requestHeaders.put( lowerName, header );
        }
        else
        {
            header.addValue( value );
        }
    }

    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#getRequestHeaderNames()
      */
    public Enumeration getRequestHeaderNames()
    {
        // Return the request header names
        return requestHeaders.keys();
    }


    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#getRequestHeaders(java.lang.String)
      */
    public String[] getRequestHeaders(String name)
    {
        // Tries the exact name, then its lower-case form; never returns null, and an unknown, null
        // or empty name gives an empty array.
        String[] rv = null;
        if (name != null && name.length() > 0)
        {
            MultiValue header = (MultiValue)requestHeaders.get(name);
            if ( header == null )
                header = (MultiValue)requestHeaders.get(name.toLowerCase());
            if (header != null )
                rv = header.getValues();
        }
        if ( rv == null )
            rv = new String[0];
        return rv;

    }

    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#getRequestHeader(java.lang.String)
      */
    public String getRequestHeader(String name)
    {
        // Return the request taking the first element
        // from the array returned by getRequestHeaders.
        String rv = null;
        // Gives null when the header is absent, since getRequestHeaders() then returns an empty
        // array.
        String[] values = this.getRequestHeaders(name);
        if (values != null && values.length > 0)
        {
            rv = values[0];
        }
        return rv;
    }

    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#getResponseHeaderNames()
      */
    public Enumeration getResponseHeaderNames()
    {
        // Return the response header names
        return responseHeaders.keys();
    }

    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#getResponseHeaders(java.lang.String)
      */
    public String[] getResponseHeaders(String name)
    {
        String[] rv = null;
        if (name != null && name.length() > 0)
        {
            // Response headers are stored by code outside this class, so the exact name is tried
            // before the lower-case one.
            MultiValue header = (MultiValue)responseHeaders.get(name);
            if ( header == null )
            {
                header = (MultiValue)responseHeaders.get(name.toLowerCase());
            }
            
            if (header != null)
                rv = header.getValues();
        }
        if (rv == null)
            rv = new String[0];
        
        return rv;
    }

    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#getResponseHeader(java.lang.String)
      */
    public String getResponseHeader(String name)
    {
        // Return the response taking the first element
        // from the array returned by getResponseHeaders.
        String rv = null;
        String[] values = this.getResponseHeaders(name);
        if (values != null && values.length > 0)
        {
            rv = values[0];
        }
        return rv;
    }

    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#getDebugTextData()
      */
    public String getDebugTextData() throws IOException
    {
        // The checks run in order: connected, debug mode, then a completed fetch; only after a
        // fetch does debugIn hold the bytes read by fetchData().
        if (!connected) {
            throw new IllegalStateException("Not connected");
        }
        
        if (!debug) {
            throw new IllegalStateException("Not in debug mode");
        }
        
        if (!dataFetched) {
            throw new IllegalStateException("Data has not been fetched yet");
        }

        if (debugTextData == null)
        {
            // The duplicating stream is closed before its buffer is copied, and the result is
            // decoded once and cached.
            debugIn.close();
            byte[] bytes = debugIn.getBuffer().toByteArray();
            
            // This default also becomes the response encoding that later calls see.
            if ( responseEncoding == null )
            {
                // If no encoding is found, assume ISO8859-1
                responseEncoding = HttpConstants.ISO8859_1;
            }
            
            debugTextData = new String(bytes, responseEncoding);
        }
        
        return debugTextData;
    }
    
    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#getTextData()
      */
    public String getTextData() throws IOException
    {
        if (!connected) {
            throw new IllegalStateException("Not connected");
        }
        
        // Stays null when the response was not judged text: fetchData(false) then takes the binary
        // path, fills byteData and leaves textData unset.
        if (textData == null)
        {
            fetchData(false);
        }
        
        return textData;
    }
    
    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#getXMLData()
      */
    public Element getXMLData() throws Exception
    {
        if (!connected) {
            throw new IllegalStateException("Not connected");
        }
        
        // A non-text response likewise leaves xmlData null, and every call while it is null runs
        // fetchData() again.
        if (xmlData == null)
        {
            fetchData(true);
        }
        
        return xmlData;
    }
    
    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#getBinaryData()
      */
    public byte[] getBinaryData() throws IOException
    {
        if (!connected)
        {
            throw new IllegalStateException("Not connected");
        }
        
        if (byteData == null && text)
        {
            // a text response is read as text: its bytes are that text in the response's encoding
            byteData = getTextData().getBytes(responseEncoding);
        }
        else if (byteData == null)
        {
            // Non-text responses are read straight into byteData by fetchBinaryData().
            fetchData(false);
        }
        
        return byteData;
    }
    
    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#getEncoding()
      */
    public String getEncoding()
    {
        // Returns the request encoding only; the response charset is kept in responseEncoding.
        return requestEncoding;
    }
    
    
    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#setEncoding(java.lang.String)
      */
    public void setEncoding(String enc)
    {
        if (connected)
        {
            throw new IllegalStateException("Already connected");
        }

        requestEncoding = enc;
    }

    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#getResponseCode()
      */
    public int getResponseCode()
    {
        if (!connected)
        {
            throw new IllegalStateException("Not connected");
        }

        return responseCode;
    }

    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#getResponseMessage()
      */
    public String getResponseMessage()
    {
        if (!connected)
        {
            throw new IllegalStateException("Not connected");
        }
        
        return responseMessage;
    }
    
    // Parse URL Encoded parameters    
    private void parseURL()
    {
        String query;
        
        int queryIndex = originalURLStr.indexOf('?');
        if ( queryIndex < 0 )
        {
            path = originalURLStr;
            return;
        }
        else
        {
            path = originalURLStr.substring( 0, queryIndex );
            query = originalURLStr.substring( queryIndex+1 );
        }
        
        if ((query == null) || (query.length() <= 0))
        {
            return;
        }
        
        // Pairs are split on '&', then each on '='; only the first two tokens of a pair are read,
        // and if the second nextToken throws NoSuchElementException the value is the empty string.
        SimpleStringTokenizer paramsTokens = new SimpleStringTokenizer( query, "&" );
        while (paramsTokens.hasMoreTokens())
        {
            String token = paramsTokens.nextToken();
            SimpleStringTokenizer pairTokens = new SimpleStringTokenizer( token, "=" );
            String name = pairTokens.nextToken();
            String value;
            
            try
            {
                value = pairTokens.nextToken();
            }
            catch (NoSuchElementException nsex)
            {
                // No value.
                value = "";
            }
            // Names and values are unescaped in requestEncoding, or ISO-8859-1 when none is set,
            // before being stored through addParameter().
            String encoding = (requestEncoding == null) ?
                HttpConstants.ISO8859_1 : requestEncoding;
            name = CharacterTranscoder.unescapeValue( name, encoding );
            value = CharacterTranscoder.unescapeValue( value, encoding );
            addParameter( name, value );
        }
    }
    
    protected void setRequestCookies(String protocol)
    {
        // Builds the Cookie header from the store, matched against this request's host, its path
        // without query, and whether protocol is https. Servlet cookies follow the store's: a
        // store value "a=1" with servlet cookies s=2 and t=3 gives "a=1; s=2; t=3". put() replaces
        // any earlier Cookie entry.
        if (cookies != null)
        {
            boolean secure = false;
            if ("https".equals(protocol) || "https".equalsIgnoreCase(protocol))
            {
                secure = true;
            }
        
            String host = url.getHost();
            // Normalizing through getHostName() gives the same host form that
            // storeResponseCookies() used when the cookies were saved.
            host = getHostName(host);
            String defaultPath = url.getFile();
            // Take out everything after the ?
            int index = defaultPath.indexOf('?');
            if (index >= 0)
            {
                defaultPath = defaultPath.substring(0,index);
            }
            
            String cookieValue = cookies.getCookieHeader(host, defaultPath, secure);

            if ( servletRequestCookies != null && servletRequestCookies.length >0 )
            {
                StringBuffer    buf = new StringBuffer(256);

                if ( cookieValue != null && cookieValue.length() != 0 )
                {
                    buf.append(cookieValue);
                    buf.append("; ");
                }

                for (int i =0; i < servletRequestCookies.length; i++)
                {
                    buf.append(servletRequestCookies[i].getName());
                    buf.append("=");
                    buf.append(servletRequestCookies[i].getValue());

                    if ( i + 1 != servletRequestCookies.length )
                        buf.append("; ");
                }
                cookieValue = buf.toString();
            }

            if (cookieValue != null && cookieValue.length() != 0)
            {
                MultiValue header = new MultiValue( HttpConstants.HEADER_COOKIE, cookieValue );
                requestHeaders.put( HttpConstants.HEADER_COOKIE, header );
            }                    
        }
    }
    
    protected void storeResponseCookies()
    {
        MultiValue header = (MultiValue)responseHeaders.get(HttpConstants.HEADER_SET_COOKIE);
        if (header == null)
        {
            return;
        }

        // Each Set-Cookie value is parsed against this request's host and path; the path loses its
        // query and falls back to "/" when empty, so "/app/login?x=1" becomes "/app/login".
        String host = url.getHost();
        host = getHostName(host);
        String path = url.getFile();
        if (path == null || path.length() == 0) {path="/";}
        // Take out everything after the ?
        int index = path.indexOf('?');
        if (index >= 0)
        {
            path = path.substring(0,index);
        }

        // Several Set-Cookie headers arrive in one MultiValue, so each value is parsed on its own.
        if (!header.isSingleValue())
        {
            //Multiple headers with the same key
            String[] values = header.getValues();
            for (int i = 0; i < values.length; i++) {
                storeResponseCookie(host, path, values[i]);
            }
            return;
        }

        //Only one header
        String value = header.getValue();
        storeResponseCookie(host, path, value);
    }
    
    private void storeResponseCookie(String host, String path, String cookieValue)
    {
        if (cookieValue != null && cookieValue.length() > 0) {
            // The store is created on the first non-empty cookie, so a response without cookies
            // leaves a null store null.
            if (cookies == null)
            {
                cookies = new UserCookies();
            }
            cookies.parseSetCookieHeader(host, path, cookieValue);

        }
    }

    protected void guessIsTextData()
    {
        // Must run before any body getter, since fetchData() branches on text; a missing
        // Content-Type counts as binary. The header is lower-cased before the prefix test, so the
        // listed prefixes must be lower-case to match.
        String contentType = getResponseHeader(HttpConstants.HEADER_CONTENT_TYPE);
        text = false;
        if ( contentType != null )
        {
            String ct = contentType.toLowerCase();
            for (int i = 0; i < HttpConstants.TEXT_CONTENT_TYPE_PREFIXES.length; i++)    
            {
                if ( ct.startsWith(HttpConstants.TEXT_CONTENT_TYPE_PREFIXES[i]) )
                {
                    text = true;
                    break;
                }
            }
        }
    }

    private void fetchData(boolean asXML) throws IOException
    {
        boolean foundCharSet;
        // Set first, so it is true even when reading fails.
        dataFetched = true;
        
        if (text)
        {
            // findEncoding() runs before either text reader so responseEncoding is ready; its
            // result tells fetchXMLData() whether the charset came from the header.
            foundCharSet = findEncoding();
            if (asXML)
            {
                fetchXMLData(foundCharSet,asXML);
            }
            else
            {
                fetchTextData();
                // fetchTextData() swallows its own errors and leaves textData null; this turns
                // that into an IOException.
                if (textData == null)
                    throw new IOException("Cannot read the text response");
            }
        }
        else
        {
            // A missing or unparsable Content-Length becomes -1, meaning read to the end of the
            // stream.
            int contentLength = -1;
            String contentLengthStr = getResponseHeader(HttpConstants.HEADER_CONTENT_LENGTH);
            if (contentLengthStr != null)
            {
                try
                {
                    contentLength = Integer.parseInt(contentLengthStr);
                }
                catch (Throwable t)
                {
                    contentLength = -1;
                }
            }
            fetchBinaryData(contentLength);
        }
    }

    private boolean findEncoding()
    {
        // For "text/html; charset=UTF-8" the search finds "charset=" in any case, takes the text
        // after its 8 characters, and the tokenizer cuts it at the first ';' or space, giving
        // "UTF-8". Without a charset the previous responseEncoding is kept, else requestEncoding,
        // else ISO-8859-1; the name is then mapped to a Java charset name.
        boolean foundCharSet = false;
        String contentType = getResponseHeader(HttpConstants.HEADER_CONTENT_TYPE);
        if ( contentType != null )
        {
            int ind = contentType.toLowerCase().indexOf("charset=");
            if ( ind > -1 )
            {
                String charset = contentType.substring(ind + 8);
                StringTokenizer st = new StringTokenizer(charset,"; ",false);
                responseEncoding = st.nextToken();
                foundCharSet = true;    
            }
        }

        if (( responseEncoding == null )||(responseEncoding.length() == 0))
        {   
            if ( requestEncoding != null )
            {
                responseEncoding = requestEncoding;
            }
            else
            {
                responseEncoding = HttpConstants.ISO8859_1;
            }
        }
        
        responseEncoding = CharacterTranscoder.getJavaEncoding(responseEncoding);
        return foundCharSet;
    }

    private void fetchBinaryData(int contentLength) throws IOException
    {
        InputStream     raw = null;
        BufferedInputStream in = null;

        try
        {
            // With a negative length readAllBytes() takes the whole body and the loop below is
            // skipped, since offset 0 is not below contentLength; otherwise an array of exactly
            // contentLength bytes is filled.
            raw = getInputStream();
            in = new BufferedInputStream(raw);

            // without a Content-Length the body runs to the end of the stream
            byteData = (contentLength < 0) ? in.readAllBytes() : new byte[contentLength];

            // read() may return fewer bytes than asked, so the loop runs until the array is full
            // or -1 marks the end. Example: Content-Length 100 with a 60-byte body stops at offset
            // 60 and throws "Only read 60 bytes; Expected 100 bytes"; a length of 0 gives an empty
            // array.
            int offset, bytesRead = 0;
            for (offset = 0; offset < contentLength;
                offset += bytesRead)
            {
                bytesRead = in.read(byteData, offset, byteData.length - offset);

                if (bytesRead == -1)
                    break;
            }
            if (offset < contentLength)
            {
                IOException ex;
                ex = new IOException("Only read " + offset + " bytes; Expected " + contentLength  + " bytes");
                throw ex;
            }
        }
        finally
        {
            // Both streams are closed and close errors ignored, so a read failure is what
            // propagates.
            try
            {
                if ( in != null )
                    in.close();
                if ( raw != null )
                    raw.close();
            }
            catch (IOException ignore)
            {
            }
        }
    }

    private void fetchXMLData(boolean foundCharSet, boolean asXML) throws IOException
    {
        InputStream in = null;
        InputStreamReader isr = null;
        DOMParser parser = getXMLParser();

        try
        {
            in = getInputStream();
            try
            {
                parser = new DOMParser();
            }
            catch (Exception parserEx)
            {
                throw new IOException(parserEx.toString());
            }
            
            // The parser keeps whitespace, does not validate, and has its entity resolver replaced
            // before parsing.
            parser.setPreserveWhitespace(true);
            // non-validating
            parser.setValidationMode(0);
            ignoreExternalEntities(parser);
            // With a charset from Content-Type the bytes are decoded by a reader in that charset;
            // otherwise the raw bytes go to the parser, which takes the encoding from the document
            // itself. Parse errors are rethrown as IOException carrying only their message text.
            if (foundCharSet)
            {
                try
                {
                    isr = new InputStreamReader(in, responseEncoding);
                }
                catch (UnsupportedEncodingException ex)
                {
                    throw new IOException(ex.toString());
                }
                try
                {
                    parser.parse(isr);
                }
                catch (Exception parseEx)
                {
                    throw new IOException(parseEx.toString());
                }
            }
            else
            {
                try
                {
                    parser.parse(in);
                }
                catch (Exception parseEx)
                {
                    throw new IOException(parseEx.toString());
                }
            }
            
            // Only the root element is kept; followSSORedirects() searches it for the redirect
            // form.
            xmlData = parser.getDocument().getDocumentElement();
        }
        finally
        {
            try
            {
                if (isr != null)
                    isr.close();
                if (in != null)
                    in.close();

                // reset() runs after every parse, failed ones included; any error during cleanup
                // is ignored.
                parser.reset();
            }
            catch (Exception ignore)
            {
            }
        }
    }
    
    /**
     * Decodes the whole body in responseEncoding one character at a time. Any failure, an
     * unsupported charset included, is printed and swallowed, leaving textData null for
     * fetchData() to report.
     */
    private void fetchTextData()
    {
        InputStream in = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        
        try
        {
            in = getInputStream();
            try
            {
                isr = new InputStreamReader(in, responseEncoding); 
            }
            catch (UnsupportedEncodingException ex)
            {
                throw new IOException(ex.toString());
            }
            
            br = new BufferedReader(isr);
            
            StringBuffer buffer = new StringBuffer(512);
            int ch = -1;
            
            while((ch = br.read()) != -1)
            {
                buffer.append((char)ch);
            }
            
            textData = buffer.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (br != null)
                    br.close();
                if (isr != null)
                    isr.close();
                if (in != null)
                    in.close();
            }
            catch (Exception ignore)
            {
            }
        }
    }

    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#getFollowSSORedirects()
      */
    public boolean getFollowSSORedirects()
    {
        return followSSORedirects;
    }

    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#setFollowSSORedirects(boolean)
      */
    public void setFollowSSORedirects( boolean set )
    {
        followSSORedirects = set;
    }
    
    /**
     * Check whether SSO redirects should be followed.
     * If the SSO protocol redirect header is present then
     * check the redirect count.
     */
    private boolean checkSSORedirect() throws IOException
    {
        // A redirect applies only when following is on and the SSO redirect header equals "true"
        // in any case. With MAX_SSO_REDIRECTS at 5 the first five are followed; a sixth redirect
        // response throws instead of returning false.
        if( !followSSORedirects )
            return false;
        String ssoRedirectHeaderValue =
            getResponseHeader(HttpConstants.HEADER_SSO_REDIRECT);
        if (ssoRedirectHeaderValue != null &&
            ssoRedirectHeaderValue.equalsIgnoreCase("true"))
        {
            if (ssoRedirects >= MAX_SSO_REDIRECTS)
                throw new IOException("Server redirected too many times");
            return true;
        }
        return false;
    }

    /**
     * Check if the access to the server is authenticated.
     */
    private boolean checkSSOLoginSuccess()
    {
        // Only an exact match with SSO_LOGIN_SUCCEEDED counts; a missing header gives false.
        String ssoLoginHeaderValue = getResponseHeader(HttpConstants.HEADER_SSO_LOGIN);
        if (HttpConstants.SSO_LOGIN_SUCCEEDED.equals(ssoLoginHeaderValue))
        {
            return true;
        }
        return false;
    }

    /**
     * Records a successful login, then, if an SSO redirect is pending, reads the body as XML,
     * finds the first SimpleForm element and replays it on this object: its target attribute
     * becomes the URL, a method of "get" in any case picks GET, anything else POST, and each
     * SimpleFormItem child adds a name/value parameter. userAuthenticated is never set back to
     * false, so it stays true through later hops.
     */
    protected void followSSORedirects() throws IOException
    {
        if (checkSSOLoginSuccess())
            userAuthenticated = true;
        if (!checkSSORedirect())
            return;

        // get the element tree and find the redirect form
        Element redirectFormElement = null;

        try
        {
            // Any failure to read, parse or search the body becomes one IOException.
            Element elt = getXMLData();
            redirectFormElement = getSimpleFormElement(elt);
        }
        catch (Exception ex)
        {
            throw new IOException("Cannot get the redirect form");
        }
        
        if (redirectFormElement == null)
            throw new IOException("Invalid post redirect form");

        RequestMethod formMethod = RequestMethod.POST;
       String targetUrl = redirectFormElement.getAttribute("target");
       String methodValue = redirectFormElement.getAttribute("method");
       if ((methodValue != null) && (methodValue.equalsIgnoreCase("get"))) {
         formMethod = RequestMethod.GET;
       }
       
       // save the current cookies and initialize for the second pass
        UserCookies redirectedCookies = getResponseCookies();
        // getResponseCookies() must run before reInitialize(), which clears connected and would
        // make it throw; setRequestCookies() must run after, since it throws while connected.
        reInitialize(targetUrl, formMethod);
        setRequestCookies(redirectedCookies);
        // Only direct SimpleFormItem children are read; other elements and text nodes are skipped.
        NodeList nl = redirectFormElement.getChildNodes();
        for(int i=0; i< nl.getLength(); i++)
        {
            Node node = nl.item(i);
            if(node.getNodeType() == node.ELEMENT_NODE)
            {
                Element elt = (Element)node;
                if (elt.getTagName().equals("SimpleFormItem"))
                {
                    String paramName = elt.getAttribute("name");
                    String paramValue = elt.getAttribute("value");
                    addParameter(paramName, paramValue);
                }
            }
        }
        // Counted before connecting again, so checkSSORedirect() on the next response sees this
        // hop.
        ssoRedirects++;
        connect();
    }

    /**
     * Searches depth-first in document order below rootElement, not the root itself, and returns
     * the first element named SimpleForm, or null. For <a><b/><c><SimpleForm/></c></a> it checks
     * b, then c, then finds the form inside c.
     */
    private Element getSimpleFormElement(Element rootElement)
    {
        NodeList nl = rootElement.getChildNodes();
        for(int i=0; i< nl.getLength(); i++)
        {
            Node node = nl.item(i);
            if(node.getNodeType() == node.ELEMENT_NODE)
            {
                Element elt = (Element)node;
                String eltName = elt.getTagName();
                if ("SimpleForm".equals(eltName))
                {
                    return elt;
                }
                else
                {
                    Element retElt = getSimpleFormElement(elt);
                    if (retElt != null)
                        return retElt;
                }
            }
        }
        return null;
    }

    protected void followHTTPRedirects() throws IOException
    {
         String loc = this.getResponseHeader("Location");
         // A missing Location header and a sixth redirect both end in IOException; the counter
         // allows MAX_HTTP_REDIRECTS follow-ups.
         if (loc != null && httpRedirects < MAX_HTTP_REDIRECTS)
         {
             httpRedirects++;
             String targetUrlStr = null;
             String locLower = loc.toLowerCase();
              if (locLower.startsWith("http://") || locLower.startsWith("https://"))
                 targetUrlStr = loc;
              else
              {
                  // resolve a relative location against the original URL
                  String base = getOriginalURL();
                  // base is read before reInitialize() replaces originalURLStr, so it is the URL
                  // of the response that redirected.
                  URL baseUrl = new URL(base);
                  URL targetUrl = new URL(baseUrl, loc);
                  targetUrlStr = targetUrl.toString();
              }
              // Same ordering as in followSSORedirects(): cookies are taken while still connected
              // and restored after reInitialize().
              UserCookies redirectedCookies = getResponseCookies();
              reInitialize(targetUrlStr);
              setRequestCookies(redirectedCookies);
              connect();
         }
         else {
             throw new IOException("illegal URL redirect");
         }
    }

    private boolean isIPAddress( String address )
    {

        int[] addr = {0, -1, -1, -1};
        int index  = 0;
        char[] charArray = address.toCharArray();
        for (int i=0; i < charArray.length; i++) {
            char c  = charArray[i];
            if (c == '.') {
                index++;
                if (index >= 4)
                    return false;
                addr[index] = 0;
            } else if ((c >= '0') && (c <= '9')) {
                // c - 48 is the digit's value, since '0' is character 48.
                addr[index] = addr[index] * 10 + c - 48;
            } else {
                return false;
            }
        }
        for (int i=0; i < 4; i++)
            if ((addr[i] < 0) || (addr[i] > 0xff))
                return false;

        return true;
    }

    private String getHostName( String host )
    {
        // An IPv4 literal is reverse-resolved to its name; a name without a dot is resolved to an
        // address and that address reverse-resolved, which may give a longer, qualified form;
        // names containing a dot are returned unchanged. A failed lookup keeps the input.
        String retValue = host;
        
        InetAddress addr;
        
        if( isIPAddress( host ))
        {
            try
            {
                addr = InetAddress.getByName( host );
                retValue = addr.getHostName();
            }
            catch ( UnknownHostException ex )
            {
                // Stick with the original.
            }
        }
        else
        {
            // Try recognizing the simple host name
            // by trying to resolve it to an actual IP address
            // and then asking for a host name.
            int index = host.indexOf('.');
            if ( index < 0 )
            {
                try
                {
                    addr = InetAddress.getByName( host );
                    String hostAddress = addr.getHostAddress();
                    // Looking up the textual address makes getHostName() do a reverse lookup
                    // instead of returning the short name the first lookup was created with.
                    addr = InetAddress.getByName( hostAddress );
                    retValue = addr.getHostName();
                }
                catch ( UnknownHostException ex )
                {
                    // Stick with the original.
                }
            }
        }
        return retValue;
    }
    
    /* (non-Javadoc)
      * @see oracle.panama.http.HttpClient#isUserAuthenticated()
      */
    public boolean isUserAuthenticated()
    {
        // True once any response in this object's SSO flow carried the login-success header.
        return userAuthenticated;
    }

    /**
     * Perf:
     *  Get a reusable XML parser, the current one for this ThreadLocal,
     *  or lazily instantiate it.
     */
    private DOMParser getXMLParser()
    {
        DOMParser parser = null;
        // Each thread keeps its own parser, held through a SoftReference so the garbage collector
        // may drop it under memory pressure; the next call then builds and caches a fresh one with
        // the same entity resolver.
        SoftReference softRef = (SoftReference)xmlParser.get();

        if (softRef != null)
        {
            parser = (DOMParser)softRef.get();

            if (parser != null)
            {
                return parser;
            }
        }

        parser = new DOMParser();
        ignoreExternalEntities(parser);
        softRef = new SoftReference(parser);
        xmlParser.set(softRef);

        return parser;
    }

    /**
     * Resolves every external entity and external DTD to empty content,
     * so that documents with a DOCTYPE are still accepted.
     */
    private static void ignoreExternalEntities(DOMParser parser)
    {
        // Both publicId and systemId are ignored, and every call returns a new InputSource over
        // its own empty reader.
        parser.setEntityResolver(new EntityResolver()
        {
            public InputSource resolveEntity(String publicId, String systemId)
            {
                return new InputSource(new StringReader(""));
            }
        });
    }

    /**
     * Nothing in this class sets connected to true, so the response getters and redirect helpers
     * here throw IllegalStateException until a subclass's connect() does.
     */
    public abstract boolean connect() throws MalformedURLException, IOException;
    public abstract String getFinalQuery();
}
