/*
 * Builds the links that move a plugin page flow from page to page, carrying a fixed set of context
 * parameters (main page, final page, plugin OID and user ids) through each URL. Getters read those
 * parameters from the current HttpServletRequest and turn null into an empty string.
 * cacheURLParams appends the non-empty ones to a target URL, choosing '?' or '&' by whether the
 * URL already has a query. The generate methods combine the two: display links nest a display URL,
 * which carries its own copy of the context, as one escaped parameter of the main page URL. Submit
 * and cancel links also forward the request's own form fields, and every result depends only on
 * the arguments and the request.
 */
package oracle.panama.webtool.customization;

import java.util.Enumeration;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public class PageFlowManager {
  private static String backURL = null;
  private static String finalURL = null;
  /**
   * Request parameter names; the methods below spell the same names as literals, so a rename must
   * change both places.
   */
  private static final String PARAM_FINALPAGE_URL = "finalPageURL";
  private static final String PARAM_MAINPAGE_URL = "mainPageURL";
  private static final String PARAM_DISPLAY_URL = "displayURL";
  private static final String PARAM_NEXTACTION_URL = "nextActionURL";
  private static final String PARAM_BACKACTION_URL = "backActionURL";
  private static final String PARAM_EVENT_NAME = "event";

  public static final String PARAM_SUBMIT_URL = "submitURL";
  public static final String PARAM_CANCEL_URL = "cancelURL";
  public static final String PARAM_OID = "pluginOid";

  public static final String PARAM_UID = "UID";
  public static final String PARAM_GUID = "GUID";

  public static final String PARAM_EXTERNAL_USER_ID = "EXTERNAL-USER-ID";
  public static final String PARAM_OSSO_USER_DN = "OSSO-USER-DN";

  /**
   * Maps null to the empty string, so callers can test for absence with one equals check and can
   * concatenate without producing the text null.
   */
  public static String deNull(String s) {
    if (s == null)
      return "";
    return s;
  }

  /**
   * True when s is null, empty, or has no '?', meaning the next parameter must open the query with
   * '?'; for example "a.jsp" gives true and "a.jsp?x=1" gives false.
   */
  private static boolean checkIsFirst(String s) {
    int i = -1;
    if ((s != null) && (!"".equals(s))) {
      i = s.indexOf('?');
    }
    return i == -1;
  }

  /**
   * Appends each context value that is non-null and non-empty as name=value, in a fixed order:
   * mainPageURL, finalPageURL, pluginOid, UID, GUID, EXTERNAL-USER-ID, OSSO-USER-DN. Values go
   * through CharacterTranscoder.escapeValue when toEncode is set, but names are written as they
   * are. Example: s "a.jsp", mainPageURL "m", OID "7" and the rest empty give "a.jsp?mainPageURL="
   * + escaped m + "&pluginOid=" + escaped 7. Callers pass s through deNull first.
   */
  private static String cacheURLParams(String s, String mainPageURL, String finalPageURL, String OID, String UID, String GUID, String ExternalUserId, String OssoUserDn, boolean toEncode)
  {
    // Computed once from the incoming URL and cleared after the first appended pair, so every
    // later pair joins with '&'.
    boolean isFirst = checkIsFirst(s);
    if ((mainPageURL != null) && (!"".equals(mainPageURL))) {
      s = s + (isFirst ? "?" : "&");
      s = s + "mainPageURL";
      s = s + "=";
      s = s + (toEncode ? CharacterTranscoder.escapeValue(mainPageURL) : mainPageURL);
      isFirst = false;
    }
    if ((finalPageURL != null) && (!"".equals(finalPageURL))) {
      s = s + (isFirst ? "?" : "&");
      s = s + "finalPageURL";
      s = s + "=";
      s = s + (toEncode ? CharacterTranscoder.escapeValue(finalPageURL) : finalPageURL);
      isFirst = false;
    }
    if ((OID != null) && (!"".equals(OID))) {
      s = s + (isFirst ? "?" : "&");
      s = s + "pluginOid";
      s = s + "=";
      s = s + (toEncode ? CharacterTranscoder.escapeValue(OID) : OID);
      isFirst = false;
    }
    if ((UID != null) && (!"".equals(UID))) {
      s = s + (isFirst ? "?" : "&");
      s = s + "UID";
      s = s + "=";
      s = s + (toEncode ? CharacterTranscoder.escapeValue(UID) : UID);
      isFirst = false;
    }
    if ((GUID != null) && (!"".equals(GUID))) {
      s = s + (isFirst ? "?" : "&");
      s = s + "GUID";
      s = s + "=";
      s = s + (toEncode ? CharacterTranscoder.escapeValue(GUID) : GUID);
      isFirst = false;
    }
    if ((ExternalUserId != null) && (!"".equals(ExternalUserId))) {
      s = s + (isFirst ? "?" : "&");
      s = s + "EXTERNAL-USER-ID";
      s = s + "=";
      s = s + (toEncode ? CharacterTranscoder.escapeValue(ExternalUserId) : ExternalUserId);
      isFirst = false;
    }
    if ((OssoUserDn != null) && (!"".equals(OssoUserDn))) {
      s = s + (isFirst ? "?" : "&");
      s = s + "OSSO-USER-DN";
      s = s + "=";
      s = s + (toEncode ? CharacterTranscoder.escapeValue(OssoUserDn) : OssoUserDn);
      isFirst = false;
    }
    return s;
  }

  /**
   * Each getter returns the first value of its parameter, or "" when the request lacks it, so the
   * generators never receive null from these.
   */
  private static String getMainPageURL(HttpServletRequest request) {
    return deNull(request.getParameter("mainPageURL"));
  }

  private static String getSubmitURL(HttpServletRequest request) {
    return deNull(request.getParameter("submitURL"));
  }

  private static String getCancelURL(HttpServletRequest request) {
    return deNull(request.getParameter("cancelURL"));
  }

  private static String getNextActionURL(HttpServletRequest request) {
    return deNull(request.getParameter("nextActionURL"));
  }

  private static String getBackActionURL(HttpServletRequest request) {
    return deNull(request.getParameter("backActionURL"));
  }

  public static String getOID(HttpServletRequest request) {
    return deNull(request.getParameter("pluginOid"));
  }

  public static String getUID(HttpServletRequest request) {
    return deNull(request.getParameter("UID"));
  }

  public static String getGUID(HttpServletRequest request) {
    return deNull(request.getParameter("GUID"));
  }

  public static String getExternalUserId(HttpServletRequest request) {
    return deNull(request.getParameter("EXTERNAL-USER-ID"));
  }

  public static String getOssoUserDn(HttpServletRequest request) {
    return deNull(request.getParameter("OSSO-USER-DN"));
  }

  public static String getDisplayURL(HttpServletRequest request) {
    return deNull(request.getParameter("displayURL"));
  }

  public static String getFinalPageURL(HttpServletRequest request) {
    return deNull(request.getParameter("finalPageURL"));
  }

  public static String prepareHttpURL(HttpServletRequest request)
  {
    String protocol = request.getScheme();
    String hostname = request.getServerName();
    String port = Integer.toString(request.getServerPort());
    if ((port != null) && (!"".equals(port.trim())))
      port = new StringBuffer().append(":").append(port).toString();
    else
      port = "";
    String s = new StringBuffer().append(protocol).append("://").append(hostname).append(port).toString();
    return s;
  }

  /**
   * The main page URL gets the context parameters. displayURL then gets the same context, and that
   * whole result is escaped into one displayURL value, so the display page can later recover its
   * own context. This variant passes no user identifiers.
   */
  public static String generatePluginLink(HttpServletRequest request, String mainPageURL, String finalPageURL, String displayURL, String OID)
  {
    String s = deNull(mainPageURL);
    s = cacheURLParams(s, mainPageURL, finalPageURL, OID, null, null, null, null, true);

    // Recomputed because cacheURLParams may have opened a query. With no main page URL and no
    // context, s is "" and displayURL opens the query with '?'.
    boolean isFirst = checkIsFirst(s);
    if ((displayURL != null) && (!"".equals(displayURL))) {
      String newDisplayURL = cacheURLParams(displayURL, mainPageURL, finalPageURL, OID, null, null, null, null, true);

      s = s + (isFirst ? "?" : "&");
      s = s + "displayURL";
      s = s + "=";
      s = s + CharacterTranscoder.escapeValue(newDisplayURL);
      isFirst = false;
    }
    return s;
  }

  /**
   * Same as the five-argument form, but also carries UID, GUID, EXTERNAL-USER-ID and OSSO-USER-DN
   * through both the outer URL and the nested display URL.
   */
  public static String generatePluginLink(HttpServletRequest request, String mainPageURL, String finalPageURL, String displayURL, String OID, String UID, String GUID, String ExternalUserId, String OssoUserDn)
  {
    String s = deNull(mainPageURL);
    s = cacheURLParams(s, mainPageURL, finalPageURL, OID, UID, GUID, ExternalUserId, OssoUserDn, true);

    boolean isFirst = checkIsFirst(s);
    if ((displayURL != null) && (!"".equals(displayURL))) {
      String newDisplayURL = cacheURLParams(displayURL, mainPageURL, finalPageURL, OID, UID, GUID, ExternalUserId, OssoUserDn, true);

      s = s + (isFirst ? "?" : "&");
      s = s + "displayURL";
      s = s + "=";
      s = s + CharacterTranscoder.escapeValue(newDisplayURL);
      isFirst = false;
    }
    return s;
  }

  /**
   * Adds submitURL after the context on the outer URL and again inside the nested display URL. The
   * display page therefore receives submitURL both directly and inside its own parameters.
   */
  public static String generatePluginLink(HttpServletRequest request, String mainPageURL, String finalPageURL, String displayURL, String submitURL, String OID, String UID, String GUID, String ExternalUserId, String OssoUserDn)
  {
    String s = deNull(mainPageURL);
    s = cacheURLParams(s, mainPageURL, finalPageURL, OID, UID, GUID, ExternalUserId, OssoUserDn, true);
    if ((submitURL != null) && (!"".equals(submitURL))) {
      s = s + (checkIsFirst(s) ? "?" : "&") + "submitURL" + "=" + CharacterTranscoder.escapeValue(submitURL);
    }

    // Checked after submitURL may have been added, so displayURL joins with '&' whenever any query
    // already exists.
    boolean isFirst = checkIsFirst(s);
    if ((displayURL != null) && (!"".equals(displayURL))) {
      String newDisplayURL = cacheURLParams(displayURL, mainPageURL, finalPageURL, OID, UID, GUID, ExternalUserId, OssoUserDn, true);
      if ((submitURL != null) && (!"".equals(submitURL))) {
        newDisplayURL = newDisplayURL + (checkIsFirst(newDisplayURL) ? "?" : "&") + "submitURL" + "=" + CharacterTranscoder.escapeValue(submitURL);
      }

      s = s + (isFirst ? "?" : "&");
      s = s + "displayURL";
      s = s + "=";
      s = s + CharacterTranscoder.escapeValue(newDisplayURL);
      isFirst = false;
    }
    return s;
  }

  /**
   * Unlike the display-link methods that take the context as arguments, this reads it from the
   * current request, so a page passes on the context it received. An empty nextActionURL yields
   * only the query part, starting with '?', or "" when there is no context either.
   */
  public static String generateNextActionLink(HttpServletRequest request, String nextActionURL)
  {
    String mainPageURL = getMainPageURL(request);
    String finalPageURL = getFinalPageURL(request);
    String OID = getOID(request);
    String UID = getUID(request);
    String GUID = getGUID(request);
    String ExternalUserId = getExternalUserId(request);
    String OssoUserDn = getOssoUserDn(request);
    String s = deNull(nextActionURL);
    s = cacheURLParams(s, mainPageURL, finalPageURL, OID, UID, GUID, ExternalUserId, OssoUserDn, true);
    return s;
  }

  /**
   * Returns false for the twelve reserved flow parameter names, including event and backActionURL,
   * and true for any other name. This way only the page's own form fields are forwarded.
   */
  private static boolean isCustomFormParameter(String paramName)
  {
    if (("finalPageURL".equals(paramName)) || ("mainPageURL".equals(paramName)) || ("displayURL".equals(paramName)) || ("submitURL".equals(paramName)) || ("nextActionURL".equals(paramName)) || ("backActionURL".equals(paramName)) || ("pluginOid".equals(paramName)) || ("UID".equals(paramName)) || ("GUID".equals(paramName)) || ("EXTERNAL-USER-ID".equals(paramName)) || ("OSSO-USER-DN".equals(paramName)) || ("event".equals(paramName)))
    {
      return false;
    }

    return true;
  }

  /**
   * Rebuilds the submit target from the request. Every non-reserved parameter is escaped and
   * joined as a name=value pair, the pairs are appended to submitURL, and the context parameters
   * follow. Only the first value of a repeated parameter is kept, because getParameter is used.
   */
  public static String generateSubmitActionLink(HttpServletRequest request)
  {
    String mainPageURL = getMainPageURL(request);
    String finalPageURL = getFinalPageURL(request);
    String submitURL = getSubmitURL(request);
    String OID = getOID(request);
    String UID = getUID(request);
    String GUID = getGUID(request);
    String ExternalUserId = getExternalUserId(request);
    String OssoUserDn = getOssoUserDn(request);

    String formParamList = "";

    Enumeration pNames = request.getParameterNames();
    while ((pNames != null) && (pNames.hasMoreElements())) {
      String name = (String)pNames.nextElement();
      if ((name == null) || 
        (!isCustomFormParameter(name))) {
        continue;
      }

      String value = request.getParameter(name);

      if (value == null) {
        continue;
      }

      String paramPair = new StringBuffer().append(CharacterTranscoder.escapeValue(name)).append("=").append(CharacterTranscoder.escapeValue(value)).toString();

      // The first pair is taken as it is and later ones are joined with '&', so the list never
      // starts or ends with a separator.
      if ("".equals(formParamList)) formParamList = paramPair; else
        formParamList = new StringBuffer().append(formParamList).append("&").append(paramPair).toString();
    }
    String s = deNull(submitURL);

    // With no submitURL in the request the method returns "" and drops both the form fields and
    // the context, so the caller gets no link at all.
    if (!"".equals(s)) {
      if (!"".equals(formParamList))

        if (s.indexOf('?') > -1) s = new StringBuffer().append(s).append("&").append(formParamList).toString(); else {
          s = new StringBuffer().append(s).append("?").append(formParamList).toString();
        }
      // Runs after the form pairs, so checkIsFirst sees their '?' and the context joins with '&'.
      // Example: submitURL "s.jsp", field q=1 and OID 7 give "s.jsp?q=1&pluginOid=7", apart from
      // escaping.
      s = cacheURLParams(s, mainPageURL, finalPageURL, OID, UID, GUID, ExternalUserId, OssoUserDn, true);
    }
    return s;
  }

  /**
   * Works like generateSubmitActionLink with cancelURL as the target, so a cancelled form still
   * carries its field values and the flow context; an empty cancelURL again yields "".
   */
  public static String generateCancelActionLink(HttpServletRequest request) {
    String mainPageURL = getMainPageURL(request);
    String finalPageURL = getFinalPageURL(request);
    String cancelURL = getCancelURL(request);
    String OID = getOID(request);
    String UID = getUID(request);
    String GUID = getGUID(request);
    String ExternalUserId = getExternalUserId(request);
    String OssoUserDn = getOssoUserDn(request);

    String formParamList = "";

    Enumeration pNames = request.getParameterNames();
    while ((pNames != null) && (pNames.hasMoreElements())) {
      String name = (String)pNames.nextElement();
      if ((name == null) || 
        (!isCustomFormParameter(name))) {
        continue;
      }

      String value = request.getParameter(name);

      if (value == null) {
        continue;
      }

      String paramPair = new StringBuffer().append(CharacterTranscoder.escapeValue(name)).append("=").append(CharacterTranscoder.escapeValue(value)).toString();

      if ("".equals(formParamList)) formParamList = paramPair; else
        formParamList = new StringBuffer().append(formParamList).append("&").append(paramPair).toString();
    }
    String s = deNull(cancelURL);

    if (!"".equals(s)) {
      if (!"".equals(formParamList))

        if (s.indexOf('?') > -1) s = new StringBuffer().append(s).append("&").append(formParamList).toString(); else {
          s = new StringBuffer().append(s).append("?").append(formParamList).toString();
        }
      s = cacheURLParams(s, mainPageURL, finalPageURL, OID, UID, GUID, ExternalUserId, OssoUserDn, true);
    }
    return s;
  }

  /**
   * Same nesting as generatePluginLink, but the context comes from the current request, so a page
   * can link to another display page without knowing the flow parameters. An empty displayURL
   * leaves only the main page URL with its context.
   */
  public static String generateNextDisplayLink(HttpServletRequest request, String displayURL)
  {
    String mainPageURL = getMainPageURL(request);
    String finalPageURL = getFinalPageURL(request);
    String OID = getOID(request);
    String UID = getUID(request);
    String GUID = getGUID(request);
    String ExternalUserId = getExternalUserId(request);
    String OssoUserDn = getOssoUserDn(request);
    String s = deNull(mainPageURL);
    s = cacheURLParams(s, mainPageURL, finalPageURL, OID, UID, GUID, ExternalUserId, OssoUserDn, true);

    boolean isFirst = checkIsFirst(s);
    if ((displayURL != null) && (!"".equals(displayURL))) {
      String newDisplayURL = cacheURLParams(displayURL, mainPageURL, finalPageURL, OID, UID, GUID, ExternalUserId, OssoUserDn, true);

      s = s + (isFirst ? "?" : "&");
      s = s + "displayURL";
      s = s + "=";
      s = s + CharacterTranscoder.escapeValue(newDisplayURL);
      isFirst = false;
    }
    return s;
  }
}
