/*
 * Runs each request through a transcoding pipeline as a servlet filter. preProcess identifies the
 * device, binds a session and rewrites the headers the back end will see. process then does one of
 * two things: if the request names no stored XForms document, it sends the request down the chain
 * into a buffer and captures the back end's headers, cookies and content; if it names one, it
 * handles that document without calling the back end. postProcess hands the captured result to the
 * service context's result processor. Static state is built once by the first init and shared by
 * every instance, and each request's service context lives in a thread-local while doFilter runs.
 */
package oracle.wireless.sdk;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import oracle.panama.http.HttpConstants;
import oracle.panama.rt.ResultType;
import oracle.panama.rt.common.ContentDetector;
import oracle.panama.rt.util.CharacterTranscoder;
import oracle.panama.util.MessageCatalog;
import oracle.panama.xhtml.xforms.HostingRuntime;
import oracle.panama.xhtml.xforms.LoadSubmitDelegatorImpl;
import oracle.panama.xhtml.xforms.ResourceLoaderImpl;
import oracle.panama.xhtml.xforms.XFormsRequestBroker;
import oracle.panama.xproxy.AbstractContentRetriever;
import oracle.panama.xproxy.ProxyHttpServletResponse;
import oracle.wireless.sdk.model.SdkDeviceV2;
import oracle.wireless.sdk.model.SdkRepository;
import oracle.wireless.sdk.rt.HostingRuntimeImpl;
import oracle.wireless.sdk.rt.ResultProcessor;
import oracle.wireless.sdk.rt.SdkServiceContext;
import oracle.wireless.sdk.rt.SdkSession;
import oracle.wireless.sdk.rt.SdkSessionMonitor;
import oracle.wireless.sdk.util.Logger;
import oracle.wireless.sdk.util.XML;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.util.XMLError;
import oracle.xml.xforms.XFormsError;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.processor.LoadSubmitDelegator;
import oracle.xml.xforms.processor.ResourceLoader;
import oracle.xml.xforms.processor.XFormsProcessor;

import org.w3c.dom.Element;

public class SdkTranscoder implements Filter
{
  /**
   * Guards the one-time static setup in init; it is read and written only under the class lock, so
   * later filter instances skip that setup.
   */
  private static boolean s_initialized;

  /**
   * Holds the devices and transformers loaded from the web application's /repository directory;
   * other code reaches it through getRepository and gets null until the first init has run.
   */
  private static SdkRepository s_repository;
  private static File s_appsDir;
  private static Logger s_logger;
  private static SdkSessionMonitor s_sessionMonitor;
  /**
   * Holds the service context of the request the current thread is serving. It is set before the
   * pipeline stages run and cleared in doFilter's finally block, so a container thread that is
   * reused never sees an earlier request's context.
   */
  private static ThreadLocal s_serviceContexts = new ThreadLocal();

  /**
   * Per-instance copies of the filter configuration, assigned on every init call before the
   * once-only block, because initRepository, setXMLValidation and initAppsDir read them.
   */
  FilterConfig m_filterConfig;
  ServletContext m_servletContext;

  public void init(FilterConfig config)
    throws ServletException
  {
    m_filterConfig = config;
    m_servletContext = m_filterConfig.getServletContext();

    try
    {
      // A class-level lock is needed because the guarded state is static and shared by every
      // instance of this filter.
      synchronized(SdkTranscoder.class)
      {
        if (s_initialized)
          return;
        s_initialized = true;

        s_logger = Logger.getInstance();
        try
        {
          s_logger.init(m_servletContext);
        }
        catch (IOException ex)
        {
          // Wrapped so that the outer catch turns this failure, like any other, into a
          // ServletException.
          throw new SdkException(ex);
        }

        initRepository();

        initAppsDir();

        setXMLValidation();

        s_sessionMonitor = SdkSessionMonitor.getInstance();
        s_sessionMonitor.start();

        System.out.println("[SdkTranscoder] SdkTranscoder initialized.");        
      }
    }
    catch (Throwable t)
    {
      // Every Throwable, errors included, is printed and rethrown as a ServletException so the
      // container sees that the filter failed to initialize.
      t.printStackTrace();
      throw new ServletException(t);
    }
  }

