package oracle.wireless.sdk.rt;

import java.math.BigInteger;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import oracle.panama.http.HttpConstants;
import oracle.panama.http.UserCookies;
import oracle.panama.rt.ResultType;
import oracle.wireless.sdk.SdkTranscoder;
import oracle.wireless.sdk.model.SdkDeviceV2;
import oracle.wireless.sdk.util.Logger;
import oracle.xml.xforms.doc.XFormsDocument;

/**
 * SdkSession: represents a single user session.
 */
public class SdkSession implements HttpSessionBindingListener {
  
  // member variables
  
  private int             urlCacheKeyNumber;
  private Hashtable       urlCache;
  private Hashtable       attributes;
  private long            creationTime;
  private Cookie[]        cookies;   
  private UserCookies     userCookies;  
  private SdkDeviceV2    device;
  private Logger          logger;
  private Hashtable       xformsDocuments;
  private int             docCounter;
  
  // used for static session management
  private String          sessionId;
  private String          sessionURL;
  private static int      sessionIdCounter = 1;
  private static Hashtable sessions = new Hashtable();
  private static final SecureRandom sessionIdRandom = new SecureRandom();
  
  /**
   * Retrieve a session.
   *
   * @param sessionId the ID of the session
   *        to retrieve.
   * @return the session.
   */
  public static synchronized SdkSession lookupSession(String sessionId) {
    
    SdkSession session = (SdkSession) sessions.get(sessionId);
    return session;
  }
  
  /**
   * Remove a session.
   *
   * @param sessionId the ID of the session
   *        to remove.
   * @return the session.
   */
  public static synchronized SdkSession removeSession(String sessionId) {
  
  SdkSession session = (SdkSession) sessions.remove(sessionId);
  return session;
  }
  
  /**
   * Create a new session.
   *
   * @return the new session.
   */
  public static synchronized SdkSession createSession() {
    
  String newSessionId;
    do {
      // The id is 128 random bits written in decimal, up to 39 digits since 2^128 is about 3.4e38.
      // It is redrawn while it collides with an existing id.
      newSessionId = new BigInteger(128, sessionIdRandom).toString();
    } while (sessions.containsKey(newSessionId));
    SdkSession newSession = new SdkSession(newSessionId);
  
    // The check and the put share the class lock with the other static methods, so two sessions
    // never get the same id.
    sessions.put(newSessionId, newSession);
  
    return newSession;
  }
  
  /**
   * Get the complete set of existing sessions.
   *
   * @return an Enumeration of Sessions.
   */
  public static synchronized Enumeration getSessionEnumeration() {
    // Hashtable.elements() is a view of the table, not a snapshot, and it reflects sessions
    // removed while enumerating.
    return sessions.elements();
  }
  
  // constructors
  
  public SdkSession(String sessionId) {
    this.sessionId = sessionId;
  
    urlCache = new Hashtable();
    attributes  = new Hashtable();
    logger = Logger.getInstance();
    xformsDocuments = new java.util.Hashtable();
    // Milliseconds since the epoch. It is set only here, so expiry counts from creation, not from
    // last use.
    creationTime = (new java.util.Date()).getTime();
    // Fixed at construction and built from the session id.
    sessionURL = "PAsid=" + getId();
  }
    
  // session event handlers
  
  public void valueBound(HttpSessionBindingEvent event) {
  }
  
  public void valueUnbound(HttpSessionBindingEvent event) {
  }
    
  // getters/setters
  
  /**
   * Returns the current cookies for this session.
   *
   * @return the session cookies.
   */
  public Cookie[] getCookies() {
    return this.cookies;
  }
  
  /**
   * Sets the cookies for this session.
   *
   * @param cookies the session cookies.
   */
  public void setCookies(Cookie[] cookies) {
    this.cookies = cookies;
  }
  
  /**
   * Returns the user cookies for this session.
   *
   * @return the session UserCookies.
   */
  public UserCookies getUserCookies() {
    return userCookies;
  }
  
  /**
   * Sets the user cookies for this session.
   *
   * @param userCookies the session UserCookies
   */
  public void setUserCookies(UserCookies userCookies) {
    this.userCookies = userCookies;
  }
  
  
  public long getCreationTime(){
    return creationTime;
  }

  /**
   * Expires this session by removing it from the session table.
   *
   */
  public void expire() {
  // Only takes the session out of the shared table; holders of this object can still use it.
  removeSession(sessionId);
  }
  
  public String getId() {
    return sessionId;
  }
  
  public String getSessionURL() {
    return sessionURL;
  }
    
  /**
   * Uncache a url by its associated key.
   * @param cacheKey the cache key for the url.
   * @return the associated url or null if the url is not cached.
   */
  public String uncacheURL(String cacheKey) {
    return (String) urlCache.remove(cacheKey);
  }

  /**
   * Retrieves an url by its associated key.
   *
   * @param cacheKey the cache key for the url.
   */
  public String retrieveURL(String cacheKey) {
    return (String) urlCache.get(cacheKey);
  }

  /**
   * Adds a url to the url cache and associates a key with the url.
   * 
   * @param cacheKey the key to associate with the url.
   * @param url the URL to cache.
   */
  public void cacheURL(String cacheKey, String url) {
    // An existing key is overwritten. Hashtable throws a NullPointerException for a null key or
    // url.
    urlCache.put(cacheKey, url);
    logCachedURL(cacheKey, url);
  }
  
