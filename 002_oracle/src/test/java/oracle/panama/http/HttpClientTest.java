/*
 * Runs the HttpClient that HttpClientFactory hands out against a real HttpServer, started on a
 * free loopback port before each test and stopped after it. The server's single handler logs each
 * request's method, URI and Cookie header, then answers by path. /echo returns the raw query and
 * body joined by "|", and /image streams bytes without a length. /xml, /login and /old give fixed
 * XML, a cookie and a redirect; /protected returns a single sign-on form, and any other path gets
 * a 404. Tests check what the client sent through the echo or the logs, and what it parsed. The
 * HTTPS test builds its own server with a certificate made by keytool.
 */
package oracle.panama.http;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import oracle.panama.http.util.HttpFileParameter;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/**
 * The HTTP client as HttpClientFactory hands it out, against a server on 127.0.0.1.
 */
class HttpClientTest {

    private HttpServer server;
    /**
     * Set only after the server starts, once the port is known; the /protected handler reads it at
     * request time to build an absolute form target.
     */
    private String base;
    /** "METHOD uri" and the Cookie header of each request, in order. */
    private final List<String> requests = new ArrayList<>();
    /**
     * Matches requests index by index; an entry is null when that request carried no Cookie
     * header.
     */
    private final List<String> cookies = new ArrayList<>();