  /**
   * Pass-through applies in two cases: the response is already a ProxyHttpServletResponse, such as
   * the buffer this filter hands down the chain if the request reaches the filter again, or the
   * User-Agent starts with the configured prefix. In either case the filter does no wrapping.
   */
  private boolean isPassThrough(ServletRequest request, ServletResponse response)
  {
    if (response instanceof ProxyHttpServletResponse) {
      return true;
    }

    // check if pass through mode is active
    HttpServletRequest httpRequest = (HttpServletRequest)request;
    String contextPath = httpRequest.getContextPath();
    String pathInfo = new StringBuffer()
                            .append(contextPath)
                            .append(httpRequest.getServletPath())
                            .toString();
    String userAgent = httpRequest.getHeader( HttpConstants.HEADER_USER_AGENT );
    // The null check covers requests sent without a User-Agent header, which are then transcoded
    // normally.
    if( userAgent != null && userAgent.startsWith( HttpConstants.PTG_9040_USER_AGENT_PREFIX ) )
    {
      return true;
    }
    
    return false;
  }


  /**
   * Outside pass-through, the request is wrapped so its headers and parameters can be rewritten,
   * and the back end's output is captured in a buffer instead of going to the client. The three
   * stages run in a fixed order, because process relies on the session and device that preProcess
   * sets up.
   */
  public void doFilter(ServletRequest request, ServletResponse response,
                       FilterChain chain)
          throws IOException, ServletException
  {
    boolean isPassThrough = isPassThrough(request, response);
    if (isPassThrough)
    {
      Logger.getInstance().logRT((HttpServletRequest)request, "Filter acts as pass through");
      chain.doFilter(request, response);
      return;
    }

    SdkRequestWrapper requestWrapper =
      new SdkRequestWrapper((HttpServletRequest)request);
    // The back end writes into this buffer. The response wrapper gets both the real response and
    // the buffer, so it can produce the final output from what was captured.
    ProxyHttpServletResponse responseBuffer = new ProxyHttpServletResponse((HttpServletResponse)response);
    SdkResponseWrapper responseWrapper =
      new SdkResponseWrapper((HttpServletResponse)response,
                             requestWrapper,
                             responseBuffer);
    SdkServiceContext sc = new SdkServiceContext(requestWrapper, responseWrapper);
    // Published before any stage runs, so code reached from the stages can find it through
    // lookupServiceContext.
    s_serviceContexts.set(sc);

    Logger.getInstance().logInfo(requestWrapper, "**************** Start of serving request ***************");
    try
    {
      Logger.getInstance().logRT(requestWrapper, "Calling preProcess()");
      preProcess(requestWrapper);
      Logger.getInstance().logRT(requestWrapper, "Calling process()");
      process(requestWrapper, responseWrapper,
              responseBuffer, sc,
              chain);
      Logger.getInstance().logRT(requestWrapper, "Calling postProcess");
      postProcess(requestWrapper, responseWrapper,
                  responseBuffer, sc);
    }
    catch (Throwable th)
    {
      // Any failure in a stage becomes an error response for the client. A failure in preProcess
      // or process means postProcess never runs.
      reportError(requestWrapper, responseWrapper, th);
    }
    finally
    {
      Logger.getInstance().logInfo(requestWrapper, "**************** End of serving request ***************");
      Logger.getInstance().flushLog(sc);
      // Cleared even after a failure, so the thread does not carry this context into the next
      // request it serves.
      s_serviceContexts.set(null);
    }
  }

  public void destroy()
  {
    // Closes the static logger that all filter instances share.
    s_logger.close();
    System.out.println("[SdkTranscoder] SdkTranscoder destroyed.");
  }

