/*
 * Adds servlet setup and cookie handling on top of AbstractContentRetriever. On the first init it
 * sets up the shared Logger and reads the URL format flag. The cookie hooks find the SdkSession
 * through SdkTranscoder.lookupServiceContext(). The session's UserCookies go onto the outgoing
 * HttpClient, and the client's response cookies then replace them in the session.
 */
package oracle.wireless.sdk;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.panama.http.HttpClient;
import oracle.panama.http.UserCookies;
import oracle.panama.xproxy.AbstractContentRetriever;
import oracle.wireless.sdk.rt.SdkServiceContext;
import oracle.wireless.sdk.rt.SdkSession;
import oracle.wireless.sdk.util.Logger;

/**
 * provides support for xproxy-enhanced embedded browsing
 */
public class SdkContentRetriever extends AbstractContentRetriever {

  private boolean initialized;
  
  private static boolean longURLFormat = true;
  
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    
    synchronized(SdkContentRetriever.class) {
      if(initialized) {
        // A repeated init on the same object returns here after super.init. That also skips the
        // startup message at 327.
        return;
      } else {
        initialized = true;
      }
  
      ServletContext s_ctx = config.getServletContext();
  
      // Initialize logging
      Logger log = Logger.getInstance();
      
      try {
        log.init(s_ctx);
      }
      catch (IOException ioe) {
        throw new ServletException(ioe);
      }
      
      // longURLFormat is static, so the last instance to run this decides the value for every
      // caller of isLongURLFormat.
      setURLFormat(config);
    }
    
    System.out.println("[SdkContentRetriever] SdkContentRetriever initialized.");
  }
  
  private void setURLFormat(ServletConfig config) {
    String valMode = config.getInitParameter("long.url.format");
    // Only a case-insensitive "true" turns the long format on. A missing parameter gives null,
    // which fails the test and sets false.
    if ("true".equalsIgnoreCase(valMode)) {
      longURLFormat = true;
    } else {
      longURLFormat = false;
    }
  }
  
  public static boolean isLongURLFormat() {
    return longURLFormat;
  }
  
  public void destroy() {
    super.destroy();
    System.out.println(
      "[SdkContentRetriever] SdkContentRetriever destroyed.");
  }
  
  protected void setRequestCookies(HttpClient httpClient, 
                                   HttpServletRequest req) {
    SdkServiceContext sctx = SdkTranscoder.lookupServiceContext();
    SdkRequestWrapper sreq = sctx.getRequest();
    SdkSession ss = sreq.getSdkSession();
    
    // read UserCookies from SdkSession & set them into the HttpClient
    UserCookies uc = ss.getUserCookies();

    // With no cookies in the session yet, the new empty set is stored there. The session and the
    // client then share this one object.
    if(uc == null) {
        uc = new UserCookies();
    
        // save it back as UserCookies in the session for subsequent access
        ss.setUserCookies(uc);
    }
    httpClient.setRequestCookies(uc);
  }

  protected void logDebug(HttpServletRequest req, String s) {
    Logger.getInstance().logDebug(req, s);
  }

  protected void storeResponseCookies(HttpClient httpClient, 
                                      HttpServletResponse resp) {
    // move response cookies into the SdkSession
    UserCookies uc = httpClient.getResponseCookies();
    SdkServiceContext ctx = SdkTranscoder.lookupServiceContext();
    SdkRequestWrapper req = ctx.getRequest();
    SdkSession ss = req.getSdkSession();
    // This overwrites whatever setRequestCookies stored. If the client returns null, the next
    // setRequestCookies call starts a fresh UserCookies.
    ss.setUserCookies(uc);
  }
}
