/*
 * Runs RegistrationManager.main in a child JVM in three ways: a compiled class directory, a jar
 * under a namespace, and a WSDL document. It then calls the new service through the proxy running
 * in this JVM. Each test checks the printed stub-generation hint, the files written under the
 * fixture home, and a real call whose result comes from the registered code. For the WSDL mode, a
 * local HttpServer serves both the WSDL and a SOAP endpoint that adds the two integer parts it
 * receives.
 */
package oracle.wireless.me.server;

import static oracle.wireless.me.server.J2MEFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import oracle.wireless.me.util.XmlCompressor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** RegistrationManager.main registers a class, a jar and a WSDL service; the proxy then calls each. */
class RegistrationManagerTest {

    /**
     * Two XML-RPC int parameters, 2 and 3; the add operations called with them must answer 5.
     */
    static final String TWO_INTS = "<param><value><int>2</int></value></param><param><value><int>3</int></value></param>";

    @BeforeAll
    static void startProxy() throws Exception {
        start();
    }

    @Test
    void registersClassFromDirectory() throws Exception {
        Path classes = compile("calc.Calc", "package calc; public class Calc { public int add(int a, int b) { return a + b; } }");
        // Registration runs in a separate JVM, yet the final call goes through the proxy in this
        // JVM, so the proxy must pick up what the child wrote to the shared home.
        Result r = run(RegistrationManager.class, "-mode", "class", "-libUrl", classes.toUri().toString(), "calc.Calc");
        assertEquals(0, r.exit, r.out);
        assertTrue(r.out.contains("j2mesdkmgr.sh -generatestub Calc"), r.out);
        assertTrue(Files.isRegularFile(home.resolve("webservice/repository/Calc.xml")));
        assertTrue(call("Calc", "add", TWO_INTS).contains("<int>5</int>"));
    }

    @Test
    void registersClassFromJarInNamespace() throws Exception {
        // The fixture's jar helper names the archive after the lowercased simple class name,
        // cart.jar, which is the name expected under webservice/classes.
        Path jar = jar(compile("shop.Cart", "package shop; public class Cart { public String label(String s) { return \"[\" + s + \"]\"; } }"), "shop.Cart");
        Result r = run(RegistrationManager.class, "-mode", "class", "-libUrl", jar.toUri().toString(),
                "-namespace", "shop", "-testinputstream", "yes", "shop.Cart");
        assertEquals(0, r.exit, r.out);
        assertTrue(r.out.contains("j2mesdkmgr.sh -generatestub shop.Cart"), r.out);
        // With -namespace shop, both the jar and the repository file go into a shop subdirectory,
        // and the hint names the service shop.Cart.
        assertTrue(Files.isRegularFile(home.resolve("webservice/classes/shop/cart.jar")));
        assertTrue(Files.isRegularFile(home.resolve("webservice/repository/shop/Cart.xml")));
        String xml = "<?xml version=\"1.0\"?><methodCall><methodName>shop.Cart.label</methodName><params>"
                + "<param><value><string>x</string></value></param></params></methodCall>";
        // The call names the namespace twice, in methodName as shop.Cart.label and in the
        // x-ora-namespace header, and the class wraps its argument, so x comes back as [x].
        String res = XmlCompressor.getInstance().decodeXml(post(xml, "x-ora-service", "Cart", "x-ora-namespace", "shop").body());
        assertTrue(res.contains("[x]"), res);
    }

