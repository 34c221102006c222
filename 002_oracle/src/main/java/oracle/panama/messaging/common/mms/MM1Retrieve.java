package oracle.panama.messaging.common.mms;

import java.util.Date;

/**
 * This class represents an MM1 Retrieve message.
 *
 */
public class MM1Retrieve extends MM1Message {

	/**
	 * Create an empty Retrieve message.
	 */
	public MM1Retrieve() {
		// Unlike the other MM1 subclasses, this constructor sets no content type.
		setMessageType(MM1Message.V_MM1_RETRIEVE_CONF);
	}
	
	/**
	 * Set the class of the message to be retrieved.
	 * 
	 * @param cls The message class
	 */
	public void setMessageClass(int cls) {
		// Writes the class name, such as "Personal", rather than the numeric code. cls must be 0
		// to 3, otherwise an array index exception is thrown.
		setHeader(K_MESSAGE_CLASS, V_MESSAGE_CLASSES_S[cls]);
	}

	/**
	 * Set the earliest delivery time of the retrieved message.
	 */
	public void setDeliveryTime( Date edt ) {
		// Uses the date format shared with MM7Message, with a literal T and Z in the text.
		String ts = MM1Message.DATE_FORMAT.format(edt);
		setHeader(K_DELIVERY_TIME, ts);
	}
	
	/**
	 * Set the sender visibility allowed for Read Reports.
	 * 
	 * @param sv <code>true</code> for Show, <code>false</code> for Hide
	 */
	public void setSenderVisibility( boolean sv ) {
		// The mapping is inverted relative to the array order: true picks index 1 ("Show") and
		// false picks index 0 ("Hide").
		String svs = sv ? MM1Message.V_SENDER_VISIBILITY[1]: MM1Message.V_SENDER_VISIBILITY[0];
		setHeader(K_SENDER_VISIBILITY, svs);
	}
	
	/**
	 * Set whether a delivery report is required for the message.
	 * 
	 * @param dr <code>true</code> for required, <code>false</code> to not
	 */
	public void setDeliveryReport( boolean dr ) {
		// The header value is the word "True" or "False", not the "Yes"/"No" pair used for read
		// reports.
		String drs = dr ? "True": "False";
		setHeader(K_DELIVERY_REPORT, drs);
	}
	
	/**
	 * Set whether a read reply is required for the message.
	 * 
	 * @param rr <code>true</code> for required, <code>false</code> to not
	 */
	public void setReadReply( boolean rr ) {
		String rrs = rr ? "True": "False";
		setHeader(K_READ_REPLY, rrs);
	}
	
	/**
	 * Set whether or not the original sender of the message
	 * is to be charged for replies.
	 * 
	 * @param rc <code>true</code> for recipient, <code>false</code> for sender
	 */
	public void setReplyCharging( boolean rc ) {
		String rcs = rc ? "True": "False";
		setHeader(K_REPLY_CHARGING, rcs);
	}
	
	/**
	 * Set the deadline of reply charging for the message.
	 */
	public void setReplyChargingDeadline( Date rd ) {
		String rds = MM1Message.DATE_FORMAT.format(rd);
		setHeader(K_REPLY_CHARGING_DEADLINE, rds);
	}
	
	/**
	 * Set the deadline of reply charging for the message.
	 * 
	 * @param rd The deadline
	 */
	public void setReplyChargingDeadline( long rd ) {
		// The number is written as plain decimal text with no unit conversion. For example, 3600
		// becomes "3600".
		setHeader(K_REPLY_CHARGING_DEADLINE, Long.toString(rd));
	}
	
	/**
	 * Set the deadline of reply charging for the message.
	 */
	public void setReplyChargingDeadline(String rd) {
		// The string is stored verbatim, without a format check.
		setHeader(K_REPLY_CHARGING_DEADLINE, rd);
	}

	/**
	 * Set the size of reply of reply-charged messages.
	 */
	public void setReplyChargingSize(long rcs) {
		setHeader(K_REPLY_CHARGING_SIZE, Long.toString(rcs));
	}

	/**
	 * Set the reply charging id for this message.
	 */
	public void setReplyChargingId(String rci) {
		setHeader(K_REPLY_CHARGING_ID, rci);
	}

	/**
	 * Set the previously sent by header, if any.
	 * 
	 * @param psb Previouly sent by
	 */
	public void setPreviouslySentBy( String psb ) {
		setHeader(K_PREVIOUSLY_SENT_BY, psb);
	}
	
	/**
	 * Set the previously sent date header, if any.
	 * 
	 * @param psd Previously sent at
	 */
	public void setPreviouslySentDate( Date psd ) {
		// Formatted with the same shared pattern as the delivery time.
		String psds = MM1Message.DATE_FORMAT.format(psd);
		setHeader(K_PREVIOUSLY_SENT_DATE, psds);
	}
	
	/**
	 * Set the previously sent date header, if any.
	 * 
	 * @param psd no date format;  Previously sent at
	 */
	public void setPreviouslySentDate( String psd ) {
		setHeader(K_PREVIOUSLY_SENT_DATE, psd);
	}
	
	/**
	 * Sets the MMS retrieval status header.
	 * 
	 * @param rs Retrieval status code
	 */
	public void setRetrieveStatus(String rs) {
		setHeader(K_RETRIEVE_STATUS, rs);
	}
	
	/**
	 * Sets the MMS retrieval status text, if any.
	 * 
	 * @param rt Status text
	 */
	public void setRetrieveText(String rt) {
		setHeader(K_RETRIEVE_TEXT, rt);
	}

}
