/*
 * Checks the VoiceXML that the running web app gives voice gateways. start creates the
 * WebAppServer and a loopback HttpServer that serves two XHTML+XForms pages through the proxy
 * path; the pages under /apps come from the web app itself. vxml fetches a page with a chosen
 * User-Agent and a VoiceXML Accept header, checks the status, content type and vxml root, and
 * parses the result; all and field then search the DOM. The tests cover prompts and menus, form
 * fields, grammar forms per gateway, grammars fetched back through /vgrammar, and event dispatch
 * on proxied pages.
 */
package oracle.panama.core.xform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.wireless.sdk.WebAppServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The VoiceXML the voice gateways get from the running web app for the example pages. */
class XHTMLToVoiceXMLTest {

    static WebAppServer server;
    /** Pages the tests fetch through the proxy. */
    static HttpServer pages;

    /**
     * Namespace and profile attributes put on the html element of each served page.
     */
    static final String PROFILE = " xmlns=\"http://www.w3.org/1999/xhtml\""
            + " profile=\"http://xmlns.oracle.com/ias/dtds/xhtml+xforms/0.9.0/xhtml\"";

    @BeforeAll
    static void start() throws Exception {
        server = new WebAppServer();
        // Port 0 takes a free port; proxied reads it back from getAddress.
        pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page("/p", "<html" + PROFILE + "><body><p>Hello there</p></body></html>");
        // The head defines a grammar whose id and root are both go, and the link reaches it
        // through an object with data="#go". The GSL test expects that rule as Go and the word
        // onward.
        page("/link", "<html" + PROFILE + "><head><title>Link</title>"
                + "<grammar xmlns=\"http://www.w3.org/2001/06/grammar\" id=\"go\" root=\"go\">"
                + "<rule id=\"go\" scope=\"public\"><one-of><item>onward</item></one-of></rule></grammar></head>"
                + "<body><p>Hello there</p><p><a href=\"thanks.xhtml\">"
                + "<object type=\"application/vnd.oracle.srgs+xml\" data=\"#go\"/>Next</a></p></body></html>");
        pages.start();
    }

