package oracle.wireless.sdk.rt;

import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequestWrapper;

import oracle.panama.http.HttpClient;
import oracle.panama.http.HttpClientFactory;
import oracle.panama.http.HttpConstants;
import oracle.panama.http.RequestMethod;
import oracle.panama.http.UserCookies;
import oracle.panama.rt.ResultType;
import oracle.panama.rt.common.ContentDetector;
import oracle.panama.rt.util.CharacterTranscoder;
import oracle.panama.xhtml.XFormsParameter;
import oracle.panama.xhtml.xforms.HostingRuntime;
import oracle.panama.xproxy.ProxyHttpServletResponse;
import oracle.wireless.sdk.SdkContentRetriever;
import oracle.wireless.sdk.SdkRequestWrapper;
import oracle.wireless.sdk.SdkResponseWrapper;
import oracle.wireless.sdk.SdkTranscoder;
import oracle.wireless.sdk.model.SdkDeviceV2;
import oracle.wireless.sdk.util.Logger;
import oracle.wireless.sdk.util.XML;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Element;

/**
 * This class is a proxy between PAIL and RT
 * for XForms.
 */
public class HostingRuntimeImpl implements HostingRuntime
{
    /**
     * The request, response and buffer are handed in per request. The client stays null until
     * setRequestURL creates it, so addRequestParameter and fetchContent need that call first.
     */
    private SdkRequestWrapper      m_request;
    private SdkResponseWrapper     m_response;
    private ProxyHttpServletResponse m_responseBuffer;
    private SdkServiceContext     m_serviceContext;
    private HttpClient             m_httpClient;

    /**
     * Constructor.
     *
     * @param   request         The request wrapper.
     * @param   response        The response wrapper.
     * @param   responseBuffer  The servlet response buffer.
     * @param   serviceContext  The service context.
     */
    public HostingRuntimeImpl(
        SdkRequestWrapper      request,
        SdkResponseWrapper     response,
        ProxyHttpServletResponse responseBuffer,
        SdkServiceContext     serviceContext)
    {
        m_request         = request;
        m_response        = response;
        m_responseBuffer  = responseBuffer;
        m_serviceContext  = serviceContext;
        m_httpClient      = null;
    }

    /**
     * Gets the base url.
     *<p>
     * The base URL is retrieved to be used for the construction
     * of a XForms document.
     *
     * @return  The base URL.
     */
    public URL getBaseURL()
    {
        // The service context's own base URL wins. The session copy, keyed by the PAxfdoc document
        // id, is only a fallback. Null is returned when neither is set or the id is empty.
        URL url = m_serviceContext.getBaseURL();

        if ( url == null )
        {
            String docid = m_request.getParameter("PAxfdoc");

            if ( (docid != null) && docid.length() > 0 )
            {
                SdkSession session = m_request.getSdkSession();
                url = session.getXFormsBaseURL(docid);
            }
        }

        return url;
    }

    /**
     * Set the base url.
     *
     * @param   baseURL     The base URL.
     */
    public void setBaseURL(URL baseURL)
    {
        m_serviceContext.setBaseURL(baseURL);
    }

    /**
     * Sets the request URL.
     *<p>
     * An important side effect is that HttpClient will
     * be set.
     *<p>
     * Throws an IllegalArgumentException if url or method is null.
     * Throws an IllegalArgumentException if method is not supported.
     *
     * @param   url     The request URL.
     * @param   method  The form submission method.
     */
    public void setRequestURL(String url, String method)
    {
        // Both values are required; nothing is created when either is missing.
        if ( (url==null) || (method==null) )
        {
            throw new IllegalArgumentException(
                "url == null || method == null");
        }

        RequestMethod requestMethod = null;
        // Only GET and POST map to a request method. Any other value throws before a client is
        // created, so m_httpClient keeps whatever it held before.
        if (XFormsConstants.METHOD_GET .equals(method))
        {
            requestMethod = RequestMethod.GET;
        }
        else if (XFormsConstants.METHOD_POST.equals(method))
        {
            requestMethod = RequestMethod.POST;
        }
        else if (XFormsConstants.METHOD_PUT.equals(method))
        {
            throw new IllegalArgumentException("Unsupported method: "+method);
        }
        else
        {
            throw new IllegalArgumentException("Unsupported method: "+method);
        }

        HttpClientFactory factory = HttpClientFactory.getInstance();
        m_httpClient = factory.createHttpClient(url, requestMethod);

        // The outgoing encoding comes from the PAencoding request parameter, defaulting to UTF-8
        // when absent or empty. storeBackEndCharacterEncoding later overwrites this parameter with
        // the back-end's charset.
        String encoding = m_request.getParameter("PAencoding");
        encoding = encoding != null && encoding.length() != 0 ? encoding
                : "UTF-8";
        m_httpClient.setEncoding(encoding);

//      Set the request headers and cookies.
        setRequestHeaders();
        setRequestCookies();
    }

