package oracle.panama.messaging.common.mms;

import java.text.SimpleDateFormat;

import oracle.panama.messaging.common.Message;

/**
 * This class represents a message conforming the OMA MMS MM1
 * messaging specification for use with the Panama framework.
 * <BR>
 *
 */
public abstract class MM1Message extends Message {

	//
	// MM1 headers not inherited from framework Message
	//
	public static final String K_TRANSACTION_ID = "X-Mms-Transaction-ID";
	/**
	 * These are MM1 header names. MM7Message has constants with the same names but different
	 * header strings, so the class a constant comes from decides which header is written.
	 */
	public static final String K_MESSAGE_CLASS = "X-Mms-Message-Class";
	public static final String K_DELIVERY_TIME = "X-Mms-Delivery-Time";
	public static final String K_SENDER_VISIBILITY = "X-Mms-Sender-Visibility";
	public static final String K_DELIVERY_REPORT = "X-Mms-Delivery-Report";
	public static final String K_READ_REPLY = "X-Mms-Read-Reply";
	public static final String K_READ_STATUS = "X-Mms-Read-Status";
	public static final String K_RETRIEVE_STATUS = "X-Mms-Retrieve-Status";
	public static final String K_RETRIEVE_TEXT = "X-Mms-Retrieve-Text";
	public static final String K_CONTENT_LOCATION = "X-Mms-Content-Location";
	public static final String K_REPLY_CHARGING = "X-Mms-Reply-Charging";
	public static final String K_REPLY_CHARGING_ID = "X-Mms-Reply-Charging-ID";
	public static final String K_REPORT_ALLOWED = "X-Mms-Report-Allowed";
	public static final String K_REPLY_CHARGING_DEADLINE = "X-Mms-Reply-Charging-Deadline";
	public static final String K_REPLY_CHARGING_SIZE = "X-Mms-Reply-Charging-Size";
	public static final String K_MESSAGE_ID = "Message-ID";
	public static final String K_PREVIOUSLY_SENT_BY = "X-Mms-Previously-Sent-By";
	public static final String K_PREVIOUSLY_SENT_DATE = "X-Mms-Previously-Sent-Date";

	
	//
	// MM1 mime header values
	//
	public static final int V_MESSAGE_CLASS_PERSONAL          = 0;
	/**
	 * These values are positions in V_MESSAGE_CLASSES_I and V_MESSAGE_CLASSES_S. For example,
	 * ADVERTISEMENT (1) maps to "81" or "Advertisement".
	 */
	public static final int V_MESSAGE_CLASS_ADVERTISEMENT     = 1;
	public static final int V_MESSAGE_CLASS_INFORMATIONAL     = 2;
	public static final int V_MESSAGE_CLASS_AUTO              = 3;
	
	/** The default date format used by MM1 messaging */
	public static final SimpleDateFormat DATE_FORMAT
	= MM7Message.DATE_FORMAT;
	
	//
	// MM1 message types and mime header values
	//
	protected static final int V_MM1_REQUEST_REQ        = 0;  // send request
	/**
	 * Each message type constant is a position in V_MESSAGE_TYPES, so reordering either side
	 * changes the type that gets written.
	 */
	protected static final int V_MM1_RETRIEVE_CONF      = 1;  // retrieve confirm
	protected static final int V_MM1_NOTIFICATION_IND   = 2;
	protected static final int V_MM1_READ_REPORT        = 3;
	protected static final int V_MM1_DELIVERY_REPORT    = 4;
	
	/** The MM1 message type mime header. */
	public static final String K_MESSAGE_TYPE    = "X-Mms-Message-Type";
	/** The MM1 version mime header. */
	public static final String K_MMS_VERSION     = "X-Mms-MMS-Version";
	/** The MM1 subject mime header. */
	public static final String K_SUBJECT         = "Subject";
	/** The MM1 from mime header. */
	public static final String K_FROM            = "From";
	/** The MM1 to mime header. */
	public static final String K_TO              = "To";
	/** The MM1 cc mime header. */
	public static final String K_CC              = "Cc";
	/** The MM1 bcc mime header. */
	public static final String K_BCC             = "Bcc";
	/** The MM1 expiry mime header. */
	public static final String K_EXPIRY          = "X-Mms-Expiry";
	/** The MM1 priority mime header. */
	public static final String K_PRIORITY        = "X-Mms-Priority";
	/** The MM1 date mime header. */
	public static final String K_DATE            = "Date";

	/**  Message class types */
	public static final String[]   V_MESSAGE_CLASSES_S = MM7Message.V_MESSAGE_CLASSES;
	/**  Integer equivalent of {@link #V_MESSAGE_CLASSES_S} */
	public static final String[]   V_MESSAGE_CLASSES_I = { "80", "81", "82", "83" };

	//
	// MM1 mime header values
	//
	public static final String[]   V_MESSAGE_TYPES       = { "m-send-req", "m-retrieve-conf",
		"m-notification-ind",
		"m-read-rec-ind/m-read-orig-ind", "m-delivery-ind" };
	/**  Address mode types */
	public static final String[]   V_MODES               = { "To", "Cc", "Bcc" };
	/**  Message priority types */
	public static final String[]   V_PRIORITIES          = { "High", "High", "Normal", "Low", "Low" };
	/**  Message priority types (ordered) */
	public static final String[]   V_PRIORITIES_O        = { "Low", "Normal", "High" };
	/**
	 * Index 0 means yes and index 1 means no, the same order as V_READ_REPORT.
	 */
	public static final String[]   V_READ_REPLY          = { "Yes", "No" };
	/**  Read report values */
	public static final String[]   V_READ_REPORT         = { "Yes", "No" };
	/**  Read report sender visibility */
	public static final String[]   V_SENDER_VISIBILITY   = { "Hide", "Show" };
	/**  Reply charging types */
	public static final String[]   V_REPLY_CHARGING      = { "Requested", "Requested text only", "Accepted",  "Accepted text only" };
	/**  Read status types */
	public static final String[]   V_READ_STATUS         = { "Read", "Deleted without being read" };

	
	/**
	 * Set the transaction id for this message, if any.
	 * 
	 * @param id The transaction id
	 */
	public void setTransactionId( String id ) {
		setHeader(K_TRANSACTION_ID, id);
	}

	/**
	 * Set the message type header.
	 */
	protected void setMessageType(int mt) {
		// mt must be 0 to 4. Any other value throws ArrayIndexOutOfBoundsException before a header
		// is set.
		setHeader(K_MESSAGE_TYPE, V_MESSAGE_TYPES[mt]);
	}
}
