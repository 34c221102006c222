/*
 * Tests the push client against a push gateway that is started once on a free port for the whole
 * class and stopped after every test has run. Most tests build a packet with the shared helper,
 * which addresses one message to four recipients. They send it through Push or PushLite and check
 * the work orders and statuses that come back. The callback tests register a status listener on a
 * port found just before, and collect the delivered statuses in a bounded queue. The EMS and MMS
 * tests also encode the packet with the client's own SOAP type mapping and decode it again, then
 * compare the decoded content with what was sent.
 */
package oracle.panama.messaging.push;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import oracle.panama.messaging.common.EventTodoProperties;
import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.common.MessageInfo;
import oracle.panama.messaging.common.MessagePart;
import oracle.panama.messaging.common.MultiPart;
import oracle.panama.messaging.common.TransportType;
import oracle.panama.messaging.common.VCalendar;
import oracle.panama.messaging.common.VCard;
import oracle.panama.messaging.common.ems.EMSMessage;
import oracle.panama.messaging.common.ems.EMSService;
import oracle.panama.messaging.common.ems.LargeAnimation;
import oracle.panama.messaging.common.ems.LargePicture;
import oracle.panama.messaging.common.ems.PredefinedAnimation;
import oracle.panama.messaging.common.ems.PredefinedSound;
import oracle.panama.messaging.common.ems.SmallAnimation;
import oracle.panama.messaging.common.ems.SmallPicture;
import oracle.panama.messaging.common.ems.UserDefinedSound;
import oracle.panama.messaging.common.ems.VCalService;
import oracle.panama.messaging.common.ems.VCardService;
import oracle.panama.messaging.common.mms.MMSDocument;
import oracle.panama.messaging.push.server.PushGateway;

import org.apache.soap.Constants;
import org.apache.soap.Envelope;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.xml.XMLParserUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

class PushTest {

    /**
     * Shared by every test in the class; it is created before the first test and stopped after the
     * last, so tests must not stop or replace it.
     */
    static PushGateway gateway;

    @BeforeAll
    static void startGateway() throws Exception {
        // Port 0 lets the operating system pick a free port, so tests reach the gateway only
        // through getURL and never through a fixed number.
        gateway = new PushGateway(0);
    }

    @AfterAll
    static void stopGateway() {
        gateway.stop();
    }

    /**
     * A fresh packet is built on each call, so a test that adds recipients to its copy leaves the
     * others alone. The four recipients give four work orders, which sendAndTrack and several
     * tests expect.
     */
    static Packet packet(Object content) {
        Packet packet = new Packet();
        Message msg = new Message();
        msg.setSubject("Hello");
        msg.setContent(content);
        packet.setMessage(msg);
        packet.addRecipient(TransportType.SMS, new PhoneAddressData("1-650-5550100"));
        packet.addRecipient(TransportType.EMAIL, new EmailAddressData("ann@example.com", "to"));
        packet.addRecipient(TransportType.WAP_PUSH, new WAPPushAddressData("6505550101"));
        // This recipient carries no transport type, unlike the three above it, but it still yields
        // its own work order.
        packet.addRecipient(new UserAddressData("bob"));
        return packet;
    }

    /**
     * The common check for both ways of reaching the server: one send, then a status lookup for
     * the first order and a batch lookup for all of them. The batch must answer in the order of
     * the orders array, because the loop pairs them index by index on message ID, transport and
     * address.
     */
    static void sendAndTrack(Push push) throws Exception {
        WorkOrder[] orders = push.send(packet("Meeting at noon"));
        assertEquals(4, orders.length);
        // Different recipients must get different message IDs; otherwise the lookups below could
        // not tell their statuses apart.
        assertNotEquals(orders[0].getMessageID(), orders[1].getMessageID());
        Status status = push.getStatus(orders[0]);
        assertEquals(orders[0].getMessageID(), status.getMessageID());
        assertEquals(Status.DELIVERY_TO_SERVER_SUCCESS, status.getType());
        Status[] statuses = push.getStatus(orders);
        for (int i = 0; i < orders.length; i++) {
            assertEquals(orders[i].getMessageID(), statuses[i].getMessageID());
            assertEquals(orders[i].getTransport(), statuses[i].getTransport());
            assertEquals(orders[i].getAddress().getAddress(), statuses[i].getAddress().getAddress());
        }
    }

