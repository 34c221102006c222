/*
 * Tests the XMS senders made by the factory against a push gateway started once on a free port for
 * the class. The simple-sender tests send string, DOM-document and URL content to the same two
 * recipients, then expect the status text of each returned ID to be the delivered text. The last
 * test registers a status listener on a full sender and checks that the callback agrees with a
 * status fetched by ID. The callback host system property is set before the gateway and any sender
 * exist.
 */
package oracle.panama.messaging.xms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import com.sun.net.httpserver.HttpServer;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.push.Packet;
import oracle.panama.messaging.push.Status;
import oracle.panama.messaging.push.StatusListener;
import oracle.panama.messaging.push.WorkOrder;
import oracle.panama.messaging.push.server.PushGateway;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class XMSSenderTest {

    /**
     * The status text the simple sender returns for a message the gateway accepted.
     */
    static final String DELIVERED = "Delivered to the server";
    /**
     * Each recipient is a delivery type and an address joined by a colon; sendMsg returns one ID
     * per entry.
     */
    static final String[] RECIPIENTS = {"SMS:6505550100", "Email:ann@example.com"};

    static PushGateway gateway;

    @BeforeAll
    static void startGateway() throws Exception {
        System.setProperty(XMSPushSenderBase.CALLBACK_HOST, "127.0.0.1");
        gateway = new PushGateway(0);
    }

    @AfterAll
    static void stopGateway() {
        gateway.stop();
    }

    static XMSSimpleSender sender() throws Exception {
        // A new sender is made for each test, so the delivery type added here never accumulates
        // across tests.
        XMSSimpleSender sender = XMSFactory.createXMSSimpleSender(gateway.getURL(), "app", "secret");
        sender.addDeliveryType("SMS", "5550199");
        return sender;
    }

    @Test
    void stringContentAndStatus() throws Exception {
        XMSSimpleSender sender = sender();
        String[] ids = sender.sendMsg(RECIPIENTS, "Hello", "Meeting at noon");
        assertEquals(2, ids.length);
        assertArrayEquals(new String[] {DELIVERED, DELIVERED}, sender.getStatus(ids));
    }

    @Test
    void documentContentAndStatus() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // A document whose root element holds one text node is sent as the message content.
        doc.appendChild(doc.createElement("SimpleResult")).appendChild(doc.createTextNode("Noon"));
        XMSSimpleSender sender = sender();
        String[] ids = sender.sendMsg(RECIPIENTS, "Hello", doc);
        assertEquals(DELIVERED, sender.getStatus(ids[1]));
    }

    @Test
    void urlContentAndStatus() throws Exception {
        // A loopback HTTP server on an ephemeral port serves the page, and the sender fetches it
        // as the message content. The Content-Length passed to sendResponseHeaders is the body
        // length in bytes.
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/news", exchange -> {
            byte[] body = "<SimpleResult>News</SimpleResult>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/vnd.oracle.mobilexml");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        try {
            XMSSimpleSender sender = sender();
            String[] ids = sender.sendMsg(RECIPIENTS, "News",
                    new URL("http://127.0.0.1:" + page.getAddress().getPort() + "/news"));
            assertEquals(2, ids.length);
            assertEquals(DELIVERED, sender.getStatus(ids[0]));
        } finally {
            // stop(0) shuts the page server down at once; it runs in finally so the port is
            // released even when an assertion fails.
            page.stop(0);
        }
    }

    @Test
    void statusCallbackThroughTheSender() throws Exception {
        XMSSender sender = XMSFactory.createXMSSender(gateway.getURL(), "app", "secret");
        BlockingQueue<Status> received = new ArrayBlockingQueue<>(10);
        // The listener answers SUCCEEDED while the queue still has room, which it always has for
        // this single status.
        sender.setStatusListener(status -> received.add(status) ? StatusListener.SUCCEEDED : StatusListener.FAILED);
        try {
            Packet packet = new Packet();
            // The address strings are parsed by the factory, in the same "type:address" form used
            // by RECIPIENTS.
            packet.addRecipients(AddressDataFactory.getInstance().createAddressData(new String[] {"SMS:6505550100"}));
            Message msg = new Message();
            msg.setContent("Callback");
            packet.setMessage(msg);
            WorkOrder[] orders = sender.sendMsg(packet);
            Status status = received.poll(10, TimeUnit.SECONDS);
            assertEquals(orders[0].getMessageID(), status.getMessageID());
            // The callback and a direct status query must report the same type for the same work
            // order.
            assertEquals(sender.getStatus(orders[0]).getType(), status.getType());
        } finally {
            sender.removeStatusListener();
        }
    }
}
