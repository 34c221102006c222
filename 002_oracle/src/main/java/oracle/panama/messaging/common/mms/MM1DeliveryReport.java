package oracle.panama.messaging.common.mms;

/**
 * This class represents an MM1 Delivery Report message.
 *
 */
public class MM1DeliveryReport extends MM1Message {
	
	/** The MIME type of MMS delivery reports */
	public static final String MIME = "application/oracle.mms-deliveryreport";
	
	/**
	 * Create an empty Delivery Report message.
	 */
	public MM1DeliveryReport() {
		// Selects "m-delivery-ind", the fifth entry of V_MESSAGE_TYPES.
		setMessageType(MM1Message.V_MM1_DELIVERY_REPORT);
		setContentType(MIME);
	}
	
	/**
	 * Set whether the recipient's report is allowed.
	 * 
	 * @param flag <code>true</code> to allow reports
	 */
	public void setReportAllowed( boolean flag ) {
		// true writes "Yes" and false writes "No", the two entries of V_READ_REPORT.
		setHeader( K_REPORT_ALLOWED, flag ? V_READ_REPORT[0]: V_READ_REPORT[1]);
	}
	
}
