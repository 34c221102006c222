/*
 * Sends one HTTP request through HttpURLConnection and hands its response to the
 * AbstractHttpClient base. connect builds the escaped query from the parameters. For GET it puts
 * the query in the URL; for POST it sends it as the body, url-encoded, or multipart once files
 * were added. It then applies headers and cookies and records status, headers and cookies, before
 * the base follows HTTP and SSO redirects and decides whether the body is text.
 * getOriginalInputStream reads from the connection connect left. Files must come through
 * addFileParameter so their content types are known when the multipart body is built. The trust
 * points are static state shared by all clients and read under their own lock.
 */
package oracle.panama.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import oracle.panama.http.util.HttpFileParameter;
import oracle.panama.http.util.MultiValue;
import oracle.panama.rt.util.CharacterTranscoder;

/**
 * The client on the JDK's HttpURLConnection, used when the HTTPClient library can't serve
 * HttpClientHTTPImpl. Redirects and cookies are handled by AbstractHttpClient, as there.
 */
public class HttpClientJDKImpl extends AbstractHttpClient {

    /**
     * Set by connect; getOriginalInputStream reads the body from it, so it is unusable before
     * connect runs.
     */
    private HttpURLConnection connection;
    /** The escaped name=value pairs sent, "" before connect. */
    private String query = "";
    /** File to the content type it was added with. */
    private Hashtable fileContentTypes = new Hashtable();

    HttpClientJDKImpl(String originalURL, RequestMethod requestMethod, boolean debug) {
        super(originalURL, requestMethod, debug);
        this.connectURLStr = originalURL;
    }

    /**
     * Returns the url field, which connect sets from originalURLStr.
     */
    public URL getEffectiveURL() {
        return this.url;
    }

    public String getFinalQuery() {
        return query;
    }

    public boolean connect() throws MalformedURLException, IOException {
        // Later calls return the cached text flag without sending a new request.
        if (connected) {
            return this.text;
        }
        // The request itself goes to path, not to this URL; url is kept for getEffectiveURL and
        // for choosing cookies by protocol in setRequestHeaders.
        this.url = new URL(this.originalURLStr);
        // With no encoding set, ISO-8859-1 is used both to escape the query and to write multipart
        // text.
        String encoding = CharacterTranscoder.getJavaEncoding(
            getEncoding() == null ? HttpConstants.ISO8859_1 : getEncoding());
        query = createFinalQuery(encoding);

        // The URL's own query is in the parameters, so only the path is kept.
        boolean post = RequestMethod.POST == this.requestMethod;
        String target = path;
        if (!post) {
            if (!fileParameters.isEmpty()) {
                // Files can travel only in a request body, which this class sends only for POST.
                throw new IOException("Cannot send files using HTTP GET method");
            }
            // An empty query adds no bare "?" to the path.
            if (query.length() > 0) {
                target = target + "?" + query;
            }
        }
        connection = (HttpURLConnection) new URL(target).openConnection();
        // Automatic redirects are off so 3xx responses reach connect, which follows them itself
        // with cookie handling.
        connection.setInstanceFollowRedirects(false);
        // The socket factory is replaced only when trust points exist; otherwise https uses the
        // JVM's defaults.
        if ((connection instanceof HttpsURLConnection) && !trustPoints.isEmpty()) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(createTrustPointsContext().getSocketFactory());
        }
        connection.setRequestMethod(this.requestMethod.toString());
        if (post) {
            byte[] body;
            if (fileParameters.isEmpty()) {
                // The POST body is the same escaped query string that GET would put in the URL.
                body = query.getBytes(HttpConstants.ISO8859_1);
                // A content type the caller set is kept; the form type is added only when none is
                // present.
                if (getRequestHeader(HttpConstants.HEADER_CONTENT_TYPE) == null) {
                    addRequestHeader(HttpConstants.HEADER_CONTENT_TYPE,
                                     "application/x-www-form-urlencoded");
                }
            } else {
                // Each connect picks a new boundary from the clock, e.g. "----------" followed by
                // the hex digits of nanoTime.
                String boundary = "----------" + Long.toHexString(System.nanoTime());
                body = createMultipartBody(boundary, encoding);
                // Any earlier content type is removed so only the multipart type carrying this
                // boundary is sent.
                requestHeaders.remove(HttpConstants.HEADER_CONTENT_TYPE);
                addRequestHeader(HttpConstants.HEADER_CONTENT_TYPE,
                                 "multipart/form-data; boundary=" + boundary);
            }
            // Headers must be set before getOutputStream opens the body, because HttpURLConnection
            // fixes the request headers at that point.
            setRequestHeaders();
            connection.setDoOutput(true);
            // Fixed-length mode sends Content-Length equal to the body size and streams the body
            // instead of buffering it again.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        } else {
            setRequestHeaders();
        }

        // connected is set before getResponseCode, so if that call throws, a later connect returns
        // the cached flag without sending a new request.
        connected = true;
        // getResponseCode sends the request if needed and reads the status line.
        responseCode = connection.getResponseCode();
        responseMessage = connection.getResponseMessage();

        // Headers and response cookies are stored before any redirect is followed.
        fetchResponseHeaders();

        // Redirects are followed for codes 300 to 305, except 304 Not Modified.
        if ((responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) &&
            (responseCode <= HttpURLConnection.HTTP_USE_PROXY) &&
            (responseCode != HttpURLConnection.HTTP_NOT_MODIFIED)) {
            followHTTPRedirects();
        }