    /**
     * Sets the cookies on the http client in preparation
     * of the connect to backend.
     */
    private void setRequestCookies()
    {
        // Cookies are read through the service context looked up from SdkTranscoder, not
        // m_serviceContext. An empty UserCookies is stored in the session on first use, so the
        // session holds a cookie set from then on.
        SdkServiceContext serviceContext = SdkTranscoder.lookupServiceContext();
        SdkRequestWrapper sdkRequest = serviceContext.getRequest();
        SdkSession session = sdkRequest.getSdkSession();
        UserCookies userCookies = session.getUserCookies();
        if ( userCookies == null )
        {
            userCookies = new UserCookies();
            session.setUserCookies(userCookies);
        }

        m_httpClient.setRequestCookies(userCookies);
    }

    /**
     * Sets the request headers.
     * <p>
     * This should happen before connect.
     */
    private void setRequestHeaders()
    {
        // Names listed in the incoming Connection header apply to that hop only, so they are
        // collected lower-cased and not forwarded. For example, "Connection: keep-alive, X-Trace"
        // drops both keep-alive and x-trace.
        HashSet EXTRA_HOP_BY_HOP_HEADERS_SET = new HashSet();

        // Exclude the extra headers contains in the 'Connection' header
        String connectionHeader = m_request.getHeader(HttpConstants.HEADER_CONNECTION);
        if( connectionHeader != null )
        {
            StringTokenizer st = new StringTokenizer( connectionHeader, ", \t\n\r\f" );
            while( st.hasMoreTokens() )
            {
                String excludedHeaderName = st.nextToken();
                excludedHeaderName = excludedHeaderName.toLowerCase();
                EXTRA_HOP_BY_HOP_HEADERS_SET.add( excludedHeaderName );
            }
        }

        Enumeration names = m_request.getHeaderNames();
        while ( names.hasMoreElements() )
        {
            // Matching is case-insensitive, but the original name and every value are forwarded,
            // so repeated headers stay repeated.
            String name               = (String)names.nextElement();
            String lowerName          = name.toLowerCase();
            boolean isExcludedHeader  = HttpConstants.EXCLUDED_HEADERS_TABLE.get(lowerName)        != null;
            boolean isExtraHBHHeader  = EXTRA_HOP_BY_HOP_HEADERS_SET.contains( lowerName );
            if ( (isExcludedHeader == false) && (isExtraHBHHeader==false) )
            {
                Enumeration values = m_request.getHeaders(name);
                while ( values.hasMoreElements() )
                {
                    String value = (String)values.nextElement();
                    m_httpClient.addRequestHeader(name, value);
                }
            }
        }
    }

    /**
     * Add the request parameters.
     *<p>
     * All parameters added during this method
     * will be posted to the back-end.
     *
     * @param   name    The parameter name.
     * @param   value   The parameter value.
     */
    public void addRequestParameter(String name, String value)
    {
        // Parameters can only be added after setRequestURL has created the client.
        if ( m_httpClient == null )
        {
            throw new IllegalStateException(
                "createHttpClient() must be called before addRequestParameters()");
        }

        m_httpClient.addParameter(name, value);
    }