    @Test
    void packetToSeveralRecipientsThroughTheGateway() throws Exception {
        sendAndTrack(new Push(gateway.getURL(), "app", "secret"));
    }

    @Test
    void packetToSeveralRecipientsThroughTheInProcessServer() throws Exception {
        // Same checks with a null URL, which the test name calls the in-process server; the
        // credentials are the same as for the gateway.
        sendAndTrack(new Push(null, "app", "secret"));
    }

    @Test
    void statusCallbackReachesTheListener() throws Exception {
        // Capacity 10 is more than the four statuses expected. add returns true until the queue is
        // full and then throws, so the listener answers SUCCEEDED for every status it stores.
        BlockingQueue<Status> received = new ArrayBlockingQueue<>(10);
        Push push = new Push(gateway.getURL(), "app", "secret");
        // freePort releases its socket before returning, so the listener can bind the same number
        // on 127.0.0.1.
        int port = freePort();
        push.setStatusListener(status -> received.add(status) ? StatusListener.SUCCEEDED : StatusListener.FAILED,
                "127.0.0.1", port);
        try {
            WorkOrder[] orders = push.sendMsg(packet("Callback"));
            // Callbacks may arrive in any order, so each status is matched to its work order by
            // message ID rather than by position.
            for (int i = 0; i < orders.length; i++) {
                // poll gives null after 10 seconds with nothing received; the next use of status
                // then throws and fails the test.
                Status status = received.poll(10, TimeUnit.SECONDS);
                WorkOrder order = null;
                for (WorkOrder o : orders) {
                    // The last work order whose ID matches wins; if none matches, order stays null
                    // and the address check below fails.
                    order = o.getMessageID().equals(status.getMessageID()) ? o : order;
                }
                assertEquals(Status.DELIVERY_TO_SERVER_SUCCESS, status.getType());
                assertEquals(order.getAddress().getAddress(), status.getAddress().getAddress());
            }
        } finally {
            // Removing the listener in finally keeps it from outliving a failed test while the
            // gateway keeps running for the other tests.
            push.removeStatusListener();
        }
    }

    @Test
    void pushLiteTextAndStatusByMessageID() throws Exception {
        PushLite lite = new PushLite(gateway.getURL(), "app", "secret");
        // One ID comes back per element of the second array, two here. The second element names
        // its transport with an "email:" prefix, and the first has no prefix at all.
        String[] ids = lite.send(new String[] {"sms:5550199"}, new String[] {"6505550100", "email:ann@example.com"},
                "Hi");
        assertEquals(2, ids.length);
        // A status string is made of fields joined by " ,", and its first field is the status
        // type.
        assertTrue(lite.getStatus(ids[0]).startsWith(Status.DELIVERY_TO_SERVER_SUCCESS + " ,"));
        // The batch form answers in the order of the IDs, so index 1 belongs to the email
        // recipient; the transport and the address are its last two fields.
        assertTrue(lite.getStatus(ids)[1].endsWith(" ,Email ,ann@example.com"));
    }

    @Test
    void pushLiteStopsItsCallbackListener() throws Exception {
        BlockingQueue<Status> received = new ArrayBlockingQueue<>(10);
        PushLite lite = new PushLite(gateway.getURL(), "app", "secret");
        int port = freePort();
        lite.setStatusListener(status -> received.add(status) ? StatusListener.SUCCEEDED : StatusListener.FAILED,
                "127.0.0.1", port);
        // null is accepted for the first array.
        String[] ids = lite.send(null, new String[] {"6505550100"}, "Hi");
        assertEquals(ids[0], received.poll(10, TimeUnit.SECONDS).getMessageID());
        lite.removeStatusListener();
        // The short wait gives the listener time to close its socket. Binding the same port
        // afterwards then succeeds only if the port was released; otherwise the ServerSocket
        // constructor throws and the test fails.
        Thread.sleep(200);
        new ServerSocket(port).close();
    }