        // Runs after redirects are followed, so the text check applies to the final response.
        guessIsTextData();
        followSSORedirects();
        return this.text;
    }

    /**
     * connect must run first.
     */
    protected InputStream getOriginalInputStream() throws IOException {
        if (connected == false) {
            throw new IllegalStateException("Not connected");
        }
        // error responses carry their body on the error stream
        InputStream in = (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST)
            ? connection.getErrorStream() : connection.getInputStream();
        // An empty stream stands in when the connection yields none, such as an error response
        // with no body, so callers never receive null.
        return (in != null) ? in : new ByteArrayInputStream(new byte[0]);
    }

    /**
     * The content type is recorded keyed by the File for createMultipartBody; adding the same File
     * twice keeps the last type.
     */
    public void addFileParameter(String name, HttpFileParameter fileParameter) {
        fileContentTypes.put(fileParameter.getFile(), fileParameter.getContentType());
        super.addFileParameter(name, fileParameter);
    }

    /**
     * Trusts the certificates added by addBase64Certificates and addPKCS7Certificates, as
     * HttpClientHTTPImpl does; without any, https trusts what the JVM trusts.
     */
    private static SSLContext createTrustPointsContext() throws IOException {
        // Loading with null creates an empty keystore, so only the added trust points are trusted,
        // not the JVM's defaults.
        try {
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(null, null);
            // trustPoints is shared by every client, so it is read under its own lock while being
            // copied.
            synchronized (trustPoints) {
                for (int i = 0; i < trustPoints.size(); i++) {
                    // Aliases trust0, trust1 and so on are unique per index, so no entry
                    // overwrites another.
                    store.setCertificateEntry("trust" + i, (Certificate) trustPoints.elementAt(i));
                }
            }
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trust.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException ex) {
            throw new IOException(ex.toString());
        }
    }

    /**
     * Pairs are joined with "&", and a name with several values repeats, e.g. a with values 1 and
     * 2 gives a=1&a=2; pair order follows the Hashtable enumeration, not insertion order.
     */
    private String createFinalQuery(String encoding) {
        StringBuffer buf = new StringBuffer();
        Enumeration names = parameters.keys();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            String[] values = ((MultiValue) parameters.get(name)).getValues();
            for (int i = 0; i < values.length; i++) {
                if (buf.length() > 0) {
                    buf.append('&');
                }
                buf.append(CharacterTranscoder.encodeNEscapeValue(name, encoding));
                buf.append('=');
                buf.append(CharacterTranscoder.encodeNEscapeValue(values[i], encoding));
            }
        }
        return buf.toString();
    }

    /**
     * Emits one part per parameter value, then one part per file, then the closing delimiter; each
     * part's content ends with CRLF before the next boundary line.
     */
    private byte[] createMultipartBody(String boundary, String encoding) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Enumeration names = parameters.keys();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            String[] values = ((MultiValue) parameters.get(name)).getValues();
            for (int i = 0; i < values.length; i++) {
                writePartHead(body, boundary, name, null, null, encoding);
                // Plain values are written in the request encoding, matching the part heads.
                body.write(values[i].getBytes(encoding));
                body.write("\r\n".getBytes(HttpConstants.ISO8859_1));
            }
        }
        names = fileParameters.keys();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            Vector files = (Vector) fileParameters.get(name);
            for (int i = 0; i < files.size(); i++) {
                File file = (File) files.elementAt(i);
                writePartHead(body, boundary, name, file.getName(),
                              (String) fileContentTypes.get(file), encoding);
                // Each file is read whole into memory before it is added to the body.
                body.write(Files.readAllBytes(file.toPath()));
                body.write("\r\n".getBytes(HttpConstants.ISO8859_1));
            }
        }
        // The final delimiter carries the trailing "--" that marks the end of the multipart body.
        body.write(("--" + boundary + "--\r\n").getBytes(HttpConstants.ISO8859_1));
        return body.toByteArray();
    }

    /**
     * Builds the boundary line and the Content-Disposition line; filename and Content-Type lines
     * are added only for file parts, and a blank line separates the head from the content.
     */
    private static void writePartHead(OutputStream out, String boundary, String name,
                                      String fileName, String contentType, String encoding)
        throws IOException {
        StringBuffer head = new StringBuffer();
        head.append("--").append(boundary).append("\r\n");
        head.append("Content-Disposition: form-data; name=\"").append(name).append('"');
        if (fileName != null) {
            head.append("; filename=\"").append(fileName).append('"');
            head.append("\r\nContent-Type: ").append(contentType);
        }
        head.append("\r\n\r\n");
        // The head is encoded like the values, so non-ASCII field and file names go out in the
        // request encoding.
        out.write(head.toString().getBytes(encoding));
    }

    private void setRequestHeaders() {
        // Cookies are set first, so the header they add is sent too.
        setRequestCookies(url.getProtocol());
        // Each value is added separately, so a multi-valued header is sent as several header
        // lines.
        Enumeration names = requestHeaders.keys();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            String[] values = ((MultiValue) requestHeaders.get(name)).getValues();
            for (int i = 0; i < values.length; i++) {
                connection.addRequestProperty(name, values[i]);
            }
        }
    }

    private void fetchResponseHeaders() {
        // Index 0 is the status line, which has no name.
        for (int i = 0; connection.getHeaderField(i) != null; i++) {
            String name = connection.getHeaderFieldKey(i);
            if (name == null) {
                continue;
            }
            // Names are lowercased, so headers that differ only in case merge into one
            // MultiValue.
            String lowerName = name.toLowerCase();
            String value = connection.getHeaderField(i);
            MultiValue header = (MultiValue) responseHeaders.get(lowerName);
            if (header == null) {
                responseHeaders.put(lowerName, new MultiValue(lowerName, value));
            } else {
                header.addValue(value);
            }
        }
        storeResponseCookies();
    }
}
