package oracle.panama.messaging.common.mms;

import java.util.Date;

/**
 * This class represents an MM7 SubmitRequest message.
 * 
 * It extends {@link MM7Message}
 * <BR>
 */
public class MM7Submit extends MM7Message {
	/**
	 * Set the service code for this message.
	 * 
	 * @param sc The service code
	 */
	public void setServiceCode(String sc) {
		setHeader(K_SERVICE_CODE, sc);
	}
	
	/**
	 * Set the class of the associated message.
	 * 
	 * @param cls The message class
	 */
	public void setMessageClass(int cls) {
		// cls must be 0 to 3, otherwise an array index exception is thrown.
		setHeader(K_MESSAGE_CLASS, MM7Message.V_MESSAGE_CLASSES[cls]);
	}

	/**
	 * Set the earliest delivery time.
	 */
	public void setEarliestDeliveryTime(Date edt) {
		// The pattern has no zone field. The trailing Z is literal text.
		String ts = MM7Message.DATE_FORMAT.format(edt);
		setHeader(K_EARLIEST_DELIVERY_TIME, ts);
	}
	
	/**
	 * Set the earliest delivery time.
	 */
	public void setEarliestDeliveryTime(String edt) {
		setHeader(K_EARLIEST_DELIVERY_TIME, edt);
	}
	
	/**
	 * Set whether a delivery report is required.
	 */
	public void setDeliveryReport( boolean dr ) {
		String drs = dr ? "True": "False";
		setHeader(K_DELIVERY_REPORT, drs);
	}
	
	/**
	 * Set whether a read reply is required.
	 */
	public void setReadReply( boolean rr ) {
		String rrs = rr ? "True": "False";
		setHeader(K_READ_REPLY, rrs);
	}
	
	/**
	 * Set whether or not the original sender of the message
	 * is to be charged for replies.
	 */
	public void setReplyCharging( boolean rc ) {
		String rcs = rc ? "True": "False";
		setHeader(K_REPLY_CHARGING, rcs);
	}
	
	/**
	 * Set the deadline of reply charging.
	 */
	public void setReplyDeadline( Date rd ) {
		String rds = MM7Message.DATE_FORMAT.format(rd);
		setHeader(K_REPLY_DEADLINE, rds);
	}
	
	/**
	 * Set the deadline of reply charging.
	 */
	public void setReplyDeadline( long rd ) {
		// Written as decimal text, the same way as the MM1 retrieve variant.
		setHeader(K_REPLY_DEADLINE, Long.toString(rd));
	}
	
	/**
	 * Set the deadline of reply charging.
	 */
	public void setReplyDeadline(String rd) {
		setHeader(K_REPLY_DEADLINE, rd);
	}

	/**
	 * Set the size of the reply of a reply-charged message.
	 */
	public void setReplyChargingSize(long rcs) {
		setHeader(K_REPLY_CHARGING_SIZE, Long.toString(rcs));
	}

	/**
	 * Set whether the VASP allows adaptions.
	 */
	public void setAdaptions(boolean a) {
		String as = a ? "True": "False";
		setHeader(K_ADAPTIONS, as);
	}

	/**
	 * Set the default party to be charged for this message.
	 */
	public void setChargedParty(int cp) {
		// cp must be 0 to 3, matching the V_CHARGED_PARTY_* constants.
		setHeader(K_CHARGED_PARTY, MM7Message.V_CHARGED_PARTIES[cp]);
	}

	/**
	 * Set to enable distribution indicator.
	 */
	public void setDistributionIndicator(boolean di) {
		// The header written is "DistributionIndicator", whatever the constant's name suggests.
		String dis = di ? "True": "False";
		setHeader(K_DISTRIBUTION_INDICTOR, dis);
	}
}