    @Test
    void recipientInAWrongFormIsRefused() throws Exception {
        Packet packet = packet("x");
        // A fifth recipient whose phone number is not a number makes the whole send fail, even
        // though the other four recipients are valid.
        packet.addRecipient(TransportType.SMS, new PhoneAddressData("not a number"));
        PushException e = assertThrows(PushException.class,
                () -> new Push(gateway.getURL(), "app", "secret").send(packet));
        // The exception text is passed as the failure message, so a mismatch shows what the client
        // actually said.
        assertTrue(e.getMessage().contains(PushException.ILLEGAL_RECIPIENT_ADDRESS), e.getMessage());
    }

    @Test
    void emsMessageIsSentAndReadBack() throws Exception {
        // One service of each kind is built. Each byte payload uses its own seed, so payloads of
        // the same length still differ, and the comparison below would catch a swap between
        // services.
        SmallPicture smallPicture = new SmallPicture();
        smallPicture.setPicture(bytes(32, 1));
        LargePicture largePicture = new LargePicture();
        largePicture.setPicture(bytes(128, 2));
        SmallAnimation smallAnimation = new SmallAnimation();
        smallAnimation.setAnimation(bytes(32, 3));
        LargeAnimation largeAnimation = new LargeAnimation();
        largeAnimation.setAnimation(bytes(128, 4));
        PredefinedAnimation predefinedAnimation = new PredefinedAnimation();
        predefinedAnimation.setAnimation(9);
        PredefinedSound predefinedSound = new PredefinedSound();
        predefinedSound.setSound(7);
        UserDefinedSound melody = new UserDefinedSound();
        melody.setSound(bytes(10, 5));
        VCard card = new VCard();
        card.setName(" ", "John", null, null, null);
        card.setTelephoneNumber("6505550100", false, false, false, false, false, false, false, false, false, false,
                false, false, false);
        // 300 characters push the card data beyond 255 bytes, so the two-byte size check further
        // down needs its high byte.
        card.setNote("n".repeat(300));
        VCardService cardService = new VCardService();
        cardService.setCard(card);
        EventTodoProperties event = new EventTodoProperties();
        event.setAttendee("bob", null, null, null, null);
        event.setDisplayReminder(3, 15, 2004, 9, 0, 0, null, 1, null);
        // The long description does the same for the calendar data.
        event.setDescription("d".repeat(300));
        VCalendar calendar = new VCalendar();
        calendar.setEvent(event);
        VCalService calService = new VCalService();
        calService.setCal(calendar);
        EMSService[] sent = {smallPicture, largePicture, smallAnimation, largeAnimation, predefinedAnimation,
            predefinedSound, melody, cardService, calService};
        EMSMessage ems = new EMSMessage();
        ems.setText("Happy birthday");
        for (EMSService service : sent) {
            ems.addService(service);
        }
        Packet packet = packet(ems);
        // The EMS packet must still fan out to all four recipients.
        assertEquals(4, new Push(gateway.getURL(), "app", "secret").send(packet).length);

        // roundTrip gives back the decoded Packet, from which the EMS content is taken.
        EMSMessage back = (EMSMessage) ((Packet) roundTrip(packet)).getMessage().getContent();
        assertEquals("Happy birthday", back.getText());
        EMSService[] services = back.getServices();
        assertEquals(sent.length, services.length);
        // Every service class appears only once in sent, so each decoded service is compared with
        // exactly one original, header bytes and data alike.
        for (EMSService service : services) {
            for (EMSService original : sent) {
                if (original.getClass() == service.getClass()) {
                    assertArrayEquals(original.getBytes(), service.getBytes());
                    assertArrayEquals(original.getData(), service.getData());
                }
            }
        }
        // The size fields count all the data that follows each header.
        assertEquals(11, melody.getBytes()[1]);
        // For the card and calendar services the data length is stored big-endian in header bytes
        // 3 and 4. The & 0xff stops sign extension of bytes of 0x80 and above; for example, bytes
        // 0x01 and 0x40 read as 256 + 64 = 320.
        for (EMSService object : new EMSService[] {cardService, calService}) {
            byte[] header = object.getBytes();
            assertEquals(object.getData().length, (header[3] & 0xff) << 8 | header[4] & 0xff);
        }
        String cardText = new String(cardService.getData(), StandardCharsets.US_ASCII);
        // Card lines end in CRLF; the blank family name comes out empty before the semicolon.
        assertTrue(cardText.contains("\r\nN:;John\r\nTEL:6505550100\r\n"), cardText);
        String calText = new String(calService.getData(), StandardCharsets.US_ASCII);
        // The reminder is written as a compact timestamp followed by an empty field and the repeat
        // count.
        assertTrue(calText.contains("\r\nATTENDEE:bob\r\n") && calText.contains("\r\nDALARM:20040315T090000;;1;\r\n"),
                calText);
    }

