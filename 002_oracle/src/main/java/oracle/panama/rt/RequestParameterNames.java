/*
 * Holds the parameter names used in requests; interface fields are implicitly public static final,
 * so other classes read them directly. CharacterTranscoder.getCharacterEncoding uses
 * CHARACTER_ENCODING to pull the encoding out of a raw parameter string.
 */
package oracle.panama.rt;

/**
 * This interface defines the strings used as parameter identifiers in requests
 * going to the Panama engine.
 *
 */
public interface RequestParameterNames {
    final static String USER_NAME = "PAuserid";
    final static String BRAND_NAME = "PAbrandname";
    final static String EFFECTIVE_USER_NAME = "PAeffuserid";
    final static String PASSWORD = "PApassword";
    final static String SERVICE_OID = "PAoid";
    final static String SESSION_HOME = "PAhome";
    final static String GO_SESSION_HOME = "PAgoHome";
    final static String SERVICE_PATH = "PAservicepath";
    final static String VIRTUAL_URL = "PAompurl";
    final static String CALLBACK_URL = "PAcburl";
    final static String FULL_CALLBACK_URL = "PAfcburl";
    final static String CALLBACK_LABEL = "PAcblabel";
    final static String MODULE_STACK_SIZE = "PAmss";
    final static String SHORT_NAME = "PAsn";
    final static String SECTION = "PAsection";
    final static String SESSION_ID = "PAsid";
    final static String REQUEST_LANDMARK = "PArlmk";
    final static String SESSION_LANDMARK = "PAslmk";
    final static String REQUEST_USER_PROFILE = "PArprof";
    final static String SESSION_USER_PROFILE = "PAsprof";
    final static String LOGIN = "PAlogin";
    final static String LOGOFF = "PAlogoff";
    final static String DEBUG = "PAdebug";
    final static String SERVICE_DESIGNER = "PAt";
    final static String MS_XFORMER = "PAx";
    final static String CONNXN_ID = "PAconnxn";
    final static String DEVICE_ID = "PAdevice";
    final static String GET_PAGE = "PAgetPage";
    final static String LOCALE_PREFERENCE = "PAlocale";
    final static String REDIRECT = "PAredirect";
    final static String REFERER = "PAreferer";
    /**
     * getCharacterEncoding locates this name with indexOf, skips its length plus one for the '=',
     * and takes the text up to the next '&' or the end. It then URL-unescapes that text, so
     * "PAencoding=UTF-8&x=1" yields "UTF-8".
     */
    final static String CHARACTER_ENCODING = "PAencoding";
    final static String XFORMS_DOC_ID = "PAxfdoc";      // The current XForms document being processed
    final static String XFORMS_RESERVED_PREFIX = "XF";  // Reserved prefix for XForms event parameters
    final static String XFORMS_EVENT_ID_PREFIX = "XFe"; // Prefix followed by event id
    
    final static String PATFOCUS = "PATfocus"; 
    final static String PATSELECTOR = "PATselector";
}
