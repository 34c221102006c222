/*
 * Forwards each incoming servlet request to a back-end URL and relays that URL's response to the
 * caller. doGet and doPost share one path: resolve the target URL from the path info or the URL
 * parameter, build an HttpClient, and copy headers, cookies and parameters onto it. It then
 * connects, rejects any status other than 200, and copies the response headers and cookies back.
 * Finally it either hands off to logout handling or writes the body as text or bytes. Subclasses
 * supply cookie handling and debug logging, and may override the other protected steps.
 */
package oracle.panama.xproxy;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.panama.http.HttpClient;
import oracle.panama.http.HttpClientFactory;
import oracle.panama.http.HttpConstants;
import oracle.panama.http.RequestMethod;

public abstract class AbstractContentRetriever extends HttpServlet
{
    // HTTP headers carrying the base URL and the referer URL of the fetched content
    public static final String HEADER_ORACLE_BASE_URL      = "x-oracle-wireless.base.url".intern();
    public static final String HEADER_ORACLE_REFERER_URL   = "x-oracle-wireless.referer.url".intern();
    /**
     * Name of the request parameter that holds the target URL when the request has no path info;
     * doGet also keeps it out of the forwarded parameters.
     */
    public static final String URL                         = "URL";

    /**
     * One factory shared by every instance of every subclass; each request gets its own client
     * from it.
     */
    protected static HttpClientFactory clientFactory = HttpClientFactory.getInstance();
    /**
     * Used only to lay out error messages, and falls back to "\n" when the property is unset.
     */
    protected static final String LINE_SEPARATOR           = System.getProperty("line.separator","\n");

    public void init(ServletConfig conf) throws ServletException
    {
        super.init(conf);
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)  throws ServletException, IOException
    {
        // Determine the back end URL:
        Vector excludedParams = new Vector();
        // The vector is filled only when the URL came from the URL parameter, so that parameter is
        // not sent on to the back end.
        String url = getTargetURL(request, excludedParams);

        // A null result also covers path info that could not be parsed. In that case the fixed
        // example page is resolved against this server's own request URL, so the same host and
        // port are kept.
        if (url == null || url.length() == 0)
        {
            String requestURLstr = request.getRequestURL().toString();
            URL requestURL = new URL(requestURLstr);
            URL urlURL = new URL(requestURL, "/mcs/examples/index.jsp");
            url = urlURL.toExternalForm();
        }

        logDebug(request, "Back end URL: " + url);

        // Create the client:
        RequestMethod method = getRequestMethod(request);
        // The back end gets GET only for GET requests; any other method reaches it as POST.
        HttpClient httpClient = clientFactory.createHttpClient(url, method);

        String encoding = getEncoding(request);
        // The encoding is set before anything is added to the client, and processTextContent later
        // reads it back from the client.
        httpClient.setEncoding(encoding);

        // Prepare the request:
        setRequestHeaders(httpClient, request);
        // Order is headers, then cookies (subclass), then parameters; a subclass cookie step
        // therefore sees headers already copied.
        setRequestCookies(httpClient, request);
        setRequestParameters(httpClient, request, excludedParams);

        // Send the request:
        boolean text = false;
        try
        {
            // connect reports whether the body is text, which picks the text or binary writer
            // below.
            text = httpClient.connect();
        }
        catch (MalformedURLException ex)
        {
            String errMsg = createFetchErrorMessage("Malformed URL", httpClient, ex);
            throw new ServletException(errMsg);
        }
        catch (IOException ex)
        {
            String errMsg = createFetchErrorMessage("Cannot connect", httpClient, ex);
            // Rethrown as a new IOException whose message carries the full request/response dump
            // built by createFetchErrorMessage.
            throw new IOException(errMsg);
        }

        // Handle the response:
        int rc = httpClient.getResponseCode();
        logDebug(request, "Back end response code: " + rc + " ; response message: " + httpClient.getResponseMessage());

        // Only 200 passes; redirects, 204 and every other status end as a ServletException
        // carrying the dump, including the body if one can be read.
        if (rc != java.net.HttpURLConnection.HTTP_OK)
        {
            // something is wrong. Send it as an error:
            String msg = httpClient.getResponseMessage();
            String errMsg = createFetchErrorMessage("HTTP(S) Error: " + rc + " : " + msg, httpClient, null);

            throw new ServletException(errMsg);
        }

        // Headers and cookies are copied before any body is written, because writing the body may
        // commit the response and later headers would then be lost.
        storeResponseHeaders(httpClient, response);
        storeResponseCookies(httpClient, response);

        // When the back end signals a global logout, its body is not relayed; the default
        // handleGlobalLogout throws, so a subclass that can see this header must override it.
        if (isGlobalLogout(httpClient, response))
        {
            try
            {
                handleGlobalLogout(httpClient, response);
            }
            catch (Exception ex)
            {
                throw new ServletException(ex);
            }
        }
        else
        {
            if (text)
            {
                processTextContent(httpClient, response);
            }
            else
            {
                processBinaryContent(httpClient, response);
            }
        }
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        doGet(request, response);
    }

