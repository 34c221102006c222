package oracle.panama.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.panama.http.util.HttpFileParameter;

import org.w3c.dom.Element;

/**
 * @see {@link oracle.panama.http.HttpClientFactory}
 */
public interface HttpClient {

    /**
     * @jdbDocDoNotPublish
     */
    public URL getEffectiveURL();

    /**
     * @jdbDocDoNotPublish
     */
    public String getOriginalURL();

    /**
     * @jdbDocDoNotPublish
     */
    public String getConnectURL();

    /**
     * @jdbDocDoNotPublish
     */
    public String getPath();

    /**
     * @jdbDocDoNotPublish
     */
    public String getFinalQuery();

    /**
     * @jdbDocDoNotPublish
     */
    public RequestMethod getRequestMethod();

    /**
     * @jdbDocDoNotPublish
     */
    public void setRequestMethod(RequestMethod requestMethod);

    /**
     * @jdbDocDoNotPublish
     */
    public boolean getFollowSSORedirects();

    /**
     * @jdbDocDoNotPublish
     */
    public void setFollowSSORedirects(boolean follow);

    /**
     * @jdbDocDoNotPublish
     */
    public UserCookies getResponseCookies();

    // management of request cookies
    /**
     * @jdbDocDoNotPublish
     */
    public void setRequestCookies(UserCookies requestCookies);

    /**
     * @jdbDocDoNotPublish
     */
    public void setHttpServletRequestCookies(javax.servlet.http.Cookie[] cookies);

    // management of request parameters
    /**
     * @jdbDocDoNotPublish
     */
    public void addParameter(String name, String value);

    /**
     * @jdbDocDoNotPublish
     */
    public void addEncodedParameter(String name, String value);

    /**
     * @jdbDocDoNotPublish
     */
    public void addParameter(String name, String values[]);

    /**
     * @jdbDocDoNotPublish
     */
    public void addEncodedParameter(String name, String values[]);

    /**
     * @jdbDocDoNotPublish
     */
    public void addParameters(Hashtable parameters);

    /**
     * @jdbDocDoNotPublish
     */
    public void removeParameter(String name);

    // management of request parameters of type file
    /**
     * @jdbDocDoNotPublish
     */
    public void addFileParameter(String name, HttpFileParameter fileParameter);

    /**
     * @jdbDocDoNotPublish
     */
    public void addFileParameters(Hashtable parameters);

    // management of request headers
    /**
     * @jdbDocDoNotPublish
     */
    public void addRequestHeaders(Hashtable headers);

    /**
     * @jdbDocDoNotPublish
     */
    public void addRequestHeader(String name, String value);

    /**
     * @jdbDocDoNotPublish
     */
    public Enumeration getRequestHeaderNames();

    /**
     * @jdbDocDoNotPublish
     */
    public String[] getRequestHeaders(String name);

    /**
     * @jdbDocDoNotPublish
     */
    public String getRequestHeader(String name);

    // management of response headers
    /**
     * @jdbDocDoNotPublish
     */
    public Enumeration getResponseHeaderNames();

    /**
     * @jdbDocDoNotPublish
     */
    public String[] getResponseHeaders(String name);

    /**
     * @jdbDocDoNotPublish
     */
    public String getResponseHeader(String name);

    // management of response data
    /**
     * @jdbDocDoNotPublish
     */
    public InputStream getInputStream() throws IOException;

    /**
     * @jdbDocDoNotPublish
     */
    public String getDebugTextData() throws IOException;

    /**
     * @jdbDocDoNotPublish
     */
    public String getTextData() throws IOException;

    /**
     * @jdbDocDoNotPublish
     */
    public Element getXMLData() throws Exception;

    /**
     * @jdbDocDoNotPublish
     */
    public byte[] getBinaryData() throws IOException;

    /**
     * @jdbDocDoNotPublish
     */
    public String getEncoding();

    /**
     * @jdbDocDoNotPublish
     */
    public void setEncoding(String encoding);

    // connect to HTTP page
    /**
     * @jdbDocDoNotPublish
     */
    public int getResponseCode();

    /**
     * @jdbDocDoNotPublish
     */
    public String getResponseMessage();

    /**
     * @jdbDocDoNotPublish
     */
    public boolean connect() throws MalformedURLException, IOException;

    /**
     * @jdbDocDoNotPublish
     */
    public boolean isUserAuthenticated();
}
