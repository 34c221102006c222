// Stand-in for the remote push messaging gateway: a small SOAP 1.1 RPC server (SOAP encoding, the
// project's own serializers) on the loopback address. It hands each call to a PushServer stand-in,
// one per user name, and posts that user's status events as form-encoded callbacks to the URL the
// client registered. Start it with the README command; its port is the setting push.gateway.port.
package oracle.panama.messaging.push.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import oracle.panama.messaging.push.Packet;
import oracle.panama.messaging.push.Push;
import oracle.panama.messaging.push.PushException;
import oracle.panama.messaging.push.Status;
import oracle.panama.messaging.push.StatusListener;
import oracle.panama.messaging.push.WorkOrder;

import org.apache.soap.Constants;
import org.apache.soap.Envelope;
import org.apache.soap.Fault;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.RPCConstants;
import org.apache.soap.rpc.Response;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.xml.DOMUtils;
import org.apache.soap.util.xml.XMLParserUtils;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class PushGateway {

    public static final String TARGET_URI = "urn:OracleMobile-PushServer";

    private final HttpServer server;
    private final SOAPMappingRegistry registry;
    private final Map servers = new ConcurrentHashMap();

    /** Listens on 127.0.0.1 at the given port (0: a free one). */
    public PushGateway(int port) throws Exception {
        // The type mapping the Push client uses, so both ends read what the other writes.
        Method m = Push.class.getDeclaredMethod("getDefaultSOAPMappingRegistry");
        m.setAccessible(true);
        registry = (SOAPMappingRegistry) m.invoke(new Push("http://127.0.0.1/", null, null));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/soap/servlet/soaprouter";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        PushGateway gateway = new PushGateway(Integer.getInteger("push.gateway.port", 8099).intValue());
        System.out.println("Push gateway listening at " + gateway.getURL());
    }

    private void handle(HttpExchange exchange) throws IOException {
        SOAPContext ctx = new SOAPContext();
        String method = "";
        Response response;
        int code = 200;
        try (InputStream in = exchange.getRequestBody()) {
            Envelope env = Envelope.unmarshall(
                    XMLParserUtils.getXMLDocBuilder().parse(new InputSource(in)).getDocumentElement());
            Element call = (Element) env.getBody().getBodyEntries().elementAt(0);
            method = call.getLocalName();
            Vector args = new Vector();
            for (Element e = DOMUtils.getFirstChildElement(call); e != null; e = DOMUtils.getNextSiblingElement(e)) {
                Parameter p = (Parameter) registry.unmarshall(Constants.NS_URI_SOAP_ENC,
                        RPCConstants.Q_ELEM_PARAMETER, e, ctx).value;
                args.add(p.getValue());
            }
            Object ret = invoke(method, args);
            response = new Response(TARGET_URI, method,
                    ret == null ? null : new Parameter("return", ret.getClass(), ret, null),
                    null, null, Constants.NS_URI_SOAP_ENC, ctx);
        } catch (Exception e) {
            Fault fault = new Fault();
            fault.setFaultCode(e instanceof PushException ? Constants.FAULT_CODE_SERVER : Constants.FAULT_CODE_CLIENT);
            fault.setFaultString(String.valueOf(e.getMessage()));
            response = new Response(TARGET_URI, method, fault, null, null, Constants.NS_URI_SOAP_ENC, ctx);
            code = 500;
        }
        StringWriter out = new StringWriter();
        response.buildEnvelope().marshall(out, registry, ctx);
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private Object invoke(String method, Vector args) throws PushException {
        if (method.equals("getVersion")) {
            return PushServer.VERSION;
        }
        if (method.equals("getSupportedTransports")) {
            return new PushServer().getSupportedTransports(null);
        }
        final String user = (String) args.get(0);
        String password = (String) args.get(1);
        PushServer ps = (PushServer) servers.computeIfAbsent(String.valueOf(user), u -> new PushServer());
        switch (method) {
            case "registerStatusCallback":
                final String url = (String) args.get(2);
                ps.registerLocalStatusCallback(new StatusListener() {
                    public int onStatus(Status status) {
                        new Thread(() -> postStatus(url, user, status)).start();
                        return SUCCEEDED;
                    }
                });
                return null;
            case "unregisterStatusCallback":
                ps.unregisterLocalStatusCallback();
                return null;
            case "send":
                return ps.send(null, user, password, (Packet) args.get(2));
            case "sendMsg":
                return ps.sendMsg(null, user, password, (Packet) args.get(2));
            case "getStatus":
                return ps.getStatus(null, user, password, (WorkOrder) args.get(2));
            case "getStatuses":
                return ps.getStatuses(null, user, password, (WorkOrder[]) args.get(2));
            case "sendText":
                return ps.sendText(null, user, password, (String[]) args.get(2), (String[]) args.get(3),
                        (String[]) args.get(4), (String[]) args.get(5), (String) args.get(6),
                        (String) args.get(7), (String) args.get(8));
            case "sendTextWithFailover":
                return ps.sendTextWithFailover(null, user, password, (String[]) args.get(2), (String[]) args.get(3),
                        (String[]) args.get(4), (String[]) args.get(5), (String) args.get(6),
                        (String) args.get(7), (String) args.get(8));
            case "getStatusByMsgID":
                return ps.getStatusByMsgID(null, user, password, (String) args.get(2));
            case "getStatusesByMsgIDs":
                return ps.getStatusesByMsgIDs(null, user, password, (String[]) args.get(2));
            default:
                throw new PushException("Unknown method " + method);
        }
    }

    /** The status callback: a form-encoded POST that the client answers with "OK". */
    private static void postStatus(String url, String user, Status status) {
        try {
            String form = "version=1.00&username=" + enc(user) + "&status_code=" + status.getType()
                    + "&status_description=" + enc(status.getContent()) + "&timestamp=" + status.getTimestamp()
                    + "&message_id=" + enc(status.getMessageID())
                    + "&address=" + enc(status.getAddress() == null ? null : status.getAddress().getAddress())
                    + "&transport=" + enc(status.getTransport());
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.UTF_8));
            }
            c.getInputStream().readAllBytes();
            c.disconnect();
        } catch (IOException e) {
            System.err.println("Status callback to " + url + " failed: " + e);
        }
    }

    private static String enc(String s) {
        return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