    @Test
    void registersWsdlServiceCallingItsSoapEndpoint() throws Exception {
        HttpServer soap = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + soap.getAddress().getPort();
        // The ENDPOINT placeholder becomes the SOAP address on this same server, which is known
        // only once the port is bound.
        soap.createContext("/calc.wsdl", ex -> reply(ex, "text/xml", WSDL.replace("ENDPOINT", base + "/soap")));
        // A one-element array lets the handler, which runs on the server's own thread, hand the
        // Authorization header back to the test.
        String[] auth = new String[1];
        soap.createContext("/soap", ex -> {
            auth[0] = ex.getRequestHeaders().getFirst("Authorization");
            String req = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The endpoint really adds the parts, 2 + 3, so the 5 checked later proves both
            // arguments reached it.
            int sum = arg(req, "a") + arg(req, "b");
            reply(ex, "text/xml; charset=utf-8", SOAP_RESPONSE.replace("SUM", Integer.toString(sum)));
        });
        soap.start();
        try {
            Result r = run(RegistrationManager.class, "-mode", "wsdl", base + "/calc.wsdl");
            assertEquals(0, r.exit, r.out);
            assertTrue(r.out.contains("j2mesdkmgr.sh -generatestub CalcService"), r.out);
            // WSDL registration generates a CalcServiceProxy class in webservice/classes, and the
            // service takes its name from the WSDL service element.
            assertTrue(Files.isRegularFile(home.resolve("webservice/classes/CalcServiceProxy.class")));
            assertTrue(call("CalcService", "add", TWO_INTS).contains("<int>5</int>"));
            // The caller's x-ora-un/x-ora-pw reach the SOAP endpoint as HTTP basic authentication.
            String xml = "<?xml version=\"1.0\"?><methodCall><methodName>DEFAULT.CalcService.add</methodName><params>"
                    + TWO_INTS + "</params></methodCall>";
            post(xml, "x-ora-service", "CalcService", "x-ora-un", "joe", "x-ora-pw", "secret");
            // Basic authentication sends the Base64 of name, colon and password, so the endpoint
            // must have seen the x-ora-un value and the x-ora-pw value joined that way.
            assertEquals("Basic " + Base64.getEncoder().encodeToString("joe:secret".getBytes()), auth[0]);
        } finally {
            soap.stop(0);
        }
    }

    /**
     * Reads the integer inside the element called name, attributes allowed. The \b keeps a from
     * matching the start of add or addRequest, and a missing element counts as 0.
     */
    private static int arg(String soapRequest, String name) {
        Matcher m = Pattern.compile("<" + name + "\\b[^>]*>(-?\\d+)</" + name + ">").matcher(soapRequest);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /**
     * Sends body as UTF-8 with its byte length as Content-Length, and close ends the exchange so
     * the client sees a complete response.
     */
    private static void reply(HttpExchange ex, String type, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /**
     * A one-operation rpc/encoded WSDL: add takes int parts a and b and returns an int named
     * return.
     */
    static final String WSDL = "<definitions name=\"Calc\" targetNamespace=\"urn:Calc\""
            + " xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\""
            + " xmlns:tns=\"urn:Calc\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
            + "<message name=\"addRequest\"><part name=\"a\" type=\"xsd:int\"/><part name=\"b\" type=\"xsd:int\"/></message>"
            + "<message name=\"addResponse\"><part name=\"return\" type=\"xsd:int\"/></message>"
            + "<portType name=\"CalcPortType\"><operation name=\"add\"><input message=\"tns:addRequest\"/>"
            + "<output message=\"tns:addResponse\"/></operation></portType>"
            + "<binding name=\"CalcBinding\" type=\"tns:CalcPortType\">"
            + "<soap:binding style=\"rpc\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>"
            + "<operation name=\"add\"><soap:operation soapAction=\"urn:Calc#add\"/>"
            + "<input><soap:body use=\"encoded\" namespace=\"urn:Calc\" encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"/></input>"
            + "<output><soap:body use=\"encoded\" namespace=\"urn:Calc\" encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"/></output>"
            + "</operation></binding>"
            + "<service name=\"CalcService\"><port name=\"CalcPort\" binding=\"tns:CalcBinding\">"
            + "<soap:address location=\"ENDPOINT\"/></port></service></definitions>";

    /**
     * The SOAP answer from the endpoint, with SUM replaced by the computed total and typed xsd:int
     * inside an addResponse element.
     */
    static final String SOAP_RESPONSE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
            + "<SOAP-ENV:Body><ns1:addResponse xmlns:ns1=\"urn:Calc\""
            + " SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
            + "<return xsi:type=\"xsd:int\">SUM</return></ns1:addResponse></SOAP-ENV:Body></SOAP-ENV:Envelope>";
}