  /**
   * The steps run in dependency order. The device is detected before the request's character
   * encoding is set from it, and that encoding is set before parseParameters reads the parameters.
   * The session from findSession(true) is used with no null check, and prepareHttpHeaders comes
   * last because it reads the PAencoding and PAreferer parameters.
   */
  private void preProcess(SdkRequestWrapper request)
    throws Exception
  {
    logRequestURL(request);

    request.parseHeaders();

    SdkDeviceV2 device = request.detectDevice();

    String encoding = device.getEncoding();
    // Maps the device's encoding name to the name Java uses for the same charset before it is
    // applied to the request.
    encoding = CharacterTranscoder.getJavaEncoding( encoding );
    ((ServletRequestWrapper)request).setCharacterEncoding( encoding );

    SdkSession session = request.findSession(true);
    Logger.getInstance().logRT(request, "Session object used = "+session.toString());
    session.setDevice(device);

    request.parseParameters();

    prepareHttpHeaders(request);
  }

  /**
   * Rewrites the headers the back end receives. Hop-by-hop headers and those named by Connection
   * are dropped. Accept and User-Agent are saved under their "original" header names and replaced.
   * Encoding, referer, Accept-Charset and the optional context headers are then added.
   */
  private void prepareHttpHeaders(SdkRequestWrapper request)
  {
    // remove all headers that only apply to a single connection

    for (int i=0; i < HttpConstants.HOP_BY_HOP_HEADERS.length; i++)
    {
      String name = HttpConstants.HOP_BY_HOP_HEADERS[i];
      request.removeHeader(name);
    }

    // remove headers as specified by connection
    String connectionHeader = request.getHeader(HttpConstants.HEADER_CONNECTION);
    if (connectionHeader != null)
    {
      // Tokens are split on commas and whitespace; for example "keep-alive, X-Trace" removes the
      // headers keep-alive and X-Trace.
      StringTokenizer st = new StringTokenizer(connectionHeader,", \t\n\r\f");
      while (st.hasMoreTokens())
      {
        String name = st.nextToken();
        request.removeHeader(name);
      }
    }

    // keep the original accept header and ask the back end for mobile XML
    String acceptHeader = request.getHeader( HttpConstants.HEADER_ACCEPT );
    if( acceptHeader != null )
    {
      // storeContent later reads this saved value and passes it to ContentDetector, so the
      // client's real Accept header still influences content detection.
      request.addHeader( HttpConstants.HEADER_ORIG_ACCEPT, acceptHeader );
      request.removeHeader( HttpConstants.HEADER_ACCEPT );
    }

    request.addHeader( HttpConstants.HEADER_ACCEPT,
                       new StringBuffer()
                       .append( HttpConstants.ACCEPT_MOBILE_XML )
                       .append( ", */*" )
                       .toString() );

    String userAgentHeader = request.getHeader( HttpConstants.HEADER_USER_AGENT );
    if( userAgentHeader != null )
    {
      request.addHeader( HttpConstants.HEADER_ORIG_USER_AGENT, userAgentHeader );
      request.removeHeader( HttpConstants.HEADER_USER_AGENT );
    }

    String virtualBrowserUserAgent = request.getVirtualBrowserUserAgent();
    // The back end sees the virtual browser's User-Agent; the device's own value survives only
    // under the original-user-agent header.
    request.addHeader( HttpConstants.HEADER_USER_AGENT, virtualBrowserUserAgent );

    String encoding = request.getParameter("PAencoding");
    // An absent or empty PAencoding defaults to UTF-8. The same value builds Accept-Charset below,
    // so UTF-8 gives "UTF-8, *".
    encoding = ( encoding == null || encoding.length() == 0 ) ? "UTF-8" : encoding ;
    request.addHeader( HttpConstants.HEADER_MCS_CHARACTER_ENCODING, encoding );

    String refererURLStr = request.getParameter("PAreferer");
    if (refererURLStr != null) {
      request.addHeader(HttpConstants.HEADER_REFERER, refererURLStr);
    }

    String acceptCharset = new StringBuffer().append(encoding).append(", *").toString();
    request.addHeader(HttpConstants.HEADER_ACCEPT_CHARSET, acceptCharset);
  
    // The context-header bundle is optional: a missing bundle only produces a warning, and the
    // request goes on without these headers.
    ResourceBundle contextHeaders = null;
    try
    {
      contextHeaders =
        ResourceBundle.getBundle("oracle.panama.core.admin.MobileContextHeaders");
    }
    catch (MissingResourceException ex)
    {
      // contextHeaders stays null
    }
 
    if (contextHeaders != null)
    {
      Enumeration headersEnum = contextHeaders.getKeys();
      while (headersEnum.hasMoreElements())
      {                         
        String headerName = (String)headersEnum.nextElement();
        String headerValue = contextHeaders.getString(headerName);
        // Keys with an empty value are skipped, so the bundle can list a header without sending
        // it.
        if (headerValue != null && headerValue.length() > 0)
        {
          request.addHeader(headerName, headerValue);
        }
      }
    }
    else
    {
      Logger.getInstance().logWarning("Could not find mobile context headers make sure oracle.panama.core.admin.MobileContextHeaders is in the classpath");            
    }        
  }
  
