package oracle.wireless.sdk.rt;

import java.util.Date;
import java.util.Enumeration;

/**
 * SdkSessionMonitor : class monitors session expiration times, and expires
 *           sessions accordingly (for session configuration and clean-up).
 */
public class SdkSessionMonitor extends Thread {
  
  
	private static SdkSessionMonitor ourInstance;
	  
	/**
	 * Sessions are scanned once a minute, so a session can outlive its limit by up to about a
	 * minute plus the time of a scan.
	 */
	private long interval = 60000; //1 minute
	/**
	 * 1000 * 60 * 60 * 12 = 43,200,000 ms, counted from session creation.
	 */
	private long expirationTime = 1000 * 60 * 60 * 12; //use a default of 12 hours
	/* returns the singleton instance of this class
	 */
	public static synchronized SdkSessionMonitor getInstance() {
		if(ourInstance == null) {
			ourInstance = new SdkSessionMonitor();
		}

		return ourInstance;
	}

	  /**
	   * Constructor
	   */
	private SdkSessionMonitor() {
	}

	  
	public void run() {

    // Returns when interrupted. Every other Throwable is swallowed so that monitoring
    // continues.
    while (true) {
      try {
        
        sleep(interval);
      
        Enumeration sessionEnumeration = SdkSession.getSessionEnumeration();
      
        while (sessionEnumeration.hasMoreElements()) {
      
          SdkSession session = (SdkSession) sessionEnumeration.nextElement();     
      
          long sessionStartTime = session.getCreationTime();
          long sessionExpirationTime = sessionStartTime + expirationTime;
          long now = (new java.util.Date()).getTime();
                  
          if (sessionExpirationTime < now) {
            session.expire();
          }
        }
        
      }

      catch (InterruptedException ie) {
        // interrupted; stop monitoring
        return;
      }

      catch (Exception ex) {
        // ignored; keep monitoring
      }

      catch (Throwable x) {
        // ignored; keep monitoring
      }
    }
  }
  
}
