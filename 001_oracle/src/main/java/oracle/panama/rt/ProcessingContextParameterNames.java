package oracle.panama.rt;

/**
 * Constants for processing context: ServiceRequest, Result names.
 *
 */
public interface ProcessingContextParameterNames {
    /** ServiceRequest element name. Holds the service request made by the requestor which could be the
     * next request to be made after user's interaction. */
    public static final String SERVICE_REQUEST = "ServiceRequest";
    /** Result element name. Holds the service result to be sent to the browser. */
    public static final String RESULT = "Result";
    /** ServiceRequest device. */
    public static final String DEVICE = "_LOGICAL_DEVICE";
    /** ServiceRequest requestname. */
    public final static String REQUEST_NAME = "_REQUEST_NAME";
    /** ServiceRequest absolute request URL. */
    public final static String ABS_REQUEST_NAME = "_ABS_REQUEST_NAME";

    /** ServiceRequest http request URL. */
    public final static String HTTP_REQUEST_NAME = "_HTTP_REQUEST_NAME";

    /** ServiceRequest https request URL. */
    public final static String HTTPS_REQUEST_NAME = "_HTTPS_REQUEST_NAME";

    /**
     * ServiceRequest baseurl.
     */
    public final static String BASE_URL = "_BASE_URL";

    /**
     * ServiceRequest refererurl.
     */
    public final static String REFERER_URL = "_REFERER_URL";

    /** ServiceRequest session ID. */
    public final static String SESSION = "_SESSION";

    /**
     * Service name parameter.
     */
    public static final String INP_FIRST_SERVICE_NAME = "_SERVICE_NAME";

    /**
     * The suffix for the encoded names of the parameters.
     */
    public static final String ENC_SUFFIX = "_ENC";

    /**
     * Specifies if an amp should be explicitely generated at encoding URLs.
     */
    public static final String AMP_EXPLICIT = "AMP_EXPLICIT";

    /** Encoded service name parameter. */
    public static final String INP_FIRST_SERVICE_NAME_ENC =
            INP_FIRST_SERVICE_NAME + ENC_SUFFIX;
    /** Service URL parameter. */
    public static final String INP_FIRST_SERVICE_URL =
            "_SERVICE_URL";
    /** Encoded service URL parameter. */
    public static final String INP_FIRST_SERVICE_URL_ENC =
            INP_FIRST_SERVICE_URL + ENC_SUFFIX;
    /** Marks a service request coming from an adapter. */
    public static final String SR_FROM_ADAPTER = "SR_FROM_ADAPTER";
    /** Marks a service request coming from a service. */
    public static final String SR_FROM_SERVICE = "_SR_FROM_SERVICE";

    // From http request headers

    /** Request's header User-Agent. */
    public final static String USER_AGENT = "User-Agent";

    /** Request's header Accept-Language. */
    public final static String ACCEPT_LANG =
            "Accept-Language";

    /** The first language of the Accept-Language header - the preferred language of the user. */
    public final static String FIRST_ACCEPT_LANG =
            "_FirstAcceptLanguage";

    /** User name. */
    public final static String USER = "_User";

    /** User language. */
    public final static String USER_LANGUAGE = "_UserLanguage";

    /** X-coordinate of the device's location. */
    public final static String LONGITUDE = "_Longitude";

    /** Y-coordinate of the device's location. */
    public final static String LATITUDE = "_Latitude";

    /** Country of the device's location. */
    public final static String COUNTRY = "_Country";

    /** State of the device's location. */
    public final static String STATE = "_State";

    /** Postal code where the device is located. */
    public final static String POSTALCODE = "_Postalcode";

    /** Screen columns. Max number of columns of the device's screen.*/
    public final static String SCREEN_COLS = "_ScreenColumns";

    /** Screen rows. Max number of rows of the device's screen.*/
    public final static String SCREEN_ROWS = "_ScreenRows";

    /** Screen width. Max number of pixels' width of the device's screen.*/
    public final static String SCREEN_WIDTH = "_ScreenWidth";

    /** Screen height. Max number of pixels' height of the device's screen.*/
    public final static String SCREEN_HEIGHT = "_ScreenHeigth";

    /** Device Category. */
    public final static String DEVICE_CATEGORY = "_DeviceCategory";

    /** Number of soft Keys. */
    public final static String SOFT_KEYS = "_SoftKeys";

    /** Device image preferences. */
    public final static String IMAGE_PREFERENCES = "_ImagePreferences";

    /** Device limitation - Max document size in bytes.*/
    public final static String MAX_DOC_SIZE = "_MaxDocSize";

}
