package oracle.panama.messaging.common.mms;

/**
 * This class represents an MM1 Notification message.
 *
 */
public class MM1Notification extends MM1Message {

	/** The MIME type of MMS Notifications */
	public static final String MIME = "application/oracle.mms-notification";
	
	/**
	 * Create an empty MM1 Notification message.
	 */
	public MM1Notification() {
		// Defaults the class to "80", the code for personal, until setMessageClass overrides it.
		setMessageType( V_MM1_NOTIFICATION_IND );
		setHeader(K_MESSAGE_CLASS, MM1Message.V_MESSAGE_CLASSES_I[0]);
		setContentType(MIME);
	}
	
	/**
	 * Set the class of the associated message.
	 * 
	 * @param cls The message class
	 */
	public void setMessageClass(int cls) {
		// 0 to 3 become "80" to "83", and 80 to 83 are stored as given. Any other number leaves
		// the current header unchanged.
		if ((cls >=0) && (cls <= 3))      // set Personal (0), Advertisement (1), Informational (2) ... to correct values
			setHeader(K_MESSAGE_CLASS, MM1Message.V_MESSAGE_CLASSES_I[cls]);
		else if ((cls >= 80) && (cls <= 83))
			setHeader(K_MESSAGE_CLASS, String.valueOf(cls));
		// or else just skip it
	}
	
	/**
	 * Set the class of the associated message.
	 * 
	 * @param cls The message class
	 */
	public void setMessageClass(String cls) {
		try {
			// Numeric strings go through the int overload, so "7" is ignored and "81" is kept.
			int clsInt = Integer.parseInt(cls);
			setMessageClass(clsInt);
		} catch (Exception e) {
			// A null string reaches this point through the parse failure, and the header stays
			// unchanged.
			if (cls != null) {
				cls = cls.toLowerCase();
				// Matching ignores case and checks only the first four letters, so "Advertisement"
				// becomes "81". Any unrecognised word falls back to "80".
				if (cls.startsWith("auto"))
					setHeader(K_MESSAGE_CLASS, "83");
				else if (cls.startsWith("adve"))
					setHeader(K_MESSAGE_CLASS, "81");
				else if(cls.startsWith("info"))
					setHeader(K_MESSAGE_CLASS, "82");	
				else
					setHeader(K_MESSAGE_CLASS, "80");
			}
		}
		
	}
	
	/**
	 * Set the content location of the message to be retrieved.
	 */
	public void setContentLocation( String uri ) {
		setHeader(K_CONTENT_LOCATION, uri);
	}
}
