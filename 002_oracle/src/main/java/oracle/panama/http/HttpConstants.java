package oracle.panama.http;

import java.util.Hashtable;

/**
 * Header names and values shared by the HTTP client and the filter. Header names are lower
 * case, as the client keys its response headers.
 */
public class HttpConstants {

    public static final String HEADER_COOKIE = "cookie";
    public static final String HEADER_SET_COOKIE = "set-cookie";
    public static final String HEADER_CONTENT_TYPE = "content-type";
    public static final String HEADER_CONTENT_LENGTH = "content-length";
    public static final String HEADER_ACCEPT = "accept";
    public static final String HEADER_ACCEPT_CHARSET = "accept-charset";
    public static final String HEADER_CONNECTION = "connection";
    public static final String HEADER_USER_AGENT = "user-agent";
    public static final String HEADER_REFERER = "referer";

    /** The client's own Accept and User-Agent, kept when the filter replaces them. */
    public static final String HEADER_ORIG_ACCEPT = "x-orig-accept";
    public static final String HEADER_ORIG_USER_AGENT = "x-orig-user-agent";

    /** The character encoding the back end is asked to answer in. */
    public static final String HEADER_MCS_CHARACTER_ENCODING = "x-mcs-character-encoding";

    /** Screen size of the device, "height,width". */
    public static final String HEADER_SCREEN_PIXELS = "x-up-devcap-screenpixels";

    /** "true" when the body holds a single-sign-on redirect form to submit. */
    public static final String HEADER_SSO_REDIRECT = "x-sso-redirect";
    public static final String HEADER_SSO_LOGIN = "x-sso-login";
    public static final String SSO_LOGIN_SUCCEEDED = "succeeded";
    public static final String HEADER_SSO_LOGOUT = "x-sso-logout";
    public static final String SSO_LOGOUT_SUCCEEDED = "succeeded";

    /** Java charset name of ISO-8859-1. */
    public static final String ISO8859_1 = "ISO8859_1";

    public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

    /** Content types, lower case, whose body is read as text. */
    public static final String[] TEXT_CONTENT_TYPE_PREFIXES = {
        "text/", "application/xml", "application/xhtml+xml", "application/vnd.wap.xhtml+xml",
        "application/vnd.oracle.xhtml+xforms", "application/vnd.oracle.xad"
    };

    /** Headers that apply to a single connection only. */
    public static final String[] HOP_BY_HOP_HEADERS = {
        "Connection", "Keep-Alive", "Proxy-Authenticate", "Proxy-Authorization",
        "TE", "Trailers", "Transfer-Encoding", "Upgrade"
    };

    /**
     * Request headers, lower case, not copied to the back end: the hop-by-hop ones and those
     * the client sets itself (host, body length and type, cookies, content codings it can't read).
     */
    public static final Hashtable EXCLUDED_HEADERS_TABLE = new Hashtable();

    static {
        for (int i = 0; i < HOP_BY_HOP_HEADERS.length; i++) {
            String name = HOP_BY_HOP_HEADERS[i].toLowerCase();
            EXCLUDED_HEADERS_TABLE.put(name, name);
        }
        String[] own = { "host", HEADER_CONTENT_LENGTH, HEADER_CONTENT_TYPE, HEADER_COOKIE,
                         "accept-encoding" };
        for (int i = 0; i < own.length; i++) {
            EXCLUDED_HEADERS_TABLE.put(own[i], own[i]);
        }
    }

    /** User agent of the virtual browser; callers append "; <capabilities>)". */
    public static final String PTG_9040_USER_AGENT_PREFIX = "PTG/9.0.4 (SDK";

    /** The content type the back end is asked for first. */
    public static final String ACCEPT_MOBILE_XML = "text/vnd.oracle.mobilexml";
}
