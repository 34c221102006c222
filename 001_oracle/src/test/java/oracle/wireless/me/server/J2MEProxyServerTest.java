/*
 * Drives the J2ME proxy servlet in the fixture's web app over HTTP. Each POST body is encoded with
 * XmlCompressor and each answer is decoded the same way before it is checked. A Greeter class is
 * compiled and registered once, and the tests call it as DEFAULT.Greeter, naming it again in the
 * x-ora-service header.
 */
package oracle.wireless.me.server;

import static oracle.wireless.me.server.J2MEFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.wireless.me.util.XmlCompressor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J2MEProxyServer in the web app: encoded XML-RPC calls, split responses, the GET views, errors. */
class J2MEProxyServerTest {

    static final String GREET = "<?xml version=\"1.0\"?><methodCall><methodName>DEFAULT.Greeter.greet</methodName>"
            + "<params><param><value><string>World</string></value></param></params></methodCall>";

    @BeforeAll
    static void register() throws Exception {
        start();
        String src = "package rpc; public class Greeter { public String greet(String n) { return \"Hello, \" + n + \"! Nice to meet you.\"; } }";
        RegistrationManager.getInstance().registerClass(compile("rpc.Greeter", src).toUri().toString(), "rpc.Greeter");
    }

    @Test
    void postReturnsEncodedResult() throws Exception {
        HttpResponse<String> res = post(GREET, "x-ora-service", "Greeter");
        // Encoding replaces the XML-RPC tag names with numeric codes, so an undecoded body must
        // not contain the word methodResponse.
        assertTrue(res.body().indexOf("methodResponse") < 0, "response is encoded");
        assertTrue(XmlCompressor.getInstance().decodeXml(res.body()).contains("Hello, World! Nice to meet you."));
        // A chunked POST carries no Content-Length.
        byte[] encoded = XmlCompressor.getInstance().encodeXml(GREET).getBytes(StandardCharsets.UTF_8);
        // BodyPublishers.ofInputStream has no known length, which is what makes the client send
        // the body chunked.
        HttpRequest chunked = HttpRequest.newBuilder(URI.create(proxyUrl)).header("x-ora-service", "Greeter")
                .POST(HttpRequest.BodyPublishers.ofInputStream(() -> new ByteArrayInputStream(encoded))).build();
        String body = CLIENT.send(chunked, HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(XmlCompressor.getInstance().decodeXml(body).contains("Hello, World! Nice to meet you."), body);
    }

    @Test
    void postSplitsResultAcrossResponses() throws Exception {
        String whole = post(GREET, "x-ora-service", "Greeter").body();
        // A small x-ora-max-res of 40 forces the result into several parts, as the total > 1 check
        // confirms, and request id 7 ties the later acknowledgements to this call.
        HttpResponse<String> first = post(GREET, "x-ora-service", "Greeter", "x-ora-max-res", "40",
                "x-ora-mult-http", "true", "x-ora-req-id", "7");
        int total = Integer.parseInt(first.headers().firstValue("x-ora-res-tot").get());
        // x-ora-tot-size must equal the length of the unsplit encoded response fetched first.
        assertEquals(String.valueOf(whole.length()), first.headers().firstValue("x-ora-tot-size").get());
        assertTrue(total > 1);
        StringBuilder body = new StringBuilder(first.body());
        // Each empty POST acknowledges part ack and gets part ack + 1 back. With three parts, ack
        // 1 returns part 2 and ack 2 returns part 3, all through the same client and its cookie
        // manager.
        for (int ack = 1; ack < total; ack++) {
            HttpResponse<String> next = post("", "x-ora-service", "Greeter", "x-ora-ack-res", String.valueOf(ack), "x-ora-req-id", "7");
            assertEquals(String.valueOf(ack + 1), next.headers().firstValue("x-ora-res-num").get());
            body.append(next.body());
        }
        // The parts joined in order must rebuild exactly the unsplit body.
        assertEquals(whole, body.toString());
        // Acknowledging the last part, total, yields no further part, only the x-ora-res-done
        // header set to 1.
        HttpResponse<String> done = post("", "x-ora-service", "Greeter", "x-ora-ack-res", String.valueOf(total), "x-ora-req-id", "7");
        assertEquals("1", done.headers().firstValue("x-ora-res-done").get());
    }

    @Test
    void getRefreshesReportsHomeAndListsServices() throws Exception {
        assertTrue(get("?refreshEvent=reload&serviceName=Greeter&namespace=DEFAULT").contains("Repository refreshed."));
        assertEquals(home.toString(), get("?getJ2MEServerHome=1").trim());
        String xml = get("?xml=1");
        assertTrue(xml.startsWith("<?xml") && xml.contains("<definitions") && xml.contains("name=\"Greeter\""), xml);
        String page = get("");
        assertTrue(page.contains("J2ME Proxy Server is running.") && page.contains("Registered services:")
                && page.contains("class=\"rpc.Greeter\""), page);
        // The access log stays in the home: a directory outside it is not taken.
        Path elsewhere = Files.createTempDirectory("j2me-elsewhere");
        get("?PROXY_LOG_DIR=" + elsewhere);
        // The query is still answered, but no access log may appear in the other directory.
        assertFalse(Files.exists(elsewhere.resolve("j2me_access.log")));
    }

    @Test
    void unknownOrMissingServiceGetsXmlRpcError() throws Exception {
        String unknown = XmlCompressor.getInstance().decodeXml(post(GREET.replace("Greeter", "Nobody"), "x-ora-service", "Nobody").body());
        // An unregistered service is answered with an XML-RPC response carrying error code 7
        // instead of an HTTP error.
        assertTrue(unknown.contains("oracle.wireless.me.errorCode") && unknown.contains("<int>7</int>"), unknown);
        HttpResponse<String> missing = post(GREET);
        // With no x-ora-service header the fault gets a Content-Length that matches the body. The
        // decoded fault must also end with the closing methodResponse tag, so nothing is cut off.
        assertEquals(missing.headers().firstValue("Content-Length").get(), String.valueOf(missing.body().length()));
        String fault = XmlCompressor.getInstance().decodeXml(missing.body());
        assertTrue(fault.contains("<fault>") && fault.contains("<int>2</int>") && fault.endsWith("</methodResponse>"), fault);
    }
}