    public void destroy()
    {
        super.destroy();
    }

    /**
     * Once path info is present, only it is used: if it cannot be parsed, the result is null and
     * the URL parameter is never consulted.
     */
    public static final String getTargetURL(HttpServletRequest request)
    {
        String pathInfo = request.getPathInfo();
        String targetURL;

        if (pathInfo != null)
        {
            targetURL = getTargetURL(pathInfo);
        }
        else
        {
            targetURL = request.getParameter(URL);
        }

        return targetURL;
    }
    /**
     * Same lookup as the single-argument form, except that it records URL in excludedParams when
     * the parameter is the source.
     */
    public static final String getTargetURL(HttpServletRequest request, Vector excludedParams)
    {
        String pathInfo = request.getPathInfo();
        String targetURL;

        if (pathInfo != null)
        {
            targetURL = getTargetURL(pathInfo);
        }
        else
        {
            targetURL = request.getParameter(URL);
            excludedParams.addElement(URL);
        }

        return targetURL;
    }


    private static final String getTargetURL(String pathInfo)
    {
        String urlStr = null;

        String protocol = null;
        String host = null;
        String portStr = null;
        int    port = -1;
        String file = null;

        int slashIndex = 0;
        String tmp;

        if (pathInfo != null && pathInfo.length() > 1)
        {
            // Leading slashes are stripped so that "//host" and "/host" read alike.
            while (pathInfo.charAt(0) == '/')
            {
                pathInfo = pathInfo.substring(1);
            }

            slashIndex = pathInfo.indexOf('/');

            if (slashIndex > 0)
            {
                tmp = pathInfo.substring(0, slashIndex);

                // A first segment that begins with "http" in any case is taken as the protocol,
                // which lets https be chosen. Any other first segment is the host, and the
                // protocol is http.
                if (tmp.toLowerCase().startsWith("http"))
                {
                    protocol = tmp;
                }
                else
                {
                    protocol = "http";
                    host = tmp;
                }

                if (slashIndex < pathInfo.length()-1)
                {
                    pathInfo = pathInfo.substring(slashIndex+1, pathInfo.length());
                }
                else
                {
                    pathInfo = null;
                }
            }
            else
            {
                if (pathInfo.toLowerCase().startsWith("http"))
                {
                    protocol = pathInfo;
                }
                else
                {
                    protocol = "http";
                    host = pathInfo;
                }

                pathInfo = null;
            }

            // Second segment: it is the host if the first segment was a protocol, otherwise it is
            // a port candidate.
            if (pathInfo != null && pathInfo.length() > 1)// host or port
            {
                slashIndex = pathInfo.indexOf('/');

                if (slashIndex > 0)
                {
                    tmp = pathInfo.substring(0, slashIndex);

                    if (host == null)
                    {
                        host = tmp;
                    }
                    else
                    {
                        portStr = tmp;
                    }

                    if (slashIndex < pathInfo.length()-1)
                    {
                        pathInfo = pathInfo.substring(slashIndex+1, pathInfo.length());
                    }
                    else
                    {
                        pathInfo = null;
                    }
                }
                else
                {
                    if (host == null)
                    {
                        host = pathInfo;
                    }
                    else
                    {
                        portStr = pathInfo;
                    }

                    pathInfo = null;
                }
            }

            // Third segment: it fills the port slot if still empty, and what remains becomes the
            // file. For example, after host "h", the text "8080/x/y" gives port "8080" and file
            // "x/y".
            if (pathInfo != null && pathInfo.length() > 0)
            {
                slashIndex = pathInfo.indexOf('/');

                if (slashIndex > 0)
                {
                    tmp = pathInfo.substring(0, slashIndex);

                    if (portStr == null)
                    {
                        portStr = tmp;

                        if (slashIndex < pathInfo.length()-1)
                        {
                            pathInfo = pathInfo.substring(slashIndex+1, pathInfo.length());
                        }
                        else
                        {
                            pathInfo = null;
                        }

                        file = pathInfo;
                    }
                    else
                    {
                        file = pathInfo;
                    }
                }
                else
                {
                    if (portStr == null)
                    {
                        portStr = pathInfo;

                        if (slashIndex < pathInfo.length()-1)
                        {
                            pathInfo = pathInfo.substring(slashIndex+1, pathInfo.length());
                        }
                        else
                        {
                            pathInfo = null;
                        }
                    }
                    else
                    {
                        file = pathInfo;
                    }
                }
            }

            if (portStr != null)
            {
                try
                {
                    port = Integer.parseInt(portStr);
                }
                catch (NumberFormatException ignore)
                {
                    port = -1;

                    if (file == null)
                    {
                        file = portStr;
                    }
                    else
                    {
                        file = portStr + "/" + file;
                    }
                }
            }

            protocol = (protocol == null) ? "http" : protocol;
            host = (host == null) ? "127.0.0.1" : host;

            if (file == null)
            {
                file = "/";
            }
            else
            {
                // URL expects the file to start with '/', so one is added; "a/b" becomes "/a/b".
                if (!file.startsWith("/"))
                {
                    file = "/" + file;
                }
            }

            try
            {
                URL url;

                // -1 selects the protocol's default port, so no port appears in the external form.
                if (port == -1)
                {
                    url = new URL(protocol, host, file);
                }
                else
                {
                    url = new URL(protocol, host, port, file);
                }

                urlStr = url.toExternalForm();
            }
            catch (MalformedURLException ignore)
            {
            }
        }

        return urlStr;
    }

