package oracle.panama.messaging.common.mms;

/**
 * This class represents an MM1 Read Report message.
 *
 */
public class MM1ReadReport extends MM1Message {

	/** The MIME type of MMS Read Reports */
	public static final String MIME = "application/oracle.mms-readreport";
	
	/**
	 * Create an empty Read Report.
	 */
	public MM1ReadReport() {
		// Selects index 3, which carries both read report type names in one value.
		setMessageType(MM1Message.V_MM1_READ_REPORT);
		setContentType(MIME);
	}
}
