/*
 * Collects MIME content-type strings used to label messages, grouped as message wrappers, WAP
 * payloads and PIM data.
 */
package oracle.panama.messaging.common;

/**
 * Holds standard message content types.
 */
public class ContentTypes
	{
	// Oracle Message wrapper
	public static final String URL                   = "application/oracle.url";
	public static final String MOBILE_XML            = "application/oracle.mobile-xml";
	public static final String MOBILE_XML_URL        = "application/oracle.mobile-xml.url";
	public static final String MOBILE_XML_URL_REMOTE = "application/oracle.mobile-xml.url-remote";

	// WAP
	public static final String WAP_SETTINGS          = "application/x-wap-prov.browser-settings";
	public static final String RING_TONE             = "application/ota_ringtone";
	public static final String GRAPHICS              = "application/ota_graphics";
	public static final String WAP_PUSH              = "application/wap_push";
	/**
	 * ENCODED_SMS holds the same string as EncodedSMS.MIME, so either constant names that payload
	 * type.
	 */
	public static final String ENCODED_SMS           = "application/encoded-ems";
	public static final String EMS                   = "application/ems";
	public static final String MM1_NOTIFICATION      = "application/oracle.mms-notification";
	public static final String MM1_DELIVERY_REPORT   = "application/oracle.mms-deliveryreport";
	public static final String MM1_READ_REPORT       = "application/oracle.mms-readreport";

	// PIM
	public static final String VCARD                 = "text/x-vCard";
	/**
	 * EMAIL_SETTING holds the same string as EmailSetting.MIME.
	 */
	public static final String EMAIL_SETTING         = "text/x-emailsetting";
	/**
	 * String.equals is case-sensitive, so the mixed-case vCard and vCalendar values must be
	 * matched exactly as written.
	 */
	public static final String VCALENDAR             = "text/x-vCalendar";
	public static final String SYNC_SETTING          = "application/x-prov.syncset+wbxml";
	/**
	 * BOOKMARK holds the same string as Bookmark.MIME, so either constant identifies a bookmark
	 * payload.
	 */
	public static final String BOOKMARK              = "application/x-wap-prov.browser-bookmarks";
	}