    protected RequestMethod getRequestMethod(HttpServletRequest request)
    {
        String method = request.getMethod();
        // The check ignores case, so "get" also maps to GET; HEAD, PUT and every other method map
        // to POST.
        RequestMethod rv = (("GET".equals(method) || "GET".equalsIgnoreCase(method)))
                               ? RequestMethod.GET : RequestMethod.POST;

        return rv;
    }

    protected void setRequestHeaders(HttpClient httpClient, HttpServletRequest request )
    {
        // Built fresh for each request, because the Connection header lists extra per-connection
        // header names for this request only.
        HashSet EXTRA_HOP_BY_HOP_HEADERS_SET = new HashSet();
        String connectionHeader = request.getHeader(HttpConstants.HEADER_CONNECTION);

        if(connectionHeader != null){
          // For example, "Connection: keep-alive, X-Foo" splits into "keep-alive" and "x-foo".
          // Headers with those names are then not forwarded.
          StringTokenizer st = new StringTokenizer(connectionHeader,", \t\n\r\f");
          while(st.hasMoreTokens()){
              String excludedHeaderName = st.nextToken();
              excludedHeaderName = excludedHeaderName.toLowerCase();
              EXTRA_HOP_BY_HOP_HEADERS_SET.add(excludedHeaderName);
          }
        }

        // Copy all headers:
        Enumeration names = request.getHeaderNames();
        while (names.hasMoreElements())
        {
            String name = (String)names.nextElement();

            if (name == null)
            {
                continue;
            }

            // Lowercasing makes the match case-insensitive, since both the excluded table and the
            // Connection set use lowercase keys.
            String lowerName = name.toLowerCase();

            if (HttpConstants.EXCLUDED_HEADERS_TABLE.get(lowerName) != null)
            {
                // filter the header as not required
                continue;
            }
            if (EXTRA_HOP_BY_HOP_HEADERS_SET.contains(lowerName)){
                continue;
            }

            // Each value of a repeated header is added separately, so repeated headers keep all
            // their values.
            Enumeration values = request.getHeaders(name);
            while (values.hasMoreElements())
            {
                String value = (String)values.nextElement();
                httpClient.addRequestHeader(name, value);
            }
        }
    }

    /**
     * Called by doGet after the headers are copied and before the parameters are copied.
     */
    protected abstract void setRequestCookies(HttpClient httpClient, HttpServletRequest request);

    /**
     * The only logging hook; doGet uses it for the resolved URL and the back-end status.
     */
    protected abstract void logDebug(HttpServletRequest request, String s);