    /**
     * Fetches the xml from the back-end.
     * <p>
     * The HTTP Response Code is expected to be 200.
     * All others will be treated as a failure.
     *
     * @see     HttpClient.connect
     * @throws  XFormsException The back-end content could not be fetched.
     */
    public void fetchContent() throws XFormsException
    {
        // Any failure, including a non-200 code or a missing client, surfaces as an
        // XFormsException carrying only the message text.
        try
        {
//          Send the request to the back-end.
            boolean text = m_httpClient.connect();

//          Verify resource retrieval.
            int rc = m_httpClient.getResponseCode();
            // Only exactly 200 is accepted; any other code, including other 2xx codes such as 204,
            // fails the fetch.
            if ( rc != java.net.HttpURLConnection.HTTP_OK )
            {
                throw new XFormsException("HTTP(S) Response Code: "+rc);
            }

//          Store away key pieces of the back-end
//          response.
            storeBackEndCharacterEncoding();
            setXFormsURLs();
            storeResponseHeaders();
            storeResponseCookies();
            storeContent(text);
        }
        catch (Exception ex)
        {
            throw new XFormsException(ex.getLocalizedMessage());
        }
    }

    /**
     * Stores the back-end character encoding and places this
     * into a special parameter so that the EDC body can
     * be decoded.
     */
    private void storeBackEndCharacterEncoding()
    {
        String contentType = m_httpClient.getResponseHeader(HttpConstants.HEADER_CONTENT_TYPE);
        String encoding    = ProxyHttpServletResponse.parseCharacterEncoding(contentType);

        // When no charset is parsed from Content-Type, ISO-8859-1 is assumed.
        encoding = (encoding == null) ? HttpConstants.ISO8859_1 : encoding;

        m_request.setParameter("PAencoding", encoding);
    }

    /**
     * Sets the XForms URLs.
     *<p>
     * The filter mode is set and the XForms document URL 
     * is calculated here.  It depends on whether or not the
     * previous document was retrieved in filter mode.
     */
    private void setXFormsURLs()
    {
        // URLs are not needed when only XForms instance data is expected.
        if ( m_serviceContext.isExpectXFormsInstanceDataOnly() )
        {
            return;
        }
        URL remoteURL = m_httpClient.getEffectiveURL();
        String remoteURLStr = remoteURL.toExternalForm();
        int index =  remoteURLStr.indexOf('?');
        remoteURLStr = (index > -1) ? remoteURLStr.substring(0, index) : remoteURLStr;

        try
        {
            remoteURL = new URL(remoteURLStr);
            m_serviceContext.setBaseURL(remoteURL);
        }
        catch (MalformedURLException ignored) {}

        // The referer is the URL originally connected to, also with its query removed.
        String refererURL = m_httpClient.getConnectURL();
        index = refererURL.indexOf('?');
        refererURL = (index > -1) ? refererURL.substring(0, index) : refererURL;
        m_serviceContext.setRefererURL(refererURL);
        String requestURL = ((HttpServletRequestWrapper)m_request).getRequestURL().toString();

        // In filter mode the document URL is the back-end URL itself. Otherwise it points back at
        // this servlet with the remote URL embedded.
        boolean filterMode = isPreviousDocRetrievedInFilterMode();
        if (!filterMode ) {
            m_serviceContext.setFilterMode(false);
            SdkDeviceV2 device = m_request.getSdkSession().getDevice();
	        int paged = device.getMediaFeatureInteger("paged");

            String xhtmlDocumentURL = null;
            if (SdkContentRetriever.isLongURLFormat() && (paged == 0)) {
                String requestURLLower = requestURL.toLowerCase();
                // The search ignores case, but the substring is cut from the original requestURL;
                // /http/ is tried before /https/.
                int httpIndex = requestURLLower.indexOf("/http/");
                if (httpIndex < 0) {
                    httpIndex = requestURLLower.indexOf("/https/");
                }
                if (httpIndex >= 0) {
                    String servletURL = requestURL.substring(0, httpIndex+1);
                    xhtmlDocumentURL = servletURL + SdkResponseWrapper.modifyRemoteURL(remoteURLStr);
                } else {
                    xhtmlDocumentURL = requestURL + "/" + SdkResponseWrapper.modifyRemoteURL(remoteURLStr);
                }
            } else {
                xhtmlDocumentURL = requestURL+"?URL="+remoteURLStr;
            }
            m_serviceContext.setXhtmlDocumentURL(xhtmlDocumentURL);
        }
        else {
            m_serviceContext.setFilterMode(true);
            m_serviceContext.setXhtmlDocumentURL(remoteURLStr);
        }
    }

/**
   * This method checks if the document was retrieved in filter mode
   * by looking at the previous request or the current request.
   */
    private boolean isPreviousDocRetrievedInFilterMode()
    {
        // A non-empty PAxfdoc marks a follow-up to a stored document, so that document's recorded
        // mode decides. Otherwise the flag already on the service context is used.
        boolean inFilterMode = false;
    
        String docid = m_request.getParameter("PAxfdoc");
        if((docid != null) && docid.length() > 0) {
            SdkSession session = m_request.getSdkSession();
            inFilterMode = session.isXFormsRetrievedInFilterMode(docid);
        }
        else {
            inFilterMode = m_serviceContext.isFilterMode();
        }
        return inFilterMode;
    }

