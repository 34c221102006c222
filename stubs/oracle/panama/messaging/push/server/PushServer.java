// Stand-in for the push messaging gateway server, called in-process by Push and PushLite when no
// gateway URL is given, and by the loopback SOAP gateway (PushGateway) for each call it receives.
// It keeps the gateway's bookkeeping: a work order per recipient with its own message ID, the
// status of each ID, and status events to the registered listener. Delivery to phones and mail
// servers is not rebuilt: an accepted message stays "delivered to the server".
package oracle.panama.messaging.push.server;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.common.TransportType;
import oracle.panama.messaging.push.AddressData;
import oracle.panama.messaging.push.EmailAddressData;
import oracle.panama.messaging.push.Packet;
import oracle.panama.messaging.push.PushException;
import oracle.panama.messaging.push.Status;
import oracle.panama.messaging.push.StatusListener;
import oracle.panama.messaging.push.UserAddressData;
import oracle.panama.messaging.push.WorkOrder;
import oracle.panama.messaging.xms.AddressDataFactory;

public class PushServer {

    /** Not a 9.0.2 version, so the clients use the full SOAP mapping. */
    public static final String VERSION = "9.0.4.0";

    private static final AtomicLong lastMessageID = new AtomicLong(System.currentTimeMillis());

    private final Map statuses = new ConcurrentHashMap();
    private volatile StatusListener listener;

    public String getVersion() {
        return VERSION;
    }

    public String[] getSupportedTransports(Object context) {
        return TransportType.ALL.clone();
    }

    public void registerLocalStatusCallback(StatusListener listener) {
        this.listener = listener;
    }

    public void unregisterLocalStatusCallback() {
        listener = null;
    }

    public WorkOrder[] send(Object context, String user, String password, Packet packet) throws PushException {
        return accept(packet);
    }

    public WorkOrder[] sendMsg(Object context, String user, String password, Packet packet) throws PushException {
        return accept(packet);
    }

    public String[] sendText(Object context, String user, String password, String[] senders, String[] replyTos,
                             String[] recipients, String[] keys, String subject, String message, String encoding)
            throws PushException {
        if (recipients == null || recipients.length == 0) {
            throw new PushException(PushException.NO_RECIPIENTS);
        }
        Packet packet = new Packet();
        Message msg = new Message();
        msg.setSubject(subject);
        msg.setContent(message);
        msg.setContentType(encoding);
        packet.setMessage(msg);
        for (int i = 0; i < recipients.length; i++) {
            if (recipients[i] == null) {
                throw new PushException(PushException.ILLEGAL_RECIPIENT_ADDRESS);
            }
            // "transport:address", or a bare address sent by SMS (or e-mail when it looks like one).
            AddressData address = recipients[i].indexOf(':') >= 0
                    ? AddressDataFactory.getInstance().createAddressData(recipients[i])
                    : AddressDataFactory.getInstance().buildDeviceAddressData(recipients[i], TransportType.SMS, "");
            if (keys != null && i < keys.length) {
                address.setAssociatedKey(keys[i]);
            }
            packet.addRecipient(address);
        }
        WorkOrder[] workOrders = accept(packet);
        String[] ids = new String[workOrders.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = workOrders[i].getMessageID();
        }
        return ids;
    }

    public String[] sendTextWithFailover(Object context, String user, String password, String[] senders,
                                         String[] replyTos, String[] recipients, String[] keys, String subject,
                                         String message, String encoding) throws PushException {
        return sendText(context, user, password, senders, replyTos, recipients, keys, subject, message, encoding);
    }

    public Status getStatus(Object context, String user, String password, WorkOrder workOrder) throws PushException {
        if (workOrder == null) {
            throw new PushException(PushException.INVALID_VALUE + "workOrder");
        }
        return status(workOrder.getMessageID());
    }

    public Status[] getStatuses(Object context, String user, String password, WorkOrder[] workOrders)
            throws PushException {
        if (workOrders == null) {
            throw new PushException(PushException.INVALID_VALUE + "workOrders");
        }
        Status[] result = new Status[workOrders.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = getStatus(context, user, password, workOrders[i]);
        }
        return result;
    }

    public String getStatusByMsgID(Object context, String user, String password, String messageID) {
        return status(messageID).toString();
    }

    public String[] getStatusesByMsgIDs(Object context, String user, String password, String[] messageIDs)
            throws PushException {
        if (messageIDs == null) {
            throw new PushException(PushException.INVALID_VALUE + "messageIDs");
        }
        String[] result = new String[messageIDs.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = getStatusByMsgID(context, user, password, messageIDs[i]);
        }
        return result;
    }

    private Status status(String messageID) {
        Status status = messageID == null ? null : (Status) statuses.get(messageID);
        if (status == null) {
            status = new Status();
            status.setType(Status.UNKNOWN_STATUS_TYPE);
            status.setContent("Unknown message ID");
            status.setMessageID(messageID);
        }
        return status;
    }

    /** Checks the whole packet first, then gives each recipient a work order and a status. */
    private WorkOrder[] accept(Packet packet) throws PushException {
        if (packet == null || packet.getMessage() == null) {
            throw new PushException(PushException.NO_MESSAGE_BODY);
        }
        Vector recipients = packet.getAllRecipients();
        recipients.addAll(packet.getRecipients());
        if (recipients.isEmpty()) {
            throw new PushException(PushException.NO_RECIPIENTS);
        }
        for (int i = 0; i < recipients.size(); i++) {
            AddressData address = (AddressData) recipients.elementAt(i);
            String text = address == null ? null : address.getAddress();
            if (text == null || text.trim().length() == 0
                    || (address instanceof EmailAddressData && text.indexOf('@') <= 0)) {
                throw new PushException(PushException.ILLEGAL_RECIPIENT_ADDRESS);
            }
            if (!(address instanceof UserAddressData) && address.getPrimaryTransportType() == null) {
                throw new PushException(PushException.NO_TRANSPORT);
            }
        }
        WorkOrder[] workOrders = new WorkOrder[recipients.size()];
        for (int i = 0; i < workOrders.length; i++) {
            AddressData address = (AddressData) recipients.elementAt(i);
            String id = Long.toString(lastMessageID.incrementAndGet());
            workOrders[i] = new WorkOrder(id, address, address.getPrimaryTransportType());
            Status status = new Status();
            status.setMessageID(id);
            status.setAddress(address);
            status.setTransport(address.getPrimaryTransportType());
            status.setType(Status.DELIVERY_TO_SERVER_SUCCESS);
            status.setContent("Delivered to the server");
            status.setTimestamp(System.currentTimeMillis());
            statuses.put(id, status);
            StatusListener current = listener;
            if (current != null) {
                current.onStatus(status);
            }
        }
        return workOrders;
    }
}
