package oracle.wireless.sdk.multimedia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.wireless.sdk.WebAppServer;

import org.junit.jupiter.api.Test;

/**
 * A voice gateway fetches, through the transcoder, a form whose field names an SRGS grammar: the
 * grammar URL the SDK builds for it is answered by the web app's /vgrammar servlet.
 */
class SdkVoiceGrammarProcessorTest {

    static final String FORM =
        "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:xforms=\"http://www.w3.org/2002/xforms/cr\""
        + " profile=\"http://xmlns.oracle.com/ias/dtds/xhtml+xforms/0.9.0/xhtml\"><head><title>Q</title>"
        + "<xforms:model><xforms:instance><q xmlns=\"\"><answer/></q></xforms:instance></xforms:model></head>"
        + "<body><h1>Q</h1><div><xforms:input ref=\"/q/answer\"><xforms:label>Answer</xforms:label>"
        + "<xforms:extension><object type=\"application/vnd.oracle.srgs+xml\" data=\"yes.grxml\"/>"
        + "</xforms:extension></xforms:input></div></body></html>";
    static final String GRAMMAR =
        "<grammar xmlns=\"http://www.w3.org/2001/06/grammar\" root=\"yes\">"
        + "<rule id=\"yes\"><one-of><item>yes</item><item>sure</item></one-of></rule></grammar>";

    @Test
    void grammarUrlsForEachGatewayAreAnswered() throws Exception {
        HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/", exchange -> {
            boolean form = exchange.getRequestURI().getPath().endsWith(".xhtml");
            byte[] body = (form ? FORM : GRAMMAR).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type",
                                              form ? "application/vnd.oracle.xhtml+xforms" : "text/xml");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        origin.start();
        HttpClient client = HttpClient.newHttpClient();
        try (WebAppServer app = new WebAppServer()) {
            String page = app.getBaseUrl() + "/xproxy/http/127.0.0.1/" + origin.getAddress().getPort()
                + "/form.xhtml";
            String[][] gateways = { { "Motorola VoxGateway/1.0", "application/x-gsl" },
                                    { "VoiceGenie/7", "application/x-voicegenie-nuance" },
                                    { "VoiceXML/2.0", "text/xml" } };
            for (String[] gateway : gateways) {
                String vxml = client.send(HttpRequest.newBuilder(URI.create(page))
                                              .header("User-Agent", gateway[0]).build(),
                                          HttpResponse.BodyHandlers.ofString()).body();
                Matcher src = Pattern.compile("<grammar [^>]*src=\"([^\"]*)\"").matcher(vxml);
                assertTrue(src.find(), vxml);
                String url = src.group(1).replace("&amp;", "&");
                assertTrue(url.startsWith(app.getBaseUrl() + "/vgrammar?gurl="), url);

                HttpResponse<String> grammar = client.send(HttpRequest.newBuilder(URI.create(url)).build(),
                                                           HttpResponse.BodyHandlers.ofString());
                assertEquals(200, grammar.statusCode(), url);
                assertTrue(grammar.headers().firstValue("Content-Type").orElse("").startsWith(gateway[1]));
                String text = grammar.body().replaceAll("\\s+", " ");
                if (gateway[1].equals("text/xml")) {
                    // SRGS as it was, with the transcoder's parameters on the grammar element
                    assertTrue(text.contains(" mode=\"voice\" tag-format=\"semantics/1.0\" root=\"yes\">"
                                             + "<rule id=\"yes\">"), text);
                } else {
                    assertTrue(text.matches("\\.RootGrammar\\w+ \\( Yes \\) Yes \\( \\[ \\( \\( yes \\) \\)"
                                            + " \\( \\( sure \\) \\) \\] \\) "), text);
                }
            }
        } finally {
            origin.stop(0);
        }
    }
}