    /**
     * Stores the back-end content in the service context.
     *
     * @param   text    Text or binary.
     * @throws  Exception Some internal exception occurred.
     * @see     HttpClient.getTextData
     * @see     HttpClient.getBinaryData
     */
    private void storeContent(boolean text) throws Exception
    {
//      Pull the content details
        String contentType = m_httpClient.getResponseHeader(HttpConstants.HEADER_CONTENT_TYPE);

        String contentLengthStr = m_httpClient.getResponseHeader(HttpConstants.HEADER_CONTENT_LENGTH);
        // -1 marks an unknown length: the header is missing, empty or not an integer.
        int contentLength = -1;
        if (contentLengthStr != null && contentLengthStr.length() > 0)
        {
            try
            {
                contentLength = Integer.parseInt(contentLengthStr);
            }
            catch (NumberFormatException ex)
            {
                contentLength = -1;
            }
        }

        if ( text )
        {
            String content = m_httpClient.getTextData();

            // Log the content for this XML.
            StringBuffer logContentMsg = new StringBuffer ("XML Result from backend: ");
            logContentMsg.append (HttpConstants.LINE_SEPARATOR);
            logContentMsg.append (content);
            Logger.getInstance().logInfo (m_serviceContext.getRequest(), logContentMsg.toString());

            String           accept                        = m_request.getHeader(HttpConstants.HEADER_ORIG_ACCEPT);
            boolean          validate                      = XML.isValidate();
            boolean          expectXformsInstanceDataOnly  = m_serviceContext.isExpectXFormsInstanceDataOnly();
            PrintWriter      errWriter                     = Logger.getInstance().getLogWriter();

            // Detection sees the untrimmed text; only the copy written to the buffer is trimmed.
            ContentDetector.getInstance().setContent(
                m_serviceContext,
                content,
                contentType,
                contentLength,
                accept,
                validate,
                expectXformsInstanceDataOnly,
                errWriter);

            // Chop off WHITESPACE before writing
            content = content.trim();

            // This writes into the buffered servlet response, not straight to the device.
            PrintWriter out = m_responseBuffer.getWriter();
            out.write(content);
            out.flush();
        }
        else
        {
            // Binary content goes to the detector and, untouched, to the buffer the
            // NativeBinaryResultProcessor sends.
            byte[] content = m_httpClient.getBinaryData();

            ContentDetector.getInstance().setContent(
                m_serviceContext,
                content,
                contentType,
                contentLength);

            m_responseBuffer.getOutputStream().write(content);
        }
    }

    /**
     * Store response headers in the buffer
     */
    private void storeResponseHeaders()
    {
        Enumeration names = m_httpClient.getResponseHeaderNames();
        while (names.hasMoreElements())
        {
            String name         = (String)names.nextElement();
            String  [] values   = m_httpClient.getResponseHeaders(name);
            // A single value replaces any header of that name already in the buffer. Multiple
            // values are appended alongside existing ones.
            if ( values.length == 1 )
            {
                m_responseBuffer.setHeader(name, values[0]);
            }
            else
            {
                for ( int i = 0; i < values.length; ++i )
                {
                    m_responseBuffer.addHeader(name, values[i]);
                }
            }
        }
    }

    /**
     * Stores the responses cookies in the user session.
     */
    private void storeResponseCookies()
    {
        // The session's cookies are replaced by whatever the client reports for this response.
        UserCookies userCookies = m_httpClient.getResponseCookies();
        SdkSession session = m_request.getSdkSession();
        session.setUserCookies(userCookies);
    }

