/*
 * Implements the HTTP client on top of the HTTPClient library's HTTPConnection. connect runs a
 * fixed sequence. It builds the connection, adding trust points for https and removing the
 * library's own cookie and redirection modules. It then builds and sends the GET or POST with the
 * query pairs, headers and any multipart file upload. Finally it reads the status and headers,
 * stores response cookies, and follows HTTP and SSO redirects through the inherited logic. Content
 * types for uploaded files travel through a per-thread map that addFileParameter fills, the
 * installed FileNameMapImpl reads and connect clears.
 */
package oracle.panama.http;

import HTTPClient.Codecs;
import HTTPClient.DefaultAuthHandler;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;
import HTTPClient.URI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import oracle.panama.http.util.HttpFileParameter;
import oracle.panama.http.util.MultiValue;
import oracle.panama.util.CommonUtils;

public class HttpClientHTTPImpl extends AbstractHttpClient {

    static {
        // These settings are made once per class load and apply process-wide: URL protocol
        // handlers are looked up in the HTTPClient package, the authorization prompter is cleared,
        // and every URLConnection content-type lookup by file name goes through FileNameMapImpl.
        System.setProperty("java.protocol.handler.pkgs", "HTTPClient");
        DefaultAuthHandler.setAuthorizationPrompter(null);
        URLConnection.setFileNameMap(new FileNameMapImpl());
    }

    /**
     * Shared counter behind getContextID, so that each connection gets its own context value.
     */
    private static long contextID = 0l;
    /**
     * Per-thread map from file name to content type; a thread's entries live from addFileParameter
     * until its next connect finishes.
     */
    private static ThreadLocal/*HashMap*/ fileNameMaps = new ThreadLocal();
    private static Class cookieModuleClass;
    private static Class redirectionModuleClass;

    static {
        // Either module class may be absent, and a null class just skips its removal in
        // createHTTPConnection.
        try {
            cookieModuleClass =
                CommonUtils.loadClass(HttpClientHTTPImpl.class, "HTTPClient.CookieModule");
        } catch (ClassNotFoundException ex) {
        }
        try {
            redirectionModuleClass =
                CommonUtils.loadClass(HttpClientHTTPImpl.class, "HTTPClient.RedirectionModule");
        } catch (ClassNotFoundException ex) {
        }
    }

    private HTTPConnection httpConnection;
    private HTTPResponse httpResponse;
    /**
     * The pairs sent by the last request, which getFinalQuery renders; the field stays null before
     * connect.
     */
    private NVPair query[];

    HttpClientHTTPImpl(String originalURL, RequestMethod requestMethod) {
        this(originalURL, requestMethod, false);
    }

    HttpClientHTTPImpl(String originalURL, RequestMethod requestMethod, boolean debug) {
        super(originalURL, requestMethod, debug);
        this.connectURLStr = originalURL;
    }

    public URL getEffectiveURL() {
        URL rv = null;
        // Before connect, or when the library cannot supply the effective URI, the URL parsed from
        // the original string is returned.
        if (httpResponse != null) {
            URI uri;
            try {
                uri = httpResponse.getEffectiveURI();
                rv = uri.toURL();
            } catch (IOException ex) {
                rv = this.url;
            } catch (ModuleException ex) {
                rv = this.url;
            }
        } else {
            rv = this.url;
        }
        return rv;
    }