  /**
   * Gets the content type and length from the buffered back end response, falling back to headers,
   * and hands the body to ContentDetector together with the service context. Text bodies are
   * logged and passed with the original Accept header, the global validation flag and the
   * XForms-instance-only flag. Binary bodies are passed as raw bytes.
   */
  private void storeContent(ProxyHttpServletResponse responseBuffer, SdkServiceContext serviceContext)
          throws SdkException
  {
    // get response content type
    String contentType = responseBuffer.getContentType();
    // When the buffer's content type is null, the raw Content-Type header is used instead.
    if (contentType == null)
      contentType = responseBuffer.getHeader(HttpConstants.HEADER_CONTENT_TYPE);
    // get response content length
    int contentLength = responseBuffer.getContentLength();
    // A length of zero or less counts as unknown and falls back to the Content-Length header. A
    // header that will not parse gives -1 (for example "abc" gives -1), and a missing or empty
    // header keeps the buffer's value.
    if (contentLength <= 0)
    {
      // fall back to the content length header
      String contentLengthStr = responseBuffer.getHeader(HttpConstants.HEADER_CONTENT_LENGTH);
      if (contentLengthStr != null && contentLengthStr.length() > 0)
      {
        try
        {
          contentLength = Integer.parseInt(contentLengthStr);
        }
        catch (NumberFormatException ex)
        {
          contentLength = -1;
        }
      }
    }
    
    boolean text = responseBuffer.isTextContent();
    try
    {
      if (text)
      {
        // get characters from back end
        String content = responseBuffer.getContentAsString();
        
        // log the character content from back end
        StringBuffer logContentMsg = new StringBuffer("XML Result from backend: ");
        logContentMsg.append(HttpConstants.LINE_SEPARATOR);
        logContentMsg.append(content);
      
        s_logger.logInfo(serviceContext.getRequest(), logContentMsg.toString());

        String accept = serviceContext.getRequest().getHeader( HttpConstants.HEADER_ORIG_ACCEPT );
        boolean validate = XML.isValidate();
        boolean expectXformsInstanceDataOnly = serviceContext.isExpectXFormsInstanceDataOnly();
        PrintWriter errWriter = Logger.getInstance().getLogWriter();
        ContentDetector.getInstance().setContent(serviceContext, content, contentType,
                                                 contentLength, accept, validate, expectXformsInstanceDataOnly, errWriter);
      }
      else
      {
        // binary data
        byte[] content = responseBuffer.getContent();
        ContentDetector.getInstance().setContent(serviceContext, content, contentType, contentLength);
      }
    }
    catch (SdkException ex)
    {
      // SdkException passes through unchanged and any other exception is wrapped, so callers only
      // ever see SdkException from here.
      throw ex;
    }
    catch (Exception ex)
    {
      throw new SdkException(ex);
    }
  }