    /**
     * The bytes are computed once, and every request gets them with an exact length under the
     * XHTML+XForms media type.
     */
    static void page(String path, String page) {
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        pages.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.oracle.xhtml+xforms");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /** The transcoder's proxy path to the page. */
    static String proxied(String path) {
        return "/xproxy/127.0.0.1/" + pages.getAddress().getPort() + path;
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
        pages.stop(0);
    }

    /**
     * Pinned to HTTP/1.1 instead of the client's default of HTTP/2.
     */
    static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    /** The grammar the gateway fetches from a grammar's src. */
    static HttpResponse<String> grammar(Element grammar) throws Exception {
        // src is an absolute URL taken from the VoiceXML, so it is fetched as it stands and not
        // joined to the base URL.
        return CLIENT.send(HttpRequest.newBuilder(URI.create(grammar.getAttribute("src"))).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /** The page as the gateway with this User-Agent gets it, parsed. */
    static Document vxml(String page, String userAgent) throws Exception {
        HttpResponse<byte[]> r = CLIENT.send(
                HttpRequest.newBuilder(URI.create(server.getBaseUrl() + page)).header("User-Agent", userAgent)
                        .header("Accept", "application/voicexml+xml").build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, r.statusCode());
        assertTrue(r.headers().firstValue("Content-Type").orElse("").startsWith("application/voicexml+xml"));
        // The factory is not namespace-aware by default, so getTagName and getElementsByTagName
        // match plain names such as vxml, field and prompt.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(r.body()));
        assertEquals("vxml", doc.getDocumentElement().getTagName());
        return doc;
    }

    static List<Element> all(Document doc, String tag) {
        NodeList nl = doc.getElementsByTagName(tag);
        List<Element> list = new ArrayList<>();
        for (int i = 0; i < nl.getLength(); i++)
            list.add((Element) nl.item(i));
        return list;
    }

    /**
     * Looks for a prompt whose parent is exactly this field and whose trimmed text equals the one
     * asked, so a prompt nested deeper does not count. With no match it throws AssertionError,
     * which fails the test and names the prompt.
     */
    static Element field(Document doc, String prompt) {
        for (Element f : all(doc, "field"))
            for (Element p : all(doc, "prompt"))
                if (p.getParentNode() == f && p.getTextContent().trim().equals(prompt))
                    return f;
        throw new AssertionError("no field prompting " + prompt);
    }

    @Test
    void headingParagraphsAndLinksBecomePromptsAndAMenu() throws Exception {
        Document doc = vxml("/apps/index.xhtml", "VoiceXML gateway");
        assertTrue(all(doc, "prompt").stream().anyMatch(p -> p.getTextContent().startsWith("Welcome")
                && p.getTextContent().contains("This page is written once")));
        List<Element> menus = all(doc, "menu");
        assertEquals(1, menus.size());
        assertEquals("Go to", menus.get(0).getElementsByTagName("prompt").item(0).getTextContent());
        List<Element> choices = all(doc, "choice");
        assertEquals(2, choices.size());
        assertEquals("Order a pizza", choices.get(0).getTextContent());
        // The pattern pins the next URL to the web app's page with numeric PAsid and PAckey values
        // and a trailing "!".
        assertTrue(choices.get(0).getAttribute("next")
                .matches(server.getBaseUrl() + "/apps/order\\.xhtml\\?PAsid=\\d+&PAckey=\\d+!"));
    }

    @Test
    void tableAndListAreReadOutWithPausesAndPricesAsDigits() throws Exception {
        Document doc = vxml("/apps/index.xhtml", "VoiceXML gateway");
        Element prompt = all(doc, "prompt").stream().filter(p -> p.getTextContent().startsWith("Size"))
                .findFirst().orElseThrow();
        // getTextContent joins the text with no separators, so cells and list items run together;
        // the 8 break elements are the pauses between them.
        assertEquals("SizePriceSmall8Large12CheeseMushrooms", prompt.getTextContent());
        assertEquals(8, prompt.getElementsByTagName("break").getLength());
        // the page's aural sheet has the prices read as digits
        NodeList sayas = prompt.getElementsByTagName("sayas");
        // The second sayas holds 12, the Large price.
        assertEquals(2, sayas.getLength());
        assertEquals("digits", ((Element) sayas.item(1)).getAttribute("class"));
        assertEquals("12", sayas.item(1).getTextContent());
    }

    @Test
    void formBecomesFieldsWithGrammarsAndASubmitToTheTranscoder() throws Exception {
        Document doc = vxml("/apps/order.xhtml", "VoiceXML gateway");
        // Each form control's type comes back as the field type: date, digits and boolean.
        assertEquals("date", field(doc, "Date").getAttribute("type"));
        assertEquals("digits", field(doc, "Count").getAttribute("type"));
        assertEquals("boolean", field(doc, "Delivery").getAttribute("type"));
        NodeList options = field(doc, "Size").getElementsByTagName("option");
        assertEquals(2, options.getLength());
        assertEquals("large", ((Element) options.item(1)).getAttribute("value"));
        // event prompts come from the portal bundle, put in by the post-processor
        assertTrue(all(doc, "prompt").stream().anyMatch(p -> p.getTextContent().equals("I did not hear you.")));
        assertTrue(all(doc, "submit").stream().anyMatch(s -> s.getAttribute("method").equals("post")
                && s.getAttribute("next").matches(server.getBaseUrl() + "/apps/order\\.xhtml\\?PAsid=\\d+&PAckey=\\d+!")));
    }

    @Test
    void srgsGrammarIsServedThroughTheVoiceGrammarServlet() throws Exception {
        Document doc = vxml("/apps/order.xhtml", "VoiceXML gateway");
        Element grammar = (Element) field(doc, "City").getElementsByTagName("grammar").item(0);
        String src = grammar.getAttribute("src");
        // The src is /vgrammar with gurl set to the encoded URL of city.grxml, git=xml and an
        // empty got, followed by more parameters.
        assertTrue(src.startsWith(server.getBaseUrl() + "/vgrammar?gurl="
                + java.net.URLEncoder.encode(server.getBaseUrl() + "/grammars/city.grxml", "UTF-8") + "&git=xml&got=&"), src);
        HttpResponse<String> served = grammar(grammar);
        assertEquals(200, served.statusCode(), src);
        assertTrue(served.headers().firstValue("Content-Type").orElse("").startsWith("text/xml"));
        // SRGS as it was, with the transcoder's parameters on the grammar element
        String text = served.body().replaceAll("\\s+", " ");
        // The attributes must appear in exactly this order, since the check compares text and does
        // not parse the XML.
        assertTrue(text.contains(" mode=\"voice\" tag-format=\"semantics/1.0\" root=\"city\" xml:lang=\"en-US\">"), text);
        assertTrue(text.contains("<item>Boston</item>"), text);
    }

    @Test
    void eachGatewayGetsItsOwnGrammarForm() throws Exception {
        // Each row gives the User-Agent, the grammar type expected, text expected in an inline
        // link grammar, and the got value expected in the City grammar's src. Verascape is
        // expected to get the Motorola form.
        String[][] gateways = {
            {"Motorola VoxGateway/2.0", "application/x-gsl", "( send )", "got=Motorola&"},
            {"Verascape/1.0", "application/x-gsl", "( send )", "got=Motorola&"},
            {"VoiceGenie/7.0", "application/x-voicegenie-nuance", "( send ) {", "got=VoiceGenie&"},
        };
        for (String[] g : gateways) {
            Document doc = vxml("/apps/order.xhtml", g[0]);
            // At least one link's grammar must have the gateway's type and contain the expected
            // text.
            assertTrue(all(doc, "link").stream().map(l -> (Element) l.getElementsByTagName("grammar").item(0))
                    .anyMatch(gr -> gr.getAttribute("type").equals(g[1]) && gr.getTextContent().contains(g[2])), g[0]);
            Element city = (Element) field(doc, "City").getElementsByTagName("grammar").item(0);
            assertEquals(g[1], city.getAttribute("type"), g[0]);
            assertTrue(city.getAttribute("src").contains(g[3]), city.getAttribute("src"));
            HttpResponse<String> served = grammar(city);
            assertEquals(200, served.statusCode(), g[0]);
            assertEquals(g[1], served.headers().firstValue("Content-Type").orElse(""), g[0]);
            String text = served.body().replaceAll("\\s+", " ");
            // matches must cover the whole collapsed body, trailing space included; the City rule
            // comes back with lower-case words.
            assertTrue(text.matches("\\.RootGrammar\\w+ \\( City \\) \\.City \\( \\[ \\( \\( boston \\) \\)"
                    + " \\( \\( chicago \\) \\) \\( \\( denver \\) \\) \\] \\) "), text);
        }
    }

    @Test
    void inlineDtmfGrammarGivesTheKeysToEachGslGateway() throws Exception {
        for (String gateway : new String[] {"Motorola VoxGateway/2.0", "Verascape/1.0", "VoiceGenie/7.0"}) {
            Element key = field(vxml("/apps/voice-grammars.xhtml", gateway), "Key");
            // The DTMF key of the inline grammar is expected as the dtmf element's text for every
            // GSL gateway.
            assertEquals("dtmf-7", key.getElementsByTagName("dtmf").item(0).getTextContent().trim(), gateway);
        }
    }

    @Test
    void aPageWithoutHeadThroughTheProxyPathHandlesEachEventItCatches() throws Exception {
        // the proxy path names host, port and the one-letter file
        Document doc = vxml(proxied("/p"), "VoiceXML gateway");
        assertTrue(all(doc, "prompt").stream().anyMatch(p -> p.getTextContent().equals("Hello there")));
        // Every assign whose name ends with Dispatch and whose expr is a quoted vxml- event must
        // have an elseif whose condition ends with [2] == that same expression, so that every
        // dispatched event has a branch.
        List<String> branches = all(doc, "elseif").stream().map(e -> e.getAttribute("cond")).toList();
        for (Element assign : all(doc, "assign")) {
            String event = assign.getAttribute("expr");
            if (assign.getAttribute("name").endsWith("Dispatch") && event.startsWith("'vxml-"))
                assertTrue(branches.stream().anyMatch(c -> c.endsWith("[2] == " + event)), event);
        }
    }

    @Test
    void aLinkGrammarWithARootGetsWholeSlotBracesForEachGslGateway() throws Exception {
        for (String gateway : new String[] {"Motorola VoxGateway/2.0", "Verascape/1.0"}) {
            String gsl = all(vxml(proxied("/link"), gateway), "link").stream().filter(l -> l.hasAttribute("next"))
                    .findFirst().orElseThrow().getTextContent();
            assertTrue(gsl.contains(" ( Go ) ") && gsl.contains("onward"), gsl);
            // Equal counts of { and } show the braces are balanced in number; they do not prove
            // the nesting.
            assertEquals(gsl.chars().filter(c -> c == '{').count(), gsl.chars().filter(c -> c == '}').count(), gsl);
        }
    }
}
