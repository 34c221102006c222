/*
 * Holds the shared names for servlet context keys, request parameters and result tags. The names
 * treated as system parameters are listed in one array and copied into a lookup table when the
 * class loads. The class only holds constants, so nothing creates an instance of it.
 */
package oracle.wireless.sdk;

import java.util.HashMap;

public class SdkConstants {

  //context parameter
  public static final String
    SESSION_KEY = "oracle.wireless.sdk.session.key",
    DEVICE_KEY = "oracle.wireless.sdk.device.key",
    BASE_URL = "oracle.wireless.sdk.base.url",
    USER_COOKIES_KEY = "oracle.wireless.sdk.usercookies.key";

  /**
   * Names of elements or entries that make up a service request and its result.
   */
  public static final String
    SERVICE_REQUEST = "ServiceRequest",
    RESULT = "Result",
    ARGUMENTS = "Arguments",
    INPUTS = "Inputs";

  //URL caching
  public static final String
    SESSION_ID_KEY = "PAsid",
    URL_CACHE_KEY = "PAckey",
    URL_CACHE_DELIMITER = "!";
  
  //embedded URL
  public static final String 
    EMBEDDED_URL = "PAep",
    EMBEDDED_URL_V101 = "param",
    SERVLET_NAME = "PAservlet";
  
  //form handling
  public static final String
    PAMSELECT = "PAMSelect", 
    PAACTION = "PAaction",
    PAACTION_SUFFIX = "_" + PAACTION,
    PAMETHOD_SUFFIX = "_PAmethod",
    FORM_METHOD = "FORM_METHOD",
    URL = "URL",
    PAREFERER = "PAreferer";
  
  public static final String
    XFORMS_DOC_ID = "PAxfdoc";
  
  /**
   * The private constructor means no code can create an instance.
   */
  private SdkConstants() {
  }
  
  //system parameter names
  public static final String
  SYSTEM_PARAM_NAMES[] = {
      SESSION_ID_KEY,     // "PAsid", 
      URL_CACHE_KEY,      // "PAckey"   
      EMBEDDED_URL,       // "PAep"
      EMBEDDED_URL_V101,  // "param"
      SERVLET_NAME,       // "PAservlet" 
      PAMSELECT,          // "PAMSelect"
      PAACTION,           // "PAaction" 
      PAACTION_SUFFIX,    // "_PAaction"
      PAMETHOD_SUFFIX,    // "_PAmethod"
      FORM_METHOD,        // "FORM_METHOD" 
      URL,                // "URL"
      PAREFERER,          // "PAreferer"
      XFORMS_DOC_ID,
      "PAencoding"
  };

  /**
   * Lookup form of SYSTEM_PARAM_NAMES: only the keys matter, and each key maps to an empty string.
   */
  public static final HashMap SYSTEM_PARAM_NAMES_TABLE = new HashMap();
  static {
    // This runs after SYSTEM_PARAM_NAMES is set, because that array is declared earlier in the
    // class. A repeated name would leave one entry, so the table can hold fewer entries than the
    // array.
    for (int i = 0, limit = SYSTEM_PARAM_NAMES.length; i < limit; i++) {
      SYSTEM_PARAM_NAMES_TABLE.put(SYSTEM_PARAM_NAMES[i], "");
    }
  }
  
  //HTML related constants
  public static final String
  TAG_HTML = "html";
  
  //SimpleResult
  public static final String
  TAG_SIMPLE_RESULT = "SimpleResult";
}
