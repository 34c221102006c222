/*
 * Runs the /vgrammar servlet end to end, converting one SRGS grammar into each gateway's form. A
 * JDK HttpServer on a loopback port picks its own port and serves the grammar, a WebAppServer
 * hosts the web app, and each request passes the grammar's URL as gurl together with gateway and
 * stylesheet parameters. start must run first, because it binds the port that grammarUrl records
 * and creates app; stop closes both. The one test checks GSL for two named gateways, SRGS with its
 * attributes filled in for an unnamed gateway, and a 404 when no stylesheet fits the pair.
 */
package oracle.ord.media.adaptationserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.wireless.sdk.WebAppServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** The /vgrammar servlet in the web app, converting an SRGS grammar served on loopback. */
class GrammarAdaptationServletTest {

    /**
     * Each construct shows up in the expected GSL: repeat="0-1" on please becomes ?( ( please ) ),
     * the tag on Coffee becomes { < drink coffee > }, and the ruleref to #size becomes Size.
     */
    static final String GRAMMAR =
        "<?xml version=\"1.0\"?>\n"
        + "<grammar xmlns=\"http://www.w3.org/2001/06/grammar\" root=\"drink\">\n"
        + "  <rule id=\"drink\" scope=\"public\">\n"
        + "    <item repeat=\"0-1\">please</item>\n"
        + "    <one-of>\n"
        + "      <item>Coffee <tag>drink=coffee</tag></item>\n"
        + "      <item><ruleref uri=\"#size\"/> Tea</item>\n"
        + "    </one-of>\n"
        + "  </rule>\n"
        + "  <rule id=\"size\"><one-of><item>small</item><item>large</item></one-of></rule>\n"
        + "</grammar>\n";

    private static WebAppServer app;
    private static HttpServer grammars;
    private static String grammarUrl;
    private static final HttpClient client = HttpClient.newHttpClient();

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        grammars = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        grammars.createContext("/drink.grxml", exchange -> {
            byte[] body = GRAMMAR.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.oracle.srgs+xml");
            // The length is taken from the UTF-8 bytes rather than from the string, so it matches
            // the body that is written.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        grammars.start();
        // Built after start, because only then does getAddress report the port that was bound.
        grammarUrl = "http://127.0.0.1:" + grammars.getAddress().getPort() + "/drink.grxml";
        app = new WebAppServer();
    }

    @AfterAll
    static void stop() throws Exception {
        app.close();
        grammars.stop(0);
    }

    /**
     * The grammar URL is encoded with UTF-8 so that its colons and slashes stay inside gurl. The
     * query is appended as given, so it must begin with an ampersand.
     */
    private static HttpResponse<String> get(String query) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(app.getBaseUrl() + "/vgrammar?gurl="
                               + URLEncoder.encode(grammarUrl, StandardCharsets.UTF_8) + query)).build(),
                           HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void convertsSrgsForEachGatewayWithStylesheetParameters() throws Exception {
        // Each pair is the got value and the om media type that the response's Content-Type must
        // start with.
        for (String[] gateway : new String[][] { { "Motorola", "application/x-gsl" },
                                                 { "VoiceGenie", "application/x-voicegenie-nuance" } }) {
            // uid=7 comes back in the generated names, as RootGrammar7 and 7DummySlot.
            HttpResponse<String> gsl = get("&git=xml&got=" + gateway[0] + "&om=" + gateway[1]
                                           + "&uid=7&context=link&mode=voice&xml:lang=en-US");
            assertEquals(200, gsl.statusCode(), gsl.body());
            assertTrue(gsl.headers().firstValue("Content-Type").orElse("").startsWith(gateway[1]));
            // Runs of whitespace collapse to one space, so the checks do not depend on line breaks
            // or indentation.
            String text = gsl.body().replaceAll("\\s+", " ");
            assertTrue(text.startsWith(".RootGrammar7 ( Drink ) { < 7DummySlot \"\" > }"), text);
            assertTrue(text.contains(".Drink ( ( ?( ( please ) ) ) [ ( ( coffee ) { < drink coffee > } )"
                                     + " ( Size ( tea ) ) ] )"), text);
            assertTrue(text.contains("Size ( [ ( ( small ) ) ( ( large ) ) ] )"), text);
        }

        // A plain VoiceXML gateway (no name) reads SRGS: the parameters fill the grammar's attributes.
        HttpResponse<String> srgs = get("&git=xml&got=&mode=voice&xml:lang=en-US&root=other");
        assertEquals(200, srgs.statusCode(), srgs.body());
        assertTrue(srgs.headers().firstValue("Content-Type").orElse("").startsWith("text/xml"));
        // Namespace awareness is needed for the getAttributeNS lookup of xml:lang and for the "*"
        // namespace search for rule elements.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element grammar = factory.newDocumentBuilder()
            .parse(new ByteArrayInputStream(srgs.body().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        assertEquals("en-US", grammar.getAttributeNS("http://www.w3.org/XML/1998/namespace", "lang"));
        assertEquals("voice", grammar.getAttribute("mode"));
        // root=other was passed, yet the grammar's own root="drink" is expected to stay.
        assertEquals("drink", grammar.getAttribute("root"));
        // Both rules, drink and size, survive the conversion.
        assertEquals(2, grammar.getElementsByTagNameNS("*", "rule").getLength());

        // A pair of grammars with no stylesheet is not found.
        assertEquals(404, get("&git=xml&got=Nobody").statusCode());
    }
}