  /**
   * The PAxfdoc parameter decides the route. If it names no document stored in the session, the
   * back end is called through the chain; if it does, the stored document is handled without
   * calling the back end.
   */
  private void process(SdkRequestWrapper request,
                       SdkResponseWrapper response,
                       ProxyHttpServletResponse responseBuffer,
                       SdkServiceContext serviceContext,
                       FilterChain chain)
    throws IOException, ServletException, SdkException, XFormsException
  {
    request.logRequestHeaders("Request HTTP headers sent to back end application:");

    // find xforms doc by XForms Processor Document Id
    XFormsDocument doc = getXFormsDocument(request);
    s_logger.logRT(request, "getXFormsDocument returns "+doc);

    if (doc == null)
    {
      processRequestWithoutXForms(request, response, responseBuffer, serviceContext, chain);
    }
    else
    {
      processRequestWithXForms(request, response, responseBuffer, serviceContext, doc);
    }
  }

  /**
   * The result type saved with the document when it was stored decides the handling. XHTML runs
   * the XForms request broker over a hosting runtime built from this request's objects. XHTMLMP
   * reuses the stored document's root element as the result. Any other type raises
   * IllegalStateException.
   */
  private void processRequestWithXForms(SdkRequestWrapper request,
                                        SdkResponseWrapper response,
                                        ProxyHttpServletResponse responseBuffer,
                                        SdkServiceContext serviceContext,
                                        XFormsDocument doc)
    throws XFormsException
  {
    SdkSession session = request.getSdkSession();
    String docId = doc.getDocumentId();
    ResultType resultType = session.getXFormsResultType(docId);
    if (ResultType.XHTML == resultType)
    {
      // process request for XForms UI
      HostingRuntime runtime = new HostingRuntimeImpl(request,
                                                      response,
                                                      responseBuffer,
                                                      serviceContext);
      XFormsRequestBroker xformsRequestBroker =
        new XFormsRequestBroker(runtime, MessageCatalog.errorCatalog);
      xformsRequestBroker.invoke();
    }
    else if (ResultType.XHTMLMP == resultType)
    {
      // use the stored XHTML document as the result to render
      Element xhtmlElement = ((XMLDocument)doc).getDocumentElement();
      serviceContext.setMPResult(xhtmlElement);
      // Marks the document as not new, since it was stored and given its id on an earlier request;
      // the id is then passed to the response wrapper.
      serviceContext.setHasNewXFormsDocument(false);
      response.setDocIdOfRenderableXformsDoc(docId);
    }
    else
    {
      throw new IllegalStateException();
    }
  }