    public boolean connect() throws MalformedURLException, IOException {
        // A second call sends nothing and returns the text flag from the first call.
        if (connected == true) {
            return this.text;
        }

        createHTTPConnection();
        createHTTPResponse();

        connected = true;
        try {
            responseCode = httpResponse.getStatusCode();
            responseMessage = httpResponse.getReasonLine();
        } catch (ModuleException ex) {
            throw new IOException(ex.toString());
        }

        fetchResponseHeaders();

        // The range is 300 to 305 except 304, so a 302 is followed, while a 304 Not Modified or
        // any 2xx is not.
        if ((responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) &&
            (responseCode <= HttpURLConnection.HTTP_USE_PROXY) &&
            (responseCode != HttpURLConnection.HTTP_NOT_MODIFIED)) {
            followHTTPRedirects();
        }

        guessIsTextData();
        followSSORedirects();

        // The file content types were only needed while the request body was built, so the
        // thread's map is emptied for its next request.
        HashMap fileNameMap = (HashMap) fileNameMaps.get();
        if (fileNameMap != null) {
            fileNameMap.clear();
        }

        return this.text;
    }

    protected InputStream getOriginalInputStream() throws IOException {
        if (connected == false) {
            // Before connect there is no response to read from.
            throw new IllegalStateException("Not connected");
        }

        try {
            return httpResponse.getInputStream();
        } catch (ModuleException ex) {
            throw new IOException(ex.toString());
        }
    }

    /**
     * Synchronized so that concurrent connections never receive the same id; the counter starts at
     * 0.
     */
    private static synchronized long getContextID() {
        return contextID++;
    }

    private void createHTTPConnection() throws MalformedURLException, IOException {
        this.url = new URL(this.originalURLStr);

        httpConnection = new HTTPConnection(this.url);

        // set context identifier
        Long id = new Long(getContextID());
        httpConnection.setContext(id);

        String protocol = httpConnection.getProtocol();
        // Trust points are installed only for https, matched regardless of case.
        if ("https".equals(protocol) || "https".equalsIgnoreCase(protocol)) {
            try {
                setCertificates();
            } catch (java.security.cert.CertificateException ex) {
                throw new IOException(ex.toString());
            }
        }

        // Removing these modules keeps the library from handling cookies and redirects itself;
        // this class does both through storeResponseCookies, followHTTPRedirects and
        // followSSORedirects.
        if (cookieModuleClass != null) {
            httpConnection.removeModule(cookieModuleClass);
        }

        if (redirectionModuleClass != null) {
            httpConnection.removeModule(redirectionModuleClass);
        }

        httpConnection.setTimeout(0 /* never timeout */);
    }

    private void setCertificates() throws CertificateException, IOException {
        Vector certificates = null;
        // The list is copied under its own lock, so the loop below works on a snapshot that
        // concurrent changes cannot disturb.
        synchronized (trustPoints) {
            certificates = (Vector) trustPoints.clone();
        }

        // A null list installs nothing, while an empty list fails the https connection, because
        // createHTTPConnection turns the CertificateException into an IOException.
        if (certificates != null) {
            int size = certificates.size();
            if (size == 0) {
                throw new CertificateException();
            }

            for (int i = 0; i < size; i++) {
                Certificate cert = (Certificate) certificates.elementAt(i);
                invoke("addTrustPoint", Certificate.class, cert);
            }
        }
    }

    /**
     * Calls a member that only fuller builds of the HTTPClient library have; HttpClientFactory
     * hands this client out only where they are present.
     */
    private void invoke(String name, Class type, Object arg) throws IOException {
        try {
            // Any reflection failure, whether a missing method or an exception thrown by the
            // method, surfaces as an IOException carrying its text.
            HTTPConnection.class.getMethod(name, new Class[] { type }).invoke(httpConnection, new Object[] { arg });
        } catch (Exception ex) {
            throw new IOException(ex.toString());
        }
    }

    public String getFinalQuery() {
        String rv = null;
        // Pairs are joined as name=value with '&' and written as held, with no extra encoding, so
        // [(a,1),(b,2)] gives "a=1&b=2". With no pairs the result is an empty string.
        if ((query != null) && (query.length > 0)) {
            StringBuffer buf = new StringBuffer(1024);
            for (int i = 0; i < query.length; i++) {
                if (i > 0) {
                    buf.append('&');
                }
                String name = query[i].getName();
                String value = query[i].getValue();

                buf.append(name);
                buf.append('=');
                buf.append(value);
            }
            rv = buf.toString();
        } else {
            rv = "";
        }
        return rv;
    }