    @Test
    void mmsMessageIsSentAndReadBack(@TempDir Path dir) throws Exception {
        // The SMIL body refers to the text part by cid, so the text file's name links the two
        // parts.
        Path smil = Files.writeString(dir.resolve("index.smil"), "<smil><body><text src=\"cid:a.txt\"/></body></smil>");
        Path text = Files.writeString(dir.resolve("a.txt"), "Greetings");
        // The image bytes include a zero and a 0xFF byte, so the round trip has to carry raw bytes
        // unchanged.
        Path image = Files.write(dir.resolve("b.gif"), new byte[] {'G', 'I', 'F', '8', '9', 'a', 0, -1});
        // toMessage returns content and content type separately; packet() sets only the content,
        // so the type is copied onto the packet's message by hand on the next lines.
        Message mms = MMSDocument.toMessage(smil.toString(), new String[] {text.toString(), image.toString()});
        Packet packet = packet(mms.getContent());
        packet.getMessage().setContentType(mms.getContentType());
        MessageInfo info = new MessageInfo();
        // A priority other than the one already set shows that MessageInfo survives the encoding.
        info.setPriority(MessageInfo.LOWEST);
        packet.setMessageInfo(info);
        assertEquals(4, new Push(gateway.getURL(), "app", "secret").send(packet).length);

        Packet read = (Packet) roundTrip(packet);
        assertEquals(MessageInfo.LOWEST, read.getMessageInfo().getPriority());
        Message back = read.getMessage();
        assertEquals(MMSDocument.MULTIPART_RELATED, back.getContentType());
        MultiPart parts = (MultiPart) back.getContent();
        // Three parts: the SMIL document comes first, then the files in the order given, so index
        // 1 is the text part and index 2 is the image.
        assertEquals(3, parts.getPartCount());
        MessagePart gif = parts.getMessagePart(2);
        assertEquals("image/gif", gif.getContentType());
        assertEquals("b.gif", gif.getFileName());
        assertArrayEquals(Files.readAllBytes(image), (byte[]) gif.getContent());
        assertEquals("Greetings", new String((byte[]) parts.getMessagePart(1).getContent(), StandardCharsets.US_ASCII));
    }

    /**
     * The socket is closed when the try block ends, so the returned port is unbound by the time
     * the caller uses it.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Fills n bytes with i * 7 + seed, truncated to a byte. With seed 1 the values are 1, 8, 15…,
     * and at i = 37 the value 260 wraps to 4.
     */
    static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i * 7 + seed);
        }
        return b;
    }

    /** Writes the value as a SOAP answer with the client's type mapping and reads it back. */
    static Object roundTrip(Object value) throws Exception {
        // The client's mapping registry is not public, so it is fetched through reflection and
        // setAccessible.
        Method m = Push.class.getDeclaredMethod("getDefaultSOAPMappingRegistry");
        m.setAccessible(true);
        // This Push instance serves only to obtain the registry.
        SOAPMappingRegistry smr = (SOAPMappingRegistry) m.invoke(new Push("http://127.0.0.1/", null, null));
        SOAPContext ctx = new SOAPContext();
        StringWriter w = new StringWriter();
        // The value is wrapped as the return parameter of a SOAP-encoded response, typed by its
        // runtime class, and written to a string with the client's registry.
        new Response("urn:test", "echo", new Parameter("return", value.getClass(), value, null), null, null,
                Constants.NS_URI_SOAP_ENC, ctx).buildEnvelope().marshall(w, smr, ctx);
        // The text is parsed back into DOM, and the same registry decodes the return value, so
        // both directions use the client's own type mapping.
        Envelope env = Envelope.unmarshall(XMLParserUtils.getXMLDocBuilder()
                .parse(new InputSource(new StringReader(w.toString()))).getDocumentElement());
        return Response.extractFromEnvelope(env, smr, ctx).getReturnValue().getValue();
    }
}
