package oracle.panama.messaging.common.mms;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import oracle.panama.messaging.common.Message;

/**
 * This class represents a message conforming the OMA MMS MM7
 * messaging specification for use with the Panama framework.
 * <BR>
 *
 */
public abstract class MM7Message extends Message {

	//
	// MM7 headers not inherited from framework Message
	//
	public static final String K_SERVICE_CODE = "ServiceCode";
	public static final String K_LINKED_ID = "LinkedId";
	/**
	 * MM7 header names carry no "X-Mms-" prefix, unlike their MM1 counterparts.
	 */
	public static final String K_MESSAGE_CLASS = "MessageClass";
	public static final String K_EARLIEST_DELIVERY_TIME = "EarliestDeliveryTime";
	public static final String K_DELIVERY_REPORT = "DeliveryReport";
	public static final String K_READ_REPLY = "ReadReply";
	public static final String K_REPLY_CHARGING = "ReplyCharging";
	public static final String K_REPLY_DEADLINE = "ReplyDeadline";
	public static final String K_REPLY_CHARGING_SIZE = "ReplyChargingSize";
	public static final String K_ADAPTIONS = "Adaptions";
	public static final String K_CHARGED_PARTY = "ChargedParty";
	public static final String K_DISTRIBUTION_INDICTOR = "DistributionIndicator";
	public static final String K_REPLY_CHARGING_ID = "ReplyChargingId";
	
	//
	// MM7 mime header values
	//
	public static final int V_MESSAGE_CLASS_PERSONAL          = 0;
	public static final int V_MESSAGE_CLASS_ADVERTISEMENT     = 1;
	public static final int V_MESSAGE_CLASS_INFORMATIONAL     = 2;
	public static final int V_MESSAGE_CLASS_AUTO              = 3;
	/**
	 * These are positions in V_CHARGED_PARTIES, in the same order.
	 */
	public static final int V_CHARGED_PARTY_SENDER    = 0;
	public static final int V_CHARGED_PARTY_RECIPIENT = 1;
	public static final int V_CHARGED_PARTY_BOTH      = 2;
	public static final int V_CHARGED_PARTY_NEITHER   = 3;
	
	/** The default date format used by MM7 messaging */
	public static final SimpleDateFormat DATE_FORMAT
	= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	static {
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	/**
	 * Order must match V_CHARGED_PARTY_*. For example, BOTH (2) gives "Both".
	 */
	protected static final String[] V_CHARGED_PARTIES     = { "Sender", "Recipient", "Both", "Neither" };
	/**
	 * Order must match V_MESSAGE_CLASS_*. MM1Message exposes this same array as
	 * V_MESSAGE_CLASSES_S.
	 */
	protected static final String[] V_MESSAGE_CLASSES     = { "Personal", "Advertisement", "Informational", "Auto" };

	/**
	 * Set the linked id for this message.
	 * 
	 * @param lid The linked id
	 */
	public void setLinkedId(String lid) {
		setHeader(K_LINKED_ID, lid);
	}

}
