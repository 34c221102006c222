package oracle.wireless.me.server;

/**
 * ModeSupportImpl creates a ModeSupport instance depending on the mode
 * status.  It uses a strategy pattern to delegate calls to the correct
 * mode specific ModeSupport instance.  This class should never be used
 * directly by an application seeking mode support.
 */
public class ModeSupportImpl
{
  private static volatile ModeSupportImpl instance = null;

  private Class modeSupportClass;
  private ModeSupport modeSupport;

  /**
   * Constructs the ModeSupport instance. Looks for the proxy mode first
   * in the internal proxy mode setting. If it is not found,
   * check the PROXY_MODE property. If that is not set, then check the
   * classpath for wireless.jar. If it is within the classpath, then the
   * mode is integrated, otherwise the mode is standalone.
   */
  private ModeSupportImpl()
    throws ClassNotFoundException, IllegalAccessException, InstantiationException
   {
    // The internal setting takes priority over the PROXY_MODE property. validateMode yields null
    // for an unrecognised value, and a null falls through to the next source.
    String mode = J2MEUtil.getProxyModeInternal();
    mode = J2MEUtil.validateMode(mode);

    if (mode == null)
    {
      mode = System.getProperty("PROXY_MODE");
      // An unset or whitespace-only PROXY_MODE counts as not set, with no warning.
      if ((mode != null) && (mode.trim().length() > 0) )
      {
        mode = J2MEUtil.validateMode(mode);

        // An invalid PROXY_MODE is only reported. The mode stays null, so the classpath check
        // below still decides.
        if (mode == null)
        {
           String errorStr = J2MEUtil.messages.getString("proxy.mode.invalid");
           System.err.println("[J2MEProxyServer] " + 
	      J2MEUtil.messages.getString("warning.uc.colon") + " " +
              errorStr);
	   J2MEProxyServerLog.getInstance().LogError("ModeSupportImpl", "Constructor", errorStr);
        }
      }
      else
        mode = null;
    }

    if (mode == null)
    {
      String classpath = System.getProperty("java.class.path");
      // This is a plain substring test, so any classpath entry whose text contains wireless.jar
      // selects integrated mode.
      if ((classpath != null) && (classpath.indexOf("wireless.jar") != -1))
        mode = "integrated";
      else
        mode = "standalone";
    }

    //Initialize mode specification for later retrieval
    if (mode.equals("standalone"))
    modeSupportClass = Class.forName("oracle.wireless.me.server.StandaloneSupport");
    else
      modeSupportClass =
        Class.forName("oracle.wireless.me.server.IntegratedSupport");

    // The chosen class needs an accessible no-argument constructor. Any mode other than standalone
    // loads IntegratedSupport.
    modeSupport = (ModeSupport)modeSupportClass.newInstance();
    // The mode is recorded only after the support object was created, so a failed construction
    // leaves it unrecorded.
    J2MEUtil.setProxyMode(mode);
  }

  /**
   * Used to retrieve a singleton version of the ModeSupportImpl object
   *
   * @return the singleton ModeSupportImpl object
   */
  static ModeSupportImpl getInstance()
  {
    if (instance == null) {
      synchronized(ModeSupportImpl.class) {
	if (instance == null) {
	  // If construction fails, the error is logged, instance stays null and this call returns
	  // null. The next call tries construction again.
	  try {
	    instance = new ModeSupportImpl();
	  } catch (Exception e) {
	    instance = null;
	    J2MEProxyServerLog.getInstance().LogException("ModeSupportImpl", "getInstance", e);
	    e.printStackTrace(System.err);
	  }
	}
      }
    }

    return instance;
  }

  /**
   * Entry point to access the actual ModeSupport object
   */
  ModeSupport getModeSupportObject()
  {
    return modeSupport;
  }

} // ModeSupportImpl