  /**
   * The steps after the chain call are ordered. storeResponseHeaders sets the base URL and filter
   * mode that are read below. storeBackEndCharacterEncoding overwrites PAencoding, and
   * storeCookies passes Set-Cookie values to the session. storeContent runs before
   * serviceContext.getXFormsDocument so that the document can be read from the detected content.
   */
  private void processRequestWithoutXForms(SdkRequestWrapper request,
                                           SdkResponseWrapper response,
                                           ProxyHttpServletResponse responseBuffer,
                                           SdkServiceContext serviceContext,
                                           FilterChain chain)
    throws IOException, ServletException, XFormsException
  {
    SdkSession session = null;
    XFormsDocument doc = null;

    // if there is no xforms doc yet, then proceed to back end
    chain.doFilter(request, responseBuffer);

    session = request.getSdkSession();

    // get response headers
    storeResponseHeaders(serviceContext, responseBuffer);

    // get character encoding of back end content
    storeBackEndCharacterEncoding(request, responseBuffer);
      
    // get set-cookie headers
    storeCookies(session, responseBuffer);

    // get content from back end
    storeContent(responseBuffer, serviceContext);

    // did proxy backend return an XForms document?
    doc = serviceContext.getXFormsDocument();
    if (doc != null)
    {
      // get base url of backend application
      URL baseURL = serviceContext.getBaseURL();

      // store document in session and assign an id
      ResultType resultType = serviceContext.getResultType();
      // The session assigns the id. Writing it into the document lets a later request that carries
      // it as PAxfdoc find the document through getXFormsDocument and take the stored-document
      // route in process.
      String docid = session.setXFormsDocument(doc, resultType, baseURL);

      doc.setDocumentId(docid);

      // Only XHTML results that contain XForms UI controls are initialized here; other results are
      // stored and rendered without running the processor.
      if (resultType == ResultType.XHTML)
      {
        // does the document contain XForms UI controls?
        if (doc.containsXFormsUIControl())
        {
          // create event handler for events like load, submit or binding
          // construction that originate from the XForms Processor
          HostingRuntime runtime = new HostingRuntimeImpl( request,
                                                           response,
                                                           responseBuffer,
                                                           serviceContext );
          LoadSubmitDelegator delegator = new LoadSubmitDelegatorImpl( runtime );
          ResourceLoader loader = new ResourceLoaderImpl( runtime );
          // The processor calls back into the hosting runtime through the delegator for load and
          // submit events and through the loader for resources.
          XFormsProcessor processor = new XFormsProcessor( delegator, loader );

          // Initialize XFormsDocument to ensure any page errors are shown and
          // clear the error stack before & after the initialize calls
          XFormsError error = doc.getXFormsError();
          // Clears errors left from any earlier use of the document so that only the errors from
          // this initialization are counted below.
          error.reset();
          ((XMLError)error).showWarnings( true );
          int p_numXFormsErr = -1;
          String p_xformsErrorMessages = null;

          try
          {
            // tell the processor about the xforms document
            processor.setXFormsDocument( doc );

            // process 'xforms-ready' event
            processor.processInitialization();

          }
          finally
            {
              // log initialization errors
              p_numXFormsErr = error.getNumberOfErrors();
              if( p_numXFormsErr > 0 )
              {
                p_xformsErrorMessages = error.flushErrorMessages();
                Logger.getInstance().logWarning( p_xformsErrorMessages );
                error.reset();
              }
            }
        }
      }
      // The id goes to the response wrapper for every stored document, including XHTML documents
      // without UI controls and XHTMLMP documents.
      response.setDocIdOfRenderableXformsDoc(docid);
    }
  }

  /**
   * Returns null when PAxfdoc is missing or empty. Otherwise it returns whatever the session holds
   * for that id, which can also be null when the id is unknown.
   */
  public static XFormsDocument getXFormsDocument(SdkRequestWrapper request)
  {
    XFormsDocument doc = null;

    String docid = request.getParameter("PAxfdoc");
    s_logger.logRT(request, "docid = "+docid);
    if (docid != null && docid.length() > 0)
    {
      // find xforms doc by XForms Processor Document Id
      SdkSession session = request.getSdkSession();
      doc = session.getXFormsDocument(docid);
    }

    return doc;
  }

  private void postProcess(SdkRequestWrapper request,
                           SdkResponseWrapper response,
                           ProxyHttpServletResponse responseBuffer,
                           SdkServiceContext serviceContext)
    throws Exception
  {
    // do the transformation
    ResultProcessor rp = serviceContext.getResultProcessor();

    // post backend processing
    serviceContext.setProcessingResult(true);
    // The processing-result flag is set on the context before the result processor transforms the
    // captured result.
    rp.processResult(serviceContext);
  }