  /**
   * Log (at level DEBUG) a message describing the most recently cached url.
   * @param cacheKey the key associated with the url.
   * @param url the url.
   */
  private void logCachedURL(String cacheKey, String url) {
    int logLevel = logger.getLogLevel();
    
    // The message is built only when the log level is 3 or higher.
    if (logLevel >= 3) {
      StringBuffer debugMsg = new StringBuffer("Caching URL:");
      debugMsg.append(HttpConstants.LINE_SEPARATOR);
      debugMsg.append(cacheKey);
      debugMsg.append(" : ");
      debugMsg.append(url);
      
      //Pass in null for the request as this
      //message is not associated with any request.
      logger.logRT(null, debugMsg.toString());
    }
  }

  /**
   * Generates a new cache key
   * 
   * @return the new cache key
   */
  public String getNewCacheKey(String url) {
    
    int keyNum;
    
    synchronized(this) {
      // Keys count up from "0". The increment is locked because concurrent requests can share a
      // session.
      keyNum = urlCacheKeyNumber++;
    }
    
    String key = Integer.toString(keyNum);
    return key;
  }
  
  /**
   * Returns the device for this session.
   * 
   * @return the device for this session.
   */
  public SdkDeviceV2 getDevice() {
    return device;
  }
  
  /**
   * Associates a device with this session.
   * 
   * @param device the Device for the session.
   */
  public void setDevice(SdkDeviceV2 device) {
    this.device = device;
  }
  
  /**
   * Used to remove an XFormsDocument when the previous
   * document coming from the device has been received 
   * successfully.
   *
   * @param docid the ID of the XFormsDocument to invalidate.
   */
  public void invalidateXFormsDocument(String docid) {
    xformsDocuments.remove(docid);
  }
  
  /**
   * Adds an XFormsDocument to the session and returns the (session-specific) 
   * document ID to use when retrieving the document from the session.  Also
   * associates with the XFormsDocument the URL used to retrieve the document
   * and for later retrieval of the URL.
   * 
   * @param doc the document
   * @param baseURL the docuement base URL.
   */
  public String setXFormsDocument(XFormsDocument doc, ResultType resultType, URL baseURL) { 
    
    synchronized(this.xformsDocuments) {

      // Ids count up from "1". The counter goes up before the context is built, so a null doc or
      // baseURL throws and leaves that id unused.
      docCounter++;
      String docId = Integer.toString(docCounter);

      SdkServiceContext sc = SdkTranscoder.lookupServiceContext();
      // Records the filter mode of the current service context at the time of storing.
      boolean retrievedInFilterMode = sc.isFilterMode();
      
      xformsDocuments.put(docId, new XFormsDocumentContext(doc, resultType, baseURL, 
                                                           retrievedInFilterMode));
        
      // set a limit on number of stored documents
      if(xformsDocuments.size() > 10)
        xformsDocuments.remove(Integer.toString(docCounter-10));
      
      return docId;
    }
  }  
  
  /**
   * Retrieves an XFormsDocument by session-specific document identifier.
   * 
   * @param docId the document ID.
   * @return the XFormsDocument.
   */
  public XFormsDocument getXFormsDocument(String docId) {   
    XFormsDocument doc = null;
    
    XFormsDocumentContext context = (XFormsDocumentContext) xformsDocuments.get(docId);
    if(context != null)
      doc = context.getXFormsDocument();
    
    return doc;
  }
  
  /**
   * Retrieves the resultType for the XFormsDocument.
   * 
   * @param docId the document ID.
   * @return resultType that was specified when
   *         the document was stored in the session.
   */
  public ResultType getXFormsResultType(String docId) {   
    ResultType result = null;
    
    XFormsDocumentContext context = (XFormsDocumentContext) xformsDocuments.get(docId);
    if(context != null)
      result = context.getResultType();
    
    return result;
  }  
  /**
   * Retrieves the base URL for the XFormsDocument.
   * 
   * @param docId the document ID.
   * @return the base URL for the document.
   */
  public URL getXFormsBaseURL(String docId) {   
    URL baseURL = null;
    
    XFormsDocumentContext context = (XFormsDocumentContext) xformsDocuments.get(docId);
    if(context != null)
      baseURL = context.getBaseURL();
    
    return baseURL;
  }
  
  public boolean isXFormsRetrievedInFilterMode(String docId) {
    // An unknown or evicted id counts as filter mode.
    boolean inFilterMode = true;
    
    // inFilterMode defaults to true
    
    XFormsDocumentContext context = (XFormsDocumentContext) xformsDocuments.get(docId);
    if(context != null)
      inFilterMode = context.isRetrievedInFilterMode();
    
    return inFilterMode;
  }  
  
  /**
   * Holds a stored document together with its result type, base URL and filter mode. Nothing
   * changes after construction.
   */
  public static class XFormsDocumentContext {
  
    private XFormsDocument doc;
    private ResultType     resultType;
    private URL            baseURL;
    private boolean        filterMode;
    
    XFormsDocumentContext(XFormsDocument doc, ResultType resultType, URL baseURL,
                          boolean retrievedInFilterMode) {
      

      if(doc == null)
        throw new IllegalArgumentException("doc == null");
      if(baseURL == null)
        throw new IllegalArgumentException("baseURL == null");
      
      this.doc = doc;
      this.resultType = resultType;
      this.baseURL = baseURL;
      this.filterMode = retrievedInFilterMode;
    }
  
    XFormsDocument getXFormsDocument() {
      return doc;
    }  
       
    public ResultType getResultType() {
      return resultType;
    }
  
    URL getBaseURL() {
      return baseURL;
    }
    
    boolean isRetrievedInFilterMode() {
      return filterMode;
    }
  }  
  /**
   * Hashtable rejects null names and values with a NullPointerException.
   */
  public Object getAttribute(String name) {
    return attributes.get(name);
    }
    
    public void setAttribute(String s, Object o) {
      attributes.put(s,o);
    }
    
    public void removeAttribute(String name) {
      attributes.remove(name);
    }
}
