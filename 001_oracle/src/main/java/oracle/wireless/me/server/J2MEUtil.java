/*
 * Static holder for process-wide settings: log directory, proxy URL, servlet real path, server
 * home and proxy mode, along with the localized message bundle, error codes and path fragments
 * used by the other server classes. Server home, proxy mode and proxy URL keep the first non-null
 * value set; setJ2MEServerHome and setProxyMode return false once a value is held. Setting the log
 * directory normally tells J2MEProxyServerLog to pick up the change. getJ2MEServerHome falls back
 * to the J2ME_SERVER_HOME system property and stores what it finds.
 */
package oracle.wireless.me.server;

import java.util.Locale;
import java.util.ResourceBundle;

/** <p>Static holder for some miscellaneous info that doesn't fit 
      anywhere else</p> */

public final class J2MEUtil {
  private static String logDirectory = null;
  private static String proxyServerURL = null;
  private static String servletPath = null;
  private static String j2meServerHome = null;
  private static String proxyMode = null;

  /**
   * Loaded once, when the class initializes, for the default locale; a missing bundle makes class
   * initialization fail with MissingResourceException.
   */
  static ResourceBundle messages = ResourceBundle.getBundle("oracle.wireless.me.server.j2me_messages", Locale.getDefault());
  
  public final static String STANDALONE = "standalone";
  public final static String INTEGRATED = "integrated";

  public final static String DEFAULT_NAMESPACE = "DEFAULT";

  /**
   * The handler puts these codes under oracle.wireless.me.errorCode; they are separate from
   * J2MEServiceException.UNKNOWN_ERROR, which is -1.
   */
  public final static int UNKNOWN_ERROR = 1;
  public final static int NO_SERVICE_SPECIFIED = 2;
  public final static int AUTH_FAILED = 3;
  public final static int METHOD_NOT_IN_CLASS = 4;
  public final static int METHOD_NOT_IN_REPOSITORY = 5;
  public final static int CLASS_NOT_IN_REPOSITORY = 6;
  public final static int SERVICE_NOT_IN_REPOSITORY = 7;

  // platform file separator, used to build the paths below
  final static String FILE_SEPARATOR = System.getProperty("file.separator");

  /**
   * Each fragment starts with a separator; on a system using "/", this one is
   * "/wireless/lib/wireless.jar".
   */
  final static String WIRELESS_JAR_PATH = FILE_SEPARATOR + "wireless" + FILE_SEPARATOR + "lib" + FILE_SEPARATOR + "wireless.jar";
  final static String STANDALONE_JAR_PATH = FILE_SEPARATOR + "wireless" + FILE_SEPARATOR + "lib" + FILE_SEPARATOR + "j2me_server.jar";
  final static String WDK_JAR_PATH = FILE_SEPARATOR + "wdk" + FILE_SEPARATOR + "lib" + FILE_SEPARATOR + "wdk.jar";
  final static String WIRELESS_J2ME_PATH = FILE_SEPARATOR + "wireless" + FILE_SEPARATOR + "j2me" + FILE_SEPARATOR;
  final static String WDK_J2ME_PATH = FILE_SEPARATOR + "wdk" + FILE_SEPARATOR + "server" + FILE_SEPARATOR + "j2me" + FILE_SEPARATOR;

  final static String IASW_REALPATH_MARK = FILE_SEPARATOR + "wireless" + FILE_SEPARATOR + "j2ee" + FILE_SEPARATOR + "applications" + FILE_SEPARATOR + "j2me" + FILE_SEPARATOR + "j2me-web" + FILE_SEPARATOR;
  final static String WDK_REALPATH_MARK = FILE_SEPARATOR + "applications" + FILE_SEPARATOR + "wdk" + FILE_SEPARATOR + "wdk-web" + FILE_SEPARATOR;
  final static String JDEV_REALPATH_MARK = FILE_SEPARATOR + "jdev" + FILE_SEPARATOR;

