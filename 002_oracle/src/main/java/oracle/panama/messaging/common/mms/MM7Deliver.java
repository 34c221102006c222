package oracle.panama.messaging.common.mms;

/**
 * This class represents an MM7 DeliverRequest message.
 * 
 * It extends {@link MM7Message}
 * <BR>
 */
public class MM7Deliver extends MM7Message {
	
	/**
	 * Set the reply charging id for this message.
	 */
	public void setReplyChargingId(String rci) {
		// Writes the MM7 header "ReplyChargingId", not the MM1 "X-Mms-Reply-Charging-ID".
		setHeader(K_REPLY_CHARGING_ID, rci);
	}

}