    private void createHTTPResponse() throws IOException {
        query = createFinalQuery();
        NVPair[] files = createFilesNVPairs();
        byte[] data = null;

        // With files, the body is encoded as multipart form data, and the encoder returns the
        // matching header in hdrs[0]. That header is added before createRequestHeaders copies the
        // headers, so it goes out with the request.
        if ((files != null) && (files.length > 0)) {
            NVPair[] hdrs = new NVPair[1];

            data = Codecs.mpFormDataEncode(query, files, hdrs);
            String hdrName = hdrs[0].getName();
            String hdrValue = hdrs[0].getValue();

            addRequestHeader(hdrName, hdrValue);
        }

        NVPair[] headers = createRequestHeaders();
        String file = this.url.getFile();

        // The path is cut at '?', so "/app/page?x=1" becomes "/app/page" and only the pairs in
        // query go out as parameters.
        int index = file.indexOf('?');
        if (index >= 0) {
            file = file.substring(0, index);
        }

        // Runs before the request call so that the encoding is set when the query is sent.
        if (getEncoding() != null) {
            invoke("setQueryEncoding", String.class, getEncoding());
        }

        try {
            if (RequestMethod.POST == this.requestMethod) {
                // POST sends the multipart bytes when files exist and otherwise hands the pairs to
                // the library's Post. GET cannot carry the file body and fails with an
                // IOException.
                if (data != null) {
                    httpResponse = httpConnection.Post(file, data, headers);
                } else {
                    httpResponse = httpConnection.Post(file, query, headers);
                }
            } else {
                if (data != null) {
                    throw new IOException("Cannot send files using HTTP GET method");
                }

                httpResponse = httpConnection.Get(file, query, headers);
            }
        } catch (ModuleException ex) {
            throw new IOException(ex.toString());
        }
    }

    private NVPair[] createFinalQuery() {
        Vector buf = new Vector();
        Enumeration enumeration = parameters.keys();

        // Hashtable order, not insertion order, decides the pair order, and a name with three
        // values yields three pairs sharing that name.
        while (enumeration.hasMoreElements()) {
            String name = (String) enumeration.nextElement();
            MultiValue param = (MultiValue) parameters.get(name);

            if (param.isSingleValue()) {
                String value = param.getValue();
                NVPair pair = new NVPair(name, value);
                buf.addElement(pair);
            } else {
                String[] values = param.getValues();
                for (int i = 0; i < values.length; i++) {
                    NVPair pair = new NVPair(name, values[i]);
                    buf.addElement(pair);
                }
            }
        }

        NVPair[] rv = new NVPair[buf.size()];
        buf.copyInto(rv);
        return rv;
    }

    private NVPair[] createFilesNVPairs() {
        Vector buf = new Vector();
        Enumeration enumeration = this.fileParameters.keys();

        while (enumeration.hasMoreElements()) {
            String name = (String) enumeration.nextElement();
            Vector files = (Vector) this.fileParameters.get(name);
            int size = files.size();

            // Each file under a name becomes its own pair holding the file's absolute path.
            for (int i = 0; i < size; i++) {
                File file = (File) files.elementAt(i);
                String value = file.getAbsolutePath();
                NVPair pair = new NVPair(name, value);
                buf.addElement(pair);
            }
        }

        NVPair[] rv = new NVPair[buf.size()];
        buf.copyInto(rv);
        return rv;
    }