    protected void setRequestParameters(HttpClient httpClient, HttpServletRequest request, Vector excludedParams)
    {
        // Copy all parameters from the request:
        Enumeration names = request.getParameterNames();
        while (names.hasMoreElements())
        {
            String name = (String)names.nextElement();

            // The Vector lookup uses equals, so parameter names are matched case-sensitively.
            if (excludedParams.contains(name))
            {
                // The parameter has already been processed:
                continue;
            }

            String[] values = request.getParameterValues(name);

            // All values of a parameter go in one call, keeping repeated parameters together.
            httpClient.addParameter(name, values);
        }

        // Runs after the copy loop and receives the same exclusion vector, so an override can add
        // parameters or consult what was skipped.
        setExtraRequestParameters(httpClient, request, excludedParams);
    }

    protected void setExtraRequestParameters(HttpClient httpClient, HttpServletRequest request, Vector excludedParams)
    {
        // does nothing by default; subclasses may override
    }

    protected void storeResponseHeaders(HttpClient httpClient, HttpServletResponse response)
    {
        Enumeration names = httpClient.getResponseHeaderNames();
        while (names.hasMoreElements())
        {
            String name = (String)names.nextElement();
            String[] values = httpClient.getResponseHeaders(name);

            // A single value replaces any header of that name already set on the response, while
            // several values are each appended.
            if (values.length == 1)
            {
                response.setHeader(name, values[0]);
            }
            else
            {
                for (int i = 0; i < values.length; i++)
                {
                    response.addHeader(name, values[i]);
                }
            }
        }

        //setting the base URL header
        // set the base URL of the external content
        URL baseURL = httpClient.getEffectiveURL();
        String baseURLStr = baseURL.toExternalForm();
        int index = baseURLStr.indexOf('?');
        baseURLStr = (index > -1) ? baseURLStr.substring(0, index) : baseURLStr;

        String refererURL = httpClient.getConnectURL();
        index = refererURL.indexOf('?');
        refererURL= (index > -1) ? refererURL.substring(0, index) : refererURL;

        response.setHeader(HEADER_ORACLE_BASE_URL, baseURLStr);
        response.setHeader(HEADER_ORACLE_REFERER_URL, refererURL);
    }

    /**
     * Called by doGet after the response headers are copied and before the body is written.
     */
    protected abstract void storeResponseCookies(HttpClient httpClient, HttpServletResponse response);

    protected boolean isGlobalLogout(HttpClient httpClient, HttpServletResponse response)
    {
        String logoutRequestHeader = httpClient.getResponseHeader(HttpConstants.HEADER_SSO_LOGOUT);
        // equalsIgnoreCase returns false for a null argument, so a missing header means no global
        // logout.
        boolean isGlobalLogout = HttpConstants.SSO_LOGOUT_SUCCEEDED.equalsIgnoreCase(logoutRequestHeader);

        return isGlobalLogout;
    }

    protected void handleGlobalLogout(HttpClient httpClient, HttpServletResponse response)
        throws Exception
    {
        // Reached only if isGlobalLogout returns true without an override of this method; doGet
        // wraps what is thrown in a ServletException.
        throw new IllegalStateException("This method should never be called!!!");
    }

    protected void processTextContent(HttpClient httpClient, HttpServletResponse response) throws IOException
    {
        // Trimming changes the body's length, so the content length is worked out after trimming.
        String data = httpClient.getTextData();
        // strip leading & trailing whitespace
        data = data.trim();
        // written back in the charset it was read with, unless the content type names its own
        response.setCharacterEncoding(httpClient.getEncoding());
        // The length is counted in encoded bytes rather than characters. For example, "é" is 1
        // character but 2 bytes in UTF-8, and counting characters would cut the body short.
        response.setContentLength(data.getBytes(response.getCharacterEncoding()).length);
        PrintWriter out = response.getWriter();
        out.write(data);
        out.flush();
    }

    protected void processBinaryContent(HttpClient httpClient, HttpServletResponse response) throws IOException
    {
        // The bytes are relayed unchanged, and no content length is set here.
        byte[] data = httpClient.getBinaryData();
        ServletOutputStream out = response.getOutputStream();
        out.write(data);
        out.flush();
    }