  /**
   * A non-empty base-URL header from the back end means a proxy back end produced the content, so
   * filter mode is off. Otherwise the request's own URL becomes the base and filter mode is on. A
   * malformed URL leaves the base URL unset instead of failing the request.
   */
  private void storeResponseHeaders(SdkServiceContext serviceContext, ProxyHttpServletResponse response)
  {
    // base URL should be set by proxy backend
    String baseURLStr = response.getHeader(AbstractContentRetriever.HEADER_ORACLE_BASE_URL);
    if (baseURLStr == null || baseURLStr.length() == 0)
    {
      // no proxy backend: use the request URL and run in filter mode
      HttpServletRequest request = serviceContext.getRequest();
      baseURLStr = getAbsoluteURL(request);
      serviceContext.setFilterMode(true);
    }
    else
    {
      serviceContext.setFilterMode(false);
    }
    try
    {
      URL baseURL = new URL(baseURLStr);
      serviceContext.setBaseURL(baseURL);
    }
    catch (MalformedURLException ex)
    {
      // baseURL stays unset
    }

    String refererURLStr =
      response.getHeader(AbstractContentRetriever.HEADER_ORACLE_REFERER_URL);
    if (refererURLStr != null && refererURLStr.length() > 0)
    {
      serviceContext.setRefererURL(refererURLStr);
    }

    // only log response headers if debugging is enabled
    // and avoid unnecessary string buffer for logging of debug in
    // production code.
    int logLevel = s_logger.getLogLevel();
    // Header dumps are built only at log level 2 or above, and only when the buffer reports header
    // names.
    if (logLevel >= 2)
    {
      StringBuffer debugMsg = new StringBuffer("Response HTTP headers received from back end application:");
      debugMsg.append(HttpConstants.LINE_SEPARATOR);
      String[] headerNames = response.getHeaderNames();
      if (headerNames != null)
      {
        for (int i=0; i<headerNames.length; i++)
        {
          String name = headerNames[i];
          String[] headerValues = response.getHeaderValues(name);
          if (headerValues != null)
          {
            for (int j=0; j<headerValues.length; j++)
            {
              String value = headerValues[j];
              debugMsg.append(name);
              debugMsg.append(": ");
              debugMsg.append(value);
              debugMsg.append(HttpConstants.LINE_SEPARATOR);
            }
          }
        }
        s_logger.logInfo(serviceContext.getRequest(), debugMsg.toString());
      }
    }
  }

  /**
   * Overwrites the PAencoding parameter with the charset of the buffered back end response.
   * prepareHttpHeaders has already used the client's value, so anything that reads PAencoding
   * later in this request gets the back end's charset.
   */
  private void storeBackEndCharacterEncoding( SdkRequestWrapper request,
                                              ProxyHttpServletResponse response )
  {
    // the charset the back end's content is read with
    request.setParameter( "PAencoding", response.getCharacterEncoding() );
  }
 
  
  /**
   * getRequestURL gives scheme, host, port and path but not the query string, so the base URL
   * never includes request parameters.
   */
  private static final String getAbsoluteURL(HttpServletRequest request)
  {
    StringBuffer buff = request.getRequestURL();
    String requestURL = buff.toString();

    return requestURL;
  }


  /**
   * Only a non-empty cookie array is handed to the session; a response without cookies leaves the
   * session unchanged.
   */
  private void storeCookies(SdkSession session, ProxyHttpServletResponse response)
  {
    Cookie[] cookies = response.getCookies();
    if (cookies != null && cookies.length > 0)
    {
      session.setCookies(cookies);
    }
  }

  /**
   * Creates an SDK repository and load all devices and transformers from the SDK Repository path
   * @throws SdkException
   **/
  private void initRepository() throws SdkException
  {
    String repositoryDirStr = m_servletContext.getRealPath("/repository");
    File repositoryDir = new File(repositoryDirStr);

    String reloadDevicesStr =
      m_filterConfig.getInitParameter("autoreload.devices");
    if (reloadDevicesStr == null || reloadDevicesStr.length() == 0)
      reloadDevicesStr = "true";
    // A missing or empty init parameter defaults to true. Any other value counts as true only if
    // it equals "true" ignoring case, so "yes" gives false.
    boolean reloadDevices = new Boolean(reloadDevicesStr).booleanValue();

    String reloadTransformersStr =
      m_filterConfig.getInitParameter("autoreload.transformers");
    if (reloadTransformersStr == null || reloadTransformersStr.length() == 0)
      reloadTransformersStr = "true";
    boolean reloadTransformers = new Boolean(reloadTransformersStr).booleanValue();

    // create repository using the specified repository root directory
    s_repository = new SdkRepository(repositoryDir, reloadDevices, reloadTransformers);
    s_repository.load();      
  }
      