    /**
     * Stores the XForms document.
     * <p>
     * The document is registered with the session and
     * the resulting id is placed in the document.
     *
     * @param  doc  The document.
     * @return      The id.
     */
    public String assignXFormsDocument(XFormsDocument doc)
    {
        // The session keeps the document with its result type and base URL and issues the id. The
        // id is written back into the document so invalidateXFormsDocument can find it.
        SdkSession session = m_request.getSdkSession();

//      Get the remote url..
        URL baseURL = getBaseURL();

//      Register the doc with the session.
        ResultType resultType   = m_serviceContext.getResultType();
        String docid            = session.setXFormsDocument(doc, resultType, baseURL);

//      Put the id in the document.
        doc.setDocumentId(docid);

        return docid;
    }

    /**
     * Gets the response XForms document.
     * @return The response XForms Document.
     */
    public XFormsDocument getRespondedXFormsDocument()
    {
        XFormsDocument doc = m_serviceContext.getXFormsDocument();
        return doc;
    }

    /**
     *Sets the document id of the renderable xforms document on the response.
     *
     *@param docId the document id of the xforms document.
     */
    public void setDocIdOfRenderableXformsDoc(String docId)
    {
        m_response.setDocIdOfRenderableXformsDoc(docId);
    }

    /**
     * Does nothing.
     */
    public void removeXFParameters()
    {
    }

    /**
     * Sets the expect-instance-data only flag.
     *<p>
     * The full UI is not required/expected from the back-end.
     *
     * @param   flag    True when only instance data is expected.
     */
    public void setExpectXFormsInstanceDataOnly(boolean flag)
    {
        m_serviceContext.setExpectXFormsInstanceDataOnly(flag);
    }

    /**
     * Gets the request XForms document.
     * @return  The XForms document.
     */
    public XFormsDocument getRequestedXFormsDocument()
    {
        XFormsDocument doc = SdkTranscoder.getXFormsDocument(m_request);
        return doc;
    }

    /**
     * Invalidate the xforms document.
     * @param doc The xforms document.
     */
    public void invalidateXFormsDocument(XFormsDocument doc)
    {
        SdkSession session = m_request.getSdkSession();
        session.invalidateXFormsDocument(doc.getDocumentId());
    }

    /**
     * The updated XForms document was sent
     * to the client.
     * <p>
     * Nothing is done here.
     *
     * @param doc The xforms document.
     */
    public void documentUpdated(XFormsDocument doc)
    {
    }

    /**
     * True when any result is present.
     * <p>
     *
     * @return  True when any type of result is present.
     * @see HostingRuntime#isAnyResultPresent
     */
    public boolean isAnyResultPresent()
    {
        return m_serviceContext.isAnyResultPresent();
    }
    
    /**
     * Gets the xhtml result.
     * @return the result.
     */
    public Element getXHTMLResult()
    {
        return m_serviceContext.getXHTMLResult();
    }

    /**
     * Sets the xhtml result.
     *
     * @param result The result.
     */
    public void setXHTMLResult(Element result)
    {
        m_serviceContext.setXHTMLResult(result);
    }

    /**
     * Gets the xforms params in the request if any.
     * @return the array of XFormsParameter.
     */
    public XFormsParameter[] getXFormsParameters()
    {
        XFormsParameter[] xformsParams = m_request.getXFormsParameters();
        return xformsParams;
    }

    /**
     * Sets the type mismatched targets on the request.
     *
     * @param mismatchedTargets The vector that has mismatched types.
     */
    public void setTypeMismatchedTargets(Vector mismatchedTargets)
    {
        m_request.setTypeMismatchedTargets(mismatchedTargets);
    }

    /**
     * Sets the indicator to mark if there is a
     * new xforms document is available or not.
     *
     * @param value             True when a new document is available.
     */
    public void setHasNewXFormsDocument (boolean value)
    {
        m_serviceContext.setHasNewXFormsDocument (value);
    }

    /**
     * Log warnings from PAIL.
     *
     * @param msg Message string  to be logged.
     */
    public void logWarning (String msg)
    {
        Logger.getInstance().logWarning (msg);
    }

    /**
     * Log errors from PAIL.
     *
     * @param exception XFormsException to be logged.
     */
     public void logError (XFormsException exception)
     {
        Logger.getInstance().logError (exception);
     }

    /**
     * Escape a value.
     *
     * @param value The string to escape.
     * @return The escaped string.
     */
    public String escapeValue(String value)
    {
        String rv = CharacterTranscoder.escapeValue(value);
        return rv;
    }
}