    @BeforeEach
    void start() throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // The handler runs on the server's thread while the tests read these lists, so both
            // entries are added under one lock and the lists stay aligned.
            synchronized (requests) {
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
                cookies.add(ex.getRequestHeaders().getFirst("Cookie"));
            }
            // ISO-8859-1 maps each byte to one char; the bodies in these tests are ASCII, so the
            // echo returns them unchanged.
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            switch (path) {
                case "/echo":
                    ex.getResponseHeaders().add("X-Method", ex.getRequestMethod());
                    // getRawQuery keeps percent escapes and is null when there is no query. The
                    // concatenation turns that null into "null", which the "/echo?" and POST tests
                    // expect.
                    reply(ex, 200, "text/plain; charset=UTF-8",
                          ex.getRequestURI().getRawQuery() + "|" + body);
                    break;
                case "/image":
                    ex.getResponseHeaders().add("Content-Type", "image/png");
                    // A length of 0 makes HttpExchange send a chunked body, so the client must
                    // read to the end of the stream.
                    ex.sendResponseHeaders(200, 0); // chunked: no Content-Length
                    // The 0 and -1 bytes check that binary data comes back unaltered, with no text
                    // decoding.
                    ex.getResponseBody().write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 0, -1 });
                    ex.close();
                    break;
                case "/xml":
                    reply(ex, 200, "text/xml", "<?xml version=\"1.0\"?><root><item id=\"1\"/></root>");
                    break;
                case "/login":
                    ex.getResponseHeaders().add("Set-Cookie", "session=s1; path=/");
                    reply(ex, 200, "text/plain", "ok");
                    break;
                case "/old":
                    // The Location is relative, so the client has to resolve it against the
                    // original URL.
                    ex.getResponseHeaders().add("Location", "/echo?moved=yes");
                    reply(ex, 302, "text/plain", "");
                    break;
                case "/protected":
                    // This header marks the response as a single sign-on form. The client then
                    // submits the form to its target with the form's method and item values, as
                    // singleSignOnFormIsSubmittedWithItsMethod checks.
                    ex.getResponseHeaders().add(HttpConstants.HEADER_SSO_REDIRECT, "true");
                    reply(ex, 200, "text/xml", "<html><body><SimpleForm target=\"" + base
                          + "/echo\" method=\"get\"><SimpleFormItem name=\"token\" value=\"t 1\"/>"
                          + "</SimpleForm></body></html>");
                    break;
                default:
                    reply(ex, 404, "text/plain", "missing " + path);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        // A length of -1 tells HttpExchange there is no body, while 0 would mean chunked; empty
        // replies such as the 302 therefore use -1.
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
        }
        ex.close();
    }

    private HttpClient client(String path, RequestMethod method) {
        return HttpClientFactory.getInstance().createHttpClient(base + path, method);
    }

    @Test
    void getSendsUrlAndAddedParametersAndReadsTextStatusAndHeaders() throws Exception {
        HttpClient client = client("/echo?a=1&b=x%20y", RequestMethod.GET);
        // Added to the query already in the URL. With no encoding set, é is sent as the single
        // byte %E9, and & and = are escaped.
        client.addParameter("c", "\u00e9&=");

        assertTrue(client.connect());
        assertEquals(200, client.getResponseCode());
        assertEquals("GET", client.getResponseHeader("X-Method"));
        // Limit -1 keeps a trailing empty string, so "...|" still splits into two parts and
        // pair[1] is "" for the empty GET body.
        String[] pair = client.getTextData().split("\\|", -1);
        List<String> query = List.of(pair[0].split("&"));
        assertEquals(3, query.size());
        // The client re-encodes the query it was given, so x%20y arrives as x+y; the order is not
        // fixed, hence the size check plus containsAll.
        assertTrue(query.containsAll(List.of("a=1", "b=x+y", "c=%E9%26%3D")), pair[0]);
        assertEquals("", pair[1]);
    }

    @Test
    void urlEndingInAQuestionMarkSendsNoParameter() throws Exception {
        HttpClient client = client("/echo?", RequestMethod.GET);

        assertTrue(client.connect());
        // The raw query prints as "null", showing that a bare question mark adds no empty
        // parameter.
        assertEquals("null|", client.getTextData());
        assertArrayEquals("null|".getBytes(StandardCharsets.UTF_8), client.getBinaryData());
    }

    @Test
    void postSendsFormParametersInTheRequestEncoding() throws Exception {
        HttpClient client = client("/echo", RequestMethod.POST);
        client.setEncoding("UTF-8");
        // An array value gives one name=value pair per element, in order; in UTF-8, é becomes two
        // escaped bytes.
        client.addParameter("name", new String[] { "\u00e9", "b" });

        client.connect();
        // The lowercase lookup shows that response header names are matched without regard to
        // case.
        assertEquals("POST", client.getResponseHeader("x-method"));
        assertEquals("null|name=%C3%A9&name=b", client.getTextData());
    }

    @Test
    void postSendsFilesAsMultipartFormData(@TempDir Path dir) throws Exception {
        File file = Files.writeString(dir.resolve("note.txt"), "file body").toFile();
        HttpClient client = client("/echo", RequestMethod.POST);
        client.addParameter("title", "t");
        client.addFileParameter("upload", new HttpFileParameter(file, "text/x-note"));

        client.connect();
        String body = client.getTextData();
        // Each part's headers end in CRLF followed by a blank line before the content, and the
        // content ends in CRLF.
        assertTrue(body.contains("Content-Disposition: form-data; name=\"title\"\r\n\r\nt\r\n"), body);
        assertTrue(body.contains("name=\"upload\"; filename=\"note.txt\"\r\nContent-Type: text/x-note"
                                 + "\r\n\r\nfile body\r\n"), body);

        HttpClient get = client("/echo", RequestMethod.GET);
        get.addFileParameter("upload", new HttpFileParameter(file, "text/plain"));
        // A file parameter is not accepted on a GET, so connect fails with an IOException.
        assertThrows(IOException.class, get::connect);
    }

    @Test
    void binaryBodyWithoutContentLengthIsReadToTheEnd() throws Exception {
        HttpClient client = client("/image", RequestMethod.GET);

        // connect returns false for this image response, whereas the text responses in the other
        // tests make it return true.
        assertFalse(client.connect());
        assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G', 0, -1 }, client.getBinaryData());
    }

    @Test
    void xmlBodyIsParsed() throws Exception {
        HttpClient client = client("/xml", RequestMethod.GET);

        client.connect();
        Element root = client.getXMLData();
        assertEquals("root", root.getTagName());
        assertEquals("1", ((Element) root.getElementsByTagName("item").item(0)).getAttribute("id"));
    }

    @Test
    void errorStatusBodyIsReadable() throws Exception {
        HttpClient client = client("/nothing", RequestMethod.GET);

        // A 404 does not throw; both the status and the body remain available.
        client.connect();
        assertEquals(404, client.getResponseCode());
        assertEquals("missing /nothing", client.getTextData());
    }

    @Test
    void cookiesSetByTheServerAreSentOnTheNextRequest() throws Exception {
        HttpClient login = client("/login", RequestMethod.GET);
        login.connect();
        UserCookies userCookies = login.getResponseCookies();

        HttpClient next = client("/echo", RequestMethod.GET);
        next.setRequestCookies(userCookies);
        next.connect();
        // Index 0 is the /login request, which carried no cookie; index 1 is the follow-up
        // request.
        assertEquals("session=s1", cookies.get(1));
    }

    @Test
    void redirectsAreFollowed() throws Exception {
        HttpClient client = client("/old", RequestMethod.GET);

        client.connect();
        assertEquals(200, client.getResponseCode());
        assertEquals("moved=yes|", client.getTextData());
        assertTrue(client.getEffectiveURL().toString().endsWith("/echo?moved=yes"));
        // Both hops are logged, and the redirect is followed with GET.
        assertEquals(List.of("GET /old", "GET /echo?moved=yes"), requests);
    }

    @Test
    void singleSignOnFormIsSubmittedWithItsMethod() throws Exception {
        HttpClient client = client("/protected", RequestMethod.GET);

        client.connect();
        // The form's value "t 1" is form-encoded to t+1 and sent in the query, because the form's
        // method is get.
        assertEquals(List.of("GET /protected", "GET /echo?token=t+1"), requests);
        assertEquals("token=t+1|", client.getTextData());
    }

    @Test
    void httpsTrustsTheAddedCertificates(@TempDir Path dir) throws Exception {
        Path keys = dir.resolve("server.p12");
        Path cert = dir.resolve("server.pem");
        // Uses the keytool of the JDK running the tests, so nothing on the PATH is needed.
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        keytool(keytool, "-genkeypair", "-keystore", keys.toString(), "-storepass", "secret", "-alias", "s",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1", "-validity", "2");
        keytool(keytool, "-exportcert", "-rfc", "-keystore", keys.toString(), "-storepass", "secret",
                "-alias", "s", "-file", cert.toString());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys.toFile())) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source take the defaults; the server only needs
        // its key to present.
        context.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        https.createContext("/", ex -> reply(ex, 200, "text/plain", "secure"));
        https.start();
        try {
            String url = "https://127.0.0.1:" + https.getAddress().getPort() + "/";
            // The self-signed certificate is not yet trusted, so this first connect must fail.
            assertThrows(IOException.class, () -> HttpClientFactory.getInstance().createHttpClient(url).connect());

            // Adds the exported PEM certificate through a static method, after which the next
            // client from the factory trusts the server.
            AbstractHttpClient.addBase64Certificates(cert.toString());
            HttpClient client = HttpClientFactory.getInstance().createHttpClient(url);
            client.connect();
            assertEquals("secure", client.getTextData());
        } finally {
            // Stops the HTTPS server even when an assertion fails.
            https.stop(0);
        }
    }

    private static void keytool(String... command) throws Exception {
        // Stderr is merged into stdout and read fully before waitFor, so keytool cannot block on a
        // full pipe; the output becomes the failure message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor(), output);
    }
}