    protected String createFetchErrorMessage(String msg, HttpClient httpClient, Exception ex)
    {
        // The 2048 is only an initial capacity; the buffer grows as needed.
        StringBuffer errMsg = new StringBuffer(2048);
        errMsg.append(LINE_SEPARATOR);
        errMsg.append(msg);
        errMsg.append(LINE_SEPARATOR);
        errMsg.append(LINE_SEPARATOR);
        errMsg.append("Original URL: \"");
        errMsg.append(httpClient.getOriginalURL());
        errMsg.append("\"");
        errMsg.append(LINE_SEPARATOR);
        URL effectiveURL = httpClient.getEffectiveURL();

        // May be null when the failure happens before a connection is made, so this line is then
        // left out.
        if (effectiveURL != null)
        {
            errMsg.append("Effective URL: \"");
            errMsg.append(effectiveURL.toExternalForm());
            errMsg.append("\"");
            errMsg.append(LINE_SEPARATOR);
        }

        errMsg.append("Query String: \"");
        errMsg.append(httpClient.getFinalQuery());
        errMsg.append("\"");
        errMsg.append(LINE_SEPARATOR);
        errMsg.append(LINE_SEPARATOR);

        if (ex != null)
        {
            errMsg.append("Error Message: ");
            errMsg.append(ex.getMessage());
            errMsg.append(LINE_SEPARATOR);
            errMsg.append(LINE_SEPARATOR);
        }

        // Print request headers :
        try
        {
            Enumeration requestHeaderNames = httpClient.getRequestHeaderNames();
            boolean flag = true;

            while (requestHeaderNames.hasMoreElements())
            {
                // The heading is written only when at least one header exists, so an empty list
                // prints nothing.
                if (flag)
                {
                    errMsg.append("Request HTTP headers:");
                    errMsg.append(LINE_SEPARATOR);
                    flag = false;
                }

                String name = (String)requestHeaderNames.nextElement();
                errMsg.append(name);
                errMsg.append(": ");

                String[] values = httpClient.getRequestHeaders(name);

                // Extra values of a repeated header each go on their own line under the first
                // value.
                for (int i = 0; i < values.length; i++)
                {
                    if (i > 0)
                    {
                        errMsg.append(LINE_SEPARATOR);
                    }

                    errMsg.append(values[i]);
                }

                errMsg.append(LINE_SEPARATOR);
            }
        }
        catch (Throwable ignore)
        {
        }

        // Append the HTTP response status & message:
        try
        {
            int rc = httpClient.getResponseCode();
            errMsg.append(LINE_SEPARATOR);
            errMsg.append("HTTP response status: ");
            errMsg.append(rc);
            String rm = httpClient.getResponseMessage();
            errMsg.append(LINE_SEPARATOR);
            errMsg.append("HTTP response message: ");
            errMsg.append(rm);
            errMsg.append(LINE_SEPARATOR);
        }
        catch (Throwable ignore)
        {
        }

        // Append the response headers:
        try
        {
            Enumeration responseHeaderNames = httpClient.getResponseHeaderNames();
            boolean flag = true;

            while (responseHeaderNames.hasMoreElements())
            {
                if (flag)
                {
                    errMsg.append(LINE_SEPARATOR);
                    errMsg.append("Response HTTP headers:");
                    errMsg.append(LINE_SEPARATOR);
                    flag = false;
                }

                String name = (String)responseHeaderNames.nextElement();
                errMsg.append(name);
                errMsg.append(": ");

                String[] values = httpClient.getResponseHeaders(name);

                for (int i = 0; i < values.length; i++)
                {
                    if (i > 0)
                    {
                        errMsg.append(LINE_SEPARATOR);
                    }

                    errMsg.append(values[i]);
                }

                errMsg.append(LINE_SEPARATOR);
            }
        }
        catch (Throwable ignore)
        {
        }

        // Append response content:
        try
        {
            // The body is read as text even when the response was binary.
            String data = httpClient.getTextData();
            errMsg.append(LINE_SEPARATOR);
            errMsg.append("Response:");
            errMsg.append(LINE_SEPARATOR);
            errMsg.append(data);
            errMsg.append(LINE_SEPARATOR);
        }
        catch (Throwable ignore)
        {
        }

        String err = errMsg.toString();

        return err;
    }

    protected String getEncoding(HttpServletRequest request)
    {
        String encoding = request.getHeader(HttpConstants.HEADER_MCS_CHARACTER_ENCODING);

        // An absent or empty header falls back to UTF-8, so the client always has an encoding.
        encoding = (encoding == null || encoding.length() == 0) ?
                "UTF-8" : encoding;

        return encoding;
    }
}