    private NVPair[] createRequestHeaders() {
        String protocol = url.getProtocol();
        // Runs first, so whatever it adds to requestHeaders for this protocol is part of the copy
        // below.
        setRequestCookies(protocol);

        Enumeration enumeration = this.requestHeaders.keys();
        Vector buf = new Vector();

        while (enumeration.hasMoreElements()) {
            String headerName = (String) enumeration.nextElement();
            MultiValue header = (MultiValue) this.requestHeaders.get(headerName);

            if (header.isSingleValue()) {
                String value = header.getValue();
                NVPair pair = new NVPair(headerName, value);
                buf.addElement(pair);
            } else {
                String[] values = header.getValues();
                for (int i = 0; i < values.length; i++) {
                    NVPair pair = new NVPair(headerName, values[i]);
                    buf.addElement(pair);
                }
            }
        }

        NVPair[] rv = new NVPair[buf.size()];
        buf.copyInto(rv);
        return rv;
    }

    private void fetchResponseHeaders() throws IOException {
        try {
            Enumeration enumeration = httpResponse.listHeaders();
            String name, lowerName, value;

            while (enumeration.hasMoreElements()) {
                name = (String) enumeration.nextElement();
                value = httpResponse.getHeader(name);

                // Names are lowercased as keys, so repeated or differently cased headers such as
                // Set-Cookie and set-cookie merge into one MultiValue.
                lowerName = name.toLowerCase();
                MultiValue header = (MultiValue) this.responseHeaders.get(lowerName);

                if (header == null) {
                    header = new MultiValue(lowerName, value);
                    this.responseHeaders.put(lowerName, header);
                } else {
                    header.addValue(value);
                }
            }
        } catch (ModuleException ex) {
            throw new IOException(ex.toString());
        }

        // Called once the header table is filled, and therefore before connect follows any
        // redirect.
        storeResponseCookies();
    }

    public void addFileParameter(String name, HttpFileParameter fileParameter) {
        File file = fileParameter.getFile();
        String contentType = fileParameter.getContentType();

        // A null or empty name is rejected before anything is recorded.
        if ((name == null) || (name.length() == 0)) {
            throw new IllegalArgumentException("name == null || name.length() == 0");
        }

        // remember the content type of the file for this thread
        HashMap fileNameMap = (HashMap) fileNameMaps.get();
        if (fileNameMap == null) {
            fileNameMap = new HashMap();
            fileNameMaps.set(fileNameMap);
        }

        String fileName = file.getName();
        // The map is keyed by bare file name, so two files named Readme.txt from different folders
        // share whichever type was given last.
        fileNameMap.put(fileName, contentType);

        super.addFileParameter(name, fileParameter);
    }

    // test two uploads
    public static void main(String[] args) throws Exception {
        // Manual check that posts two fields and the same file twice, then prints the response
        // headers and the text body.
        HttpClient client =
            new HttpClientHTTPImpl("http://localhost:8080/mfd/UploadTest",
                                   RequestMethod.POST);
        client.addParameter("fname", "Alex");
        client.addParameter("lname", "Sample");
        client.addFileParameter("file1", new HttpFileParameter(new File("C:\\jad\\Readme.txt"),
                                                               "text/plain"));
        client.addFileParameter("file2", new HttpFileParameter(new File("C:\\jad\\Readme.txt"),
                                                               "text/plain"));
        client.connect();

        Enumeration responseHeaderNames = client.getResponseHeaderNames();
        System.out.println("HEADERS\n");

        while (responseHeaderNames.hasMoreElements()) {
            String name = (String) responseHeaderNames.nextElement();
            String value = client.getResponseHeader(name);
            System.out.println(name + " " + value);
        }

        String data = client.getTextData();
        System.out.println("\nDATA");
        System.out.println(data);
        System.exit(0);
    }

    public static class FileNameMapImpl implements FileNameMap {

        public String getContentTypeFor(String fileName) {
            HashMap fileNameMap = (HashMap) fileNameMaps.get();
            String contentType = null;

            if (fileNameMap != null) {
                contentType = (String) fileNameMap.get(fileName);
            }

            // Unknown file names and empty registered types fall back to text/plain.
            if ((contentType == null) || (contentType.length() == 0)) {
                contentType = "text/plain";
            }

            return contentType;
        }
    }
}