  /**
   * Sets the global validation flag that storeContent later reads through XML.isValidate. Only
   * "true" in any letter case enables validation; a missing or different value disables it.
   */
  private void setXMLValidation()
  {
    String valMode =
      m_filterConfig.getInitParameter("xml.validation.mode");

    if( "true".equalsIgnoreCase( valMode ) )
      {
        XML.setValidate( true );
      }
    else
      {
        XML.setValidate( false );
      }
  }


  /**
   * The URL is built and logged only at log level 2 or above. The query string, when present, is
   * appended after a question mark.
   */
  private void logRequestURL(SdkRequestWrapper request)
  {
    // only log error message if debugging is enabled
    // and avoid unnecessary string buffer for logging of debug in
    // production code.
    int logLevel = s_logger.getLogLevel();
    if (logLevel >= 2)
    {
      StringBuffer debugMsg = new StringBuffer("Request URL:");
      debugMsg.append(HttpConstants.LINE_SEPARATOR);
      String requestURL = ((HttpServletRequestWrapper)request).getRequestURL().toString();
      debugMsg.append(requestURL);
      String queryString = ((HttpServletRequestWrapper)request).getQueryString();
      if (queryString != null)
      {
        debugMsg.append("?");
        debugMsg.append(((HttpServletRequestWrapper)request).getQueryString());
      }
      s_logger.logInfo(request, debugMsg.toString());
    }
  }


  public static SdkRepository getRepository()
  {
    return s_repository;
  }      

  /**
   * The apps directory is resolved under the web application root and created, along with any
   * missing parent directories, when it does not exist.
   */
  private void initAppsDir()
  {
    String appsDirStr = null;
    // default the apps directory to <context_root>/apps
    if( appsDirStr == null || appsDirStr.length() == 0 )
    {
      appsDirStr = m_servletContext.getRealPath("/apps");
    }
    s_appsDir = new File( appsDirStr );

    if(!s_appsDir.exists() )
      s_appsDir.mkdirs();
  }

  public static File getAppsDir()
  {
    return s_appsDir;
  }

  public static Logger getLogger()
  {
    return s_logger;
  }

  /**
   * Logs the throwable whenever the log level is zero or higher. The response wrapper then sends
   * an error built for the session's device, if a device is known.
   */
  public void reportError(SdkRequestWrapper request,
                          SdkResponseWrapper response,
                          Throwable th)
  {
    Logger logger = Logger.getInstance();
    int logLevel = logger.getLogLevel();
    if (logLevel >= 0) 
    {
      logger.logError(request, th);
    }

    try
    {
      SdkSession session = request.getSdkSession();
      // Before a session exists (the device was not identified) the error goes out without a
      // device content type. Failures while building it are logged and dropped, so reportError
      // never throws back into doFilter.
      SdkDeviceV2 device = (session != null) ? session.getDevice() : null;
      response.sendError(th, device);
    }
    catch (Exception e)
    {
      logger.logError(request, "Ignored error when creating end user error information:"+e);
    }
}

  /**
   * Static so that code running on the same thread within a request can reach the context without
   * it being passed in.
   */
  public static SdkServiceContext lookupServiceContext() 
  {
    // Returns the context of the request this thread is serving through doFilter, or null if
    // the thread is not serving one.
    SdkServiceContext sc = (SdkServiceContext)s_serviceContexts.get();
    return sc;
  }
}
