package oracle.panama.http;

import java.net.URL;

import oracle.panama.util.CommonUtils;

/**
 * Factory for creation of {@link oracle.panama.http.HttpClient} instances. <br>
 * Uses the HTTPClient library implementation when it is available on the
 * CLASSPATH, otherwise the JDK based implementation.
 */
public class HttpClientFactory {

    /**
     * This is fixed once, when the singleton is built, so every client it creates uses the same
     * implementation.
     */
    private boolean useHTTPClient = false;
    /**
     * The instance is created eagerly at class load, so the library probe runs only once.
     */
    private static HttpClientFactory instance = new HttpClientFactory();

    /**
     * Returns the shared factory instance.
     * @return HttpClientFactory instance
     */
    public static HttpClientFactory getInstance() {
        return instance;
    }

    private HttpClientFactory() {
        try {
            // The class and the members HttpClientHTTPImpl calls are checked (HTTPClient 0.3-3
            // lacks them, and https). If any is missing, the JDK based implementation is used.
            Class c = CommonUtils.loadClass(this, "HTTPClient.HTTPConnection");
            c.getMethod("addTrustPoint", new Class[] { java.security.cert.Certificate.class });
            c.getMethod("setQueryEncoding", new Class[] { String.class });
            useHTTPClient = true;
        } catch (Exception ex) {
            useHTTPClient = false;
        }
    }

    /**
     * Creates a client using the GET method.
     * @param originalURL
     * @return HttpClient instance
     */
    public HttpClient createHttpClient(String originalURL) {
        return createHttpClient(originalURL, RequestMethod.GET, false);
    }

    /**
     * Creates a client using the GET method.
     * @param originalURL
     * @return HttpClient instance
     */
    public HttpClient createHttpClient(URL originalURL) {
        return createHttpClient(originalURL.toExternalForm(), RequestMethod.GET, false);
    }

    /**
     * Creates a client using the given request method.
     * @param originalURL
     * @param requestMethod
     * @return HttpClient instance
     */
    public HttpClient createHttpClient(String originalURL, RequestMethod requestMethod) {
        return createHttpClient(originalURL, requestMethod, false);
    }

    /**
     * Creates a client using the given request method.
     * @param originalURL
     * @param requestMethod
     * @return HttpClient instance
     */
    public HttpClient createHttpClient(URL originalURL, RequestMethod requestMethod) {
        return createHttpClient(originalURL.toExternalForm(), requestMethod, false);
    }

    /**
     * Creates a client using the given request method and debug flag.
     * @param originalURL
     * @param requestMethod
     * @param debug
     * @return HttpClient instance
     */
    public HttpClient createHttpClient(String originalURL, RequestMethod requestMethod, boolean debug) {
        // All overloads end here. Debug defaults to false, and URL arguments are converted with
        // toExternalForm, so a null URL throws before any client is made.
        HttpClient client = null;

        if (useHTTPClient) {
            client =  new HttpClientHTTPImpl(originalURL, requestMethod, debug);
        } else {
            client = new HttpClientJDKImpl(originalURL, requestMethod, debug);
        }

        return client;
    }

    /**
     * Creates a client using the given request method and debug flag.
     * @param originalURL
     * @param requestMethod
     * @param debug
     * @return HttpClient instance
     */
    public HttpClient createHttpClient(URL originalURL, RequestMethod requestMethod, boolean debug) {
        return createHttpClient(originalURL.toExternalForm(), requestMethod, debug);
    }
}