    /**
     * Filled on first use in setProxyURL and used there as the lock; it is the same Class object
     * whose monitor the static synchronized methods use.
     */
    static Class j2meUtilClass;

  private J2MEUtil() {
  }

  public synchronized static void setLogDirectory(String logDir) {
    setLogDirectory(logDir, true);
  }

  /**
   * With notifyLogger false, the directory is stored without calling into J2MEProxyServerLog.
   */
  synchronized static void setLogDirectory(String logDir, boolean notifyLogger) {
    logDirectory = logDir;
    if (notifyLogger) {
      J2MEProxyServerLog.getInstance().newLogDirSet();
    }
  }

  /**
   * The field is checked outside the lock and again inside it, so of two racing callers only the
   * first stores its URL. A null argument stores nothing, and a later call can still set the URL.
   */
  public static void setProxyURL(String proxyURL) {

     if(proxyServerURL == null) {
            
        synchronized((j2meUtilClass == null)? j2meUtilClass = classForName("oracle.wireless.me.server.J2MEUtil") : j2meUtilClass) {
            if(proxyServerURL == null) {
            proxyServerURL = proxyURL;
            }
        } 
     }
  }

  synchronized static void setServletRealPath(String realPath) {
     servletPath = realPath;
  }

  /**
   * The first call stores the value and returns true; later calls leave it unchanged and return
   * false.
   */
  public synchronized static boolean setJ2MEServerHome(String j2meHome) {
    if (j2meServerHome == null) {
      j2meServerHome = j2meHome;
      return true;
    }
    return false;
  }

  public synchronized static boolean setProxyMode(String mode) {
    if (proxyMode == null) {
      // The mode is stored in lowercase, so "Standalone" is kept as "standalone". A null or
      // unknown mode leaves proxyMode unset and returns false.
      mode = validateMode(mode);
      if (mode != null) {
        proxyMode = mode;
        return true;
        }
      }
      return false;
    }

    /**
     * Lookup order: the stored value, then the J2ME_SERVER_HOME system property, and otherwise an
     * error is logged and an exception thrown.
     */
    synchronized static String getJ2MEServerHome() throws Exception {
      String j2meHome = getJ2MEServerHomeInternal();
      if (j2meHome != null && j2meHome.trim().length() > 0) {
        return j2meHome;
      }
    
      j2meHome = System.getProperty("J2ME_SERVER_HOME");
      if (j2meHome != null && j2meHome.trim().length() > 0) {
        // Stored so later calls skip the property lookup; calling this nested is allowed because
        // Java monitors are reentrant.
        setJ2MEServerHome(j2meHome);
        return j2meHome;
      } 

      String errorStr = messages.getString("j2me.home.notset");
      // Logged straight to the mode's logger: J2MEProxyServerLog.getInstance() initializes the
      // logger, which needs this home again.
      getModeSupportObject().logError(errorStr);
      System.err.println("[J2MEProxyServer] " + messages.getString("error.uc.colon").concat(" ").concat(errorStr));
      throw new Exception(errorStr);
    }

  static String getLogDirectoryInternal() {
    return logDirectory;
  }
    

  static String getProxyURLInternal() {
    return proxyServerURL;
  }

    static String getServletRealPathInternal() {
    return servletPath;
    }

  private static String getJ2MEServerHomeInternal() {
    return j2meServerHome;
  }

  static String getProxyModeInternal() {
    return proxyMode;
  }

  static String validateMode(String mode) {
    if (mode != null) {
      String modeLC = mode.toLowerCase();
      if (modeLC.equals(STANDALONE) || modeLC.equals(INTEGRATED)) {
        return modeLC;
      }
    }

    return null;
  }

  static ModeSupport getModeSupportObject() {
    return ModeSupportImpl.getInstance().getModeSupportObject();
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the call
   * can appear inside the synchronized expression in setProxyURL.
   */
  static Class classForName(String name) {
     try {
        return Class.forName(name);
    } catch(ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());

    }
  }

}
