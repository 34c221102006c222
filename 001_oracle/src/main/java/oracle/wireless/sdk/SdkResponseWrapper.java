package oracle.wireless.sdk;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import oracle.panama.http.HttpConstants;
import oracle.panama.multimedia.ImageRequest;
import oracle.panama.multimedia.ImageResponse;
import oracle.panama.mxml.MResponse;
import oracle.panama.mxml.annotation.MAnnotatorContext;
import oracle.panama.rt.util.CharacterTranscoder;
import oracle.panama.xhtml.XResponse;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xproxy.ProxyHttpServletResponse;
import oracle.wireless.sdk.model.SdkDeviceV2;
import oracle.wireless.sdk.multimedia.SdkImageProcessor;
import oracle.wireless.sdk.rt.SdkServiceContext;
import oracle.wireless.sdk.rt.SdkSession;
import oracle.wireless.sdk.util.Logger;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xforms.doc.XFormsAbstractElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Wraps a (Http)ServletResponse object to allow adding device specific behavior. 
 */
public class SdkResponseWrapper extends HttpServletResponseWrapper 
  implements MResponse, XResponse
{
  private Logger                   m_logger;
  private SdkRequestWrapper        m_request;
  private ProxyHttpServletResponse m_responseBuffer;
  /**
   * The XForms document id that getXhtmlDocumentURL and createIASWURL put in the PAxfdoc
   * parameter; null until set.
   */
  private String                   m_docIdOfRenderableXformsDoc;

  /**
   * Constructor.
   * @param response the actual response object to be wrapped
   * @param request the SDK request wrapper associated with the destination
   * @param responseBuffer the proxy response buffer associated with the request
   */
  public SdkResponseWrapper(HttpServletResponse response,
                            SdkRequestWrapper   request, 
                            ProxyHttpServletResponse responseBuffer)
  {
    super(response);
    m_request = request;
    m_responseBuffer = responseBuffer;
    m_logger = Logger.getInstance();
  }

  /**
   * Write the contents of the String form of the generated web 
   * response to the output stream.
   * @param content the response content
   * @param device
   * @exception IOException thrown in the event of an output exception
   */
  public final void writeContent(String content, SdkDeviceV2 device)
    throws IOException
  {
    writeContent(content, device, device.getContentType());
  }

  /*
   * Helper method writing the content with the given content type.
   */
  public final void writeContent(String content, SdkDeviceV2 device,
                                    String contentType)
    throws IOException
  {
    // Dont send response when the content is null
    if (content==null)
      return;

    // Determine the output byte array using the device encoding 
    byte[] byteArr;
    // The byte array, not the string, sets Content-Length. In UTF-8, "é" is one char but two
    // bytes.
    if (device != null)
    {
      String encoding = device.getEncoding();
      if (encoding != null && encoding.length() > 0)
      {
        // Convert IANA encoding name to Java encoding name
        String javaEncoding = CharacterTranscoder.getJavaEncoding(encoding);
      
        try {
          byteArr = content.getBytes(javaEncoding);
        } catch (UnsupportedEncodingException ignore) {
          // An encoding name Java does not support falls back to the platform default encoding.
          byteArr = content.getBytes();
        }
      }
      else
      {
        byteArr = content.getBytes();
      }
    }
    else
    {
      byteArr = content.getBytes();
    }
    
    // Determine the output content length
    int contentLength = byteArr.length;

    // Write the response body
    super.setContentType(contentType);
    // Type and length are set before the body is written, since writing may commit the response.
    // flushBuffer then commits it.
    super.setContentLength(contentLength);  
    OutputStream out = super.getOutputStream();
    out.write(byteArr);
    super.flushBuffer();

    // Log the response
    logDeviceResponse(content, contentType, contentLength);    
  }

  public final void writeTextContent()
    throws IOException
  {
    String content = m_responseBuffer.getContentAsString();
    String contentType = m_responseBuffer.getContentType();
    int contentLength = m_responseBuffer.getContentLength();
    // Content type and length are copied from the proxy buffer as it recorded them, not recomputed
    // from the text.
    super.setContentType(contentType);
    super.setContentLength(contentLength);
    // the back end's own bytes, which its content type and length describe
    super.getOutputStream().write(m_responseBuffer.getContent());
    super.flushBuffer();

    // Log the response
    logDeviceResponse(content, contentType, contentLength);
  }

  /**
   * Copies the proxy buffer's bytes to the device. The log receives null as content, so only type
   * and length are logged for binary bodies.
   */
  public void writeBinaryContent()
    throws IOException
  {
    byte[] content = m_responseBuffer.getContent();    
    String contentType = m_responseBuffer.getContentType();
    int contentLength = content.length;
    super.setContentType(m_responseBuffer.getContentType());
    super.setContentLength(contentLength);
    OutputStream out = super.getOutputStream();
    out.write(content);
    super.flushBuffer();

    // Log the response
    logDeviceResponse(null, contentType, contentLength);
  }

  /**
   * Logs the device response in the device log
   * @param content the response content
   * @param contentType the response content type
   * @param contentLength the response content length
   */
  private void logDeviceResponse(String content, String contentType,
                                 int contentLength)
  {
    // Check if we need to log the response
    int logLevel = m_logger.getLogLevel();
    // Below level 2 no message is built at all.
    if (logLevel < 2)
    {
      return;
    }

    // Create the device log message
    StringBuffer debugMsg = new StringBuffer();
    debugMsg.append("Mobile WDK Response:");
    debugMsg.append(HttpConstants.LINE_SEPARATOR);
    debugMsg.append("Content-Type: ");
    debugMsg.append(contentType);
    debugMsg.append(HttpConstants.LINE_SEPARATOR);
    debugMsg.append("Content-Length: ");
    debugMsg.append(contentLength);
    if (content != null)
    {    
      debugMsg.append(HttpConstants.LINE_SEPARATOR);
      debugMsg.append(HttpConstants.LINE_SEPARATOR);
      debugMsg.append(content);
      debugMsg.append(HttpConstants.LINE_SEPARATOR);
    }
    
    // Log the device response
    String msg = debugMsg.toString();
    m_logger.logInfo(m_request, msg);
  }

  /**
   * Send the error response.
   * @param th contains the error
   * @param device
   * @exception IOException thrown in the event of an output exception
   */
  public void sendError(Throwable th, SdkDeviceV2 device) 
    throws IOException
  {
    // Set the content type if necessary
    if (device != null)
    {
      String contentType = device.getContentType();
      // The device content type is set before sendError, so the error body carries it.
      super.setContentType(contentType);
    }

    // By default, we issue a server-side error
    int errorCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;   
    String rootCauseMsg = th.getMessage();
    
    // Check the contained exception if any
    if (th instanceof ServletException)
    {
      ServletException se = (ServletException) th;
      Throwable rootCause = se.getRootCause();
      // A ServletException with a root cause reports that cause's message instead of its own.
      if (rootCause != null)
      {
        rootCauseMsg = new StringBuffer()
            .append("Root cause: ").append(rootCause.getMessage()).toString();
      }
      
      // Check if we need to adjust the error code
      if (rootCause instanceof SdkException)
      {
        SdkException sdke = (SdkException) rootCause;
        // Only a valid status code from an SdkException root cause replaces 500. In every other
        // case the status stays 500.
        if (sdke.isStatusCodeValid())
        {
          errorCode = sdke.getStatusCode();
        }        
      }
    }

    // Send sendError to write an error message back to the mobile device   
    super.sendError(errorCode, rootCauseMsg);
    super.flushBuffer();
  }

  /*
   * Method to get the Midtier URL for XHtml Renderer
   */
  public String getMidTierURL(MAnnotatorContext context, Element target)
  {
    return getMidTierURL();
  }

  /*
   * Method to encode URL for XHtml Renderer
   */
  public String encodeURL(MAnnotatorContext context, Element element,
                          String targetURL, String url)
  {
    String iaswurl = encodeURL(element, targetURL, url);
    return iaswurl;
  }

  /*
   * Method to get the Midtier URL for XForms Renderer
   */
  public String getMidTierURL(AbstractViewRenderingContext context,
                              XFormsAbstractElement source, XMLElement target)
  {
    return getMidTierURL();
  }

  private String getMidTierURL()
  {
    SdkServiceContext serviceContext =
                          SdkTranscoder.lookupServiceContext();
    StringBuffer sb = new StringBuffer(512);
    String xhtmlDocumentURL = serviceContext.getXhtmlDocumentURL();
    if (xhtmlDocumentURL == null)
    {
      String requestURL =
        ((HttpServletRequestWrapper) m_request).getRequestURL().toString();
      String servletPath = new StringBuffer().append(
                                       ((HttpServletRequestWrapper) m_request).
                                               getContextPath()).
                               append(
                                       ((HttpServletRequestWrapper) m_request).
                                               getServletPath()).
                               toString();
      // Same cut as getAbsoluteServletURL: the request URL up to the end of the context and
      // servlet path.
      int index = requestURL.indexOf(servletPath);
      String url = requestURL.substring(0, index + servletPath.length());
      sb.append(url);
    }
    else
      sb.append(xhtmlDocumentURL);

    String iaswurl = sb.toString();
    // Unlike the other URL builders, this result is not passed through the container's encodeURL.
    iaswurl = cacheURL(iaswurl);

    return iaswurl;
  }

  /**
   * Method to get XHTML Document URL for XForms Renderer
   * @param context
   * @param source XFormsElement for which URL needs to be create. Can be NULL.
   * @param target XMLElement associated with that for whom URL needs to be created. Can be NULL.
   * @param url extra URL information, passed from the layout engine. Can be NULL
   * @return the XHTML URL
   */
  public String getXhtmlDocumentURL(AbstractViewRenderingContext context,
                                    XFormsAbstractElement source, XMLElement target,
                                    String url)
  {
    // Get XHTML Document URL by looking up the ServiceContext or getting the Request URL
    SdkServiceContext serviceContext =
                          SdkTranscoder.lookupServiceContext();
    StringBuffer sb = new StringBuffer(512);

    String xhtmlDocumentURL = serviceContext.getXhtmlDocumentURL();

    if (xhtmlDocumentURL == null)
    {
      String requestURL =
        ((HttpServletRequestWrapper) m_request).getRequestURL().toString();
      sb.append(requestURL);
    }
    else
      sb.append(xhtmlDocumentURL);

    // Append Document ID
    if (sb.toString().indexOf("?") == -1)
      sb.append('?');
    else
      sb.append('&');
    // If no document id was set, StringBuffer appends "null", giving "PAxfdoc=null".
    sb.append("PAxfdoc");
    sb.append('=');
    sb.append(getDocIdOfRenderableXformsDoc());

    String iaswurl = sb.toString();
    iaswurl = cacheURL(iaswurl);

    // As in encodeURL, container session encoding follows cacheURL.
    iaswurl = super.encodeURL(iaswurl);
    Logger.getInstance().logRT(m_request,
                               "getXhtmlDocumentURL encodeURL() result: " +
                               iaswurl);
    return iaswurl;
  }

  /*
   * Method to encode URL for XForms Renderer
   */
  public String encodeURL(AbstractViewRenderingContext context,
                          XFormsAbstractElement source, XMLElement target,
                          String targetURL, String url)
  {
    String iaswurl = encodeURL((Element) source, targetURL, url);
    return iaswurl;
  }

  public boolean isProtocolSwitch(AbstractViewRenderingContext context,
                                  XFormsAbstractElement source,
                                  XMLElement target)
  {
    // Never reports a protocol switch.
    return false;
  }

  public String encodeURL(Element element, String targetURL, String url)
  {
    return encodeURL(element, targetURL, url, true);
  }

  /**
   * With relativeAllowed false the result always starts with the absolute servlet URL and skips
   * cacheURL, so it can be fetched on its own, as the image processor below does.
   */
  private String
    encodeURL(Element element, String targetURL, String url, boolean relativeAllowed)
  {
    SdkServiceContext serviceContext =
                          SdkTranscoder.lookupServiceContext();
    String iaswurl;
    // In filter mode the target URL is kept unchanged; only the container session encoding below
    // is applied.
    if (serviceContext.isFilterMode())
    {
      iaswurl = url;
    }
    else
    {
      SdkDeviceV2 device = m_request.getSdkSession().getDevice();
      int paged = device.getMediaFeatureInteger("paged");
      
      // Get URL path to the iAS-W servlet
      iaswurl = getURLBeginning(url, device, relativeAllowed);
      
      // Append the remote URL
      StringBuffer urlbuf = new StringBuffer();
      urlbuf.append(iaswurl);      
    // The path form is used only with the long URL format on non-paged devices. Otherwise the
    // target goes escaped into the URL parameter, e.g. "/ctx/srv?URL=" followed by the escaped
    // URL.
    if (SdkContentRetriever.isLongURLFormat() && paged==0 )
      {
        urlbuf.append("/");
        url = modifyRemoteURL(url);
        urlbuf.append(url);
      }
      else
      {
        urlbuf.append("?");
        urlbuf.append("URL"); 
        urlbuf.append("=");
        url = CharacterTranscoder.escapeValue(url);
        urlbuf.append(url);
      }

      iaswurl = urlbuf.toString();

    }

    Logger.getInstance().logRT(m_request, "iaswurl: " + iaswurl);

    if (relativeAllowed)
      iaswurl = cacheURL(iaswurl);

    // Container session encoding runs last, so it applies to the URL as produced by cacheURL.
    iaswurl = super.encodeURL(iaswurl);
    Logger.getInstance().logRT(m_request,
                               "encodeURL() result: " + iaswurl);

    return iaswurl;
  }

  private String getURLBeginning(String targetURL,
                                 SdkDeviceV2 device, boolean relativeAllowed)
  {
    boolean useAbsURL = !device.isSupportsRelativeURL() || !relativeAllowed;
    String rv;
    if (useAbsURL)
    {
      rv = getAbsoluteServletURL();
    }
    else
    {
      // The relative form is the context and servlet path only, e.g. "/ctx/srv".
      rv = new StringBuffer()
        .append(((HttpServletRequestWrapper)m_request).getContextPath())
        .append(((HttpServletRequestWrapper)m_request).getServletPath())
        .toString();
    }
    return rv;
  }

  private String getAbsoluteServletURL()
  {
    String servletPath = new StringBuffer()
             .append(((HttpServletRequestWrapper)m_request).getContextPath())
             .append(((HttpServletRequestWrapper)m_request).getServletPath())
             .toString();
    String requestURL = ((HttpServletRequestWrapper)m_request).getRequestURL().toString();

    int index = requestURL.indexOf(servletPath);
    String url = requestURL.substring(0, index+servletPath.length());
    return url;
  }

  public static String modifyRemoteURL(String s)
  {
	  int index = s.indexOf("://");
	  String url = new StringBuffer().append(s.substring(0,index)).append(s.substring(index+2)).toString();
	  url = url.replace(':','/');
	  return url;
  }
  
  public String encodeURLOld(Element element, String targetURL, String url)
  {
    // Generate the proxy URL or grab the query string for the URL
    // associated with the XForms document.
    String iaswurl = createIASWURL(url);

    iaswurl = cacheURL(iaswurl);

    iaswurl = super.encodeURL(iaswurl);

    return iaswurl;
  }

  /**
   * Method to get style attribute for an element.
   * @param node XMLElement for which style attribute needs to queried
   * @param attribute Name of the style attribute. e.g. "width" or "height"
   * @return style attribute value in pixels
   */
  public int getStyleAttribute(XMLElement node, String attribute)
  {
    // Get attribute value from style namespace
    String aVal = node.getAttributeNS(ViewConstants.STYLE_NS_URI, attribute);
    // Missing or empty values are inherited from the parent element. "auto", em and percent sizes
    // return 0, meaning no pixel size, as do other units. A "px" value is parsed, and a
    // non-integer number there throws NumberFormatException.
    if (aVal != null && !"".equals(aVal))
    {
      // Handle the first case where 'auto' is specified
      if (aVal.equalsIgnoreCase("auto") || aVal.endsWith("em") ||
          aVal.endsWith("%"))
        return 0;


      if (aVal.endsWith("px"))
        return Integer.parseInt(aVal.substring(0, aVal.length() - 2));


    }
    else
    {
      // Get value from parent node; the root element's parent is the document
      Node parent = ((XMLNode) node).getParentNode();
      if (parent instanceof XMLElement)
        return getStyleAttribute((XMLElement) parent, attribute);
    }

    // In other cases return 0
    return 0;
  }

  /**
   * Rewrite given multimedia URL to a URL handled by the multimedia proxy to adapt
   * multimedia content to the display characteristics of a specific device.
   * @param context Rendering context
   * @param source XFormsElement for which URL needs to be created. Can be null.
   * @param target Map associated with the multimedia object
   * @param targetURL name of the attribute in source containing targetURL. Can be NULL
   * @param multimediaType Type of the multimedia object (audio, image, ...)
   * @param adaptSize boolean to indicate whether the size of the multimedia object needs to be adapted
   * @param url URL of the multimedia object
   * @return the iAS-W URL
   */
  public String rewriteMultimediaURL(AbstractViewRenderingContext context,
                                     XFormsAbstractElement source,
                                     XMLElement target, String targetURL,
                                     int multimediaType, boolean adaptSize,
                                     String url)
  {
    // Only images are rewritten.
    if (multimediaType == 1)
    {
      // Create a multimedia request
      try
      {
        // Only images (type 1) get here. Any exception in this block, including
        // NumberFormatException from a non-numeric height or width attribute, is logged and the
        // unchanged url is returned.
        SdkImageProcessor processor =
          SdkImageProcessor.getInstance();
        
        // Encode the URL first, using an absolute servlet URL

        String encURL = encodeURL(source, targetURL, url, false);
        // The URL was encoded absolute and uncached, so the image processor can fetch it directly.
        ImageRequest irequest = new ImageRequest(encURL);

        if (adaptSize)
        {
          // Set the desired image height
          int ht = getStyleAttribute(target, "height");
          // A non-zero style value wins. A value of 0 means auto, em, percent or nothing set, so
          // the plain height attribute is tried next.
          if (ht != 0)
          {
            irequest.setDesiredImageHeight(ht);
          }
          else
          {
            String htString = target.getAttribute("height");
            if (!"".equals(htString) && htString != null)
            {
              int h = Integer.parseInt(htString);
              irequest.setDesiredImageHeight(h);
            }
          }

           // Set the desired image width
          int wd = getStyleAttribute(target, "width");
          // Same order as for height: style width first, then the width attribute.
          if (wd != 0)
          {
            irequest.setDesiredImageWidth(wd);
          }
          else
          {
            String wdString = target.getAttribute("width");
            if (!"".equals(wdString) && wdString != null)
            {
              int w = Integer.parseInt(wdString);
              irequest.setDesiredImageWidth(w);
            }
          }
        }
        else
        {
          // Use max dimensions
          irequest.setDesiredImageHeight(99999);
          irequest.setDesiredImageWidth(99999);
        }

        // Set the MimeType of the input
        String mimeType = target.getAttribute("type");
        if (!"".equals(mimeType) && mimeType != null)
        {
          irequest.setInputMimeType(mimeType);
        }

        // Process the image
        ImageResponse iResponse = processor.process(irequest, m_request);
        // Get the new URL
        return iResponse.getURL();
      }
      catch (Exception e)
      {
        m_logger.logInfo(m_request,
                         "MultimediaException " + e.getMessage());
      }
    }

    return url;
  }

  private String createIASWURL(String absurl)
  {
    StringBuffer iaswurl = new StringBuffer();

    // A non-empty URL is returned as is. Otherwise the result points back at this request with the
    // XForms document id.
    if (absurl != null && absurl.length() > 0)
    {
      iaswurl.append(absurl);
    }
    else
    {
      iaswurl.append(((HttpServletRequestWrapper) m_request).getRequestURL());
      iaswurl.append('?');
      iaswurl.append("PAxfdoc");
      iaswurl.append('=');
      iaswurl.append(getDocIdOfRenderableXformsDoc());
    }

    String rv = iaswurl.toString();
    Logger.getInstance()
          .logInfo(m_request,
                   "Result of createIASWURL: " + rv);
    return rv;
  }

  public String getDocIdOfRenderableXformsDoc()
  {
    return m_docIdOfRenderableXformsDoc;
  }

  public void setDocIdOfRenderableXformsDoc(String docIdOfRenderableXformsDoc)
  {
    this.m_docIdOfRenderableXformsDoc = docIdOfRenderableXformsDoc;
  }


  private String cacheURLNew(String originalURL)
  {
    return originalURL;
  }

  private String cacheURL(String originalURL)
  {
    Logger logger = Logger.getInstance();
    logger.logRT(m_request,
                 "In cacheURL(): original URL = " + originalURL);

    String targetURL = null;
    String paramURL = null;
    int index;

    //  add PAencoding parameter if browser encoding details available
    String encoding =
      m_request.getParameter("PAencoding");
    // The encoding and referer parameters are added before the split, so they end up inside the
    // cached query string rather than in the visible URL.
    if (encoding != null)
    {
      index = originalURL.indexOf('?');

      if (index > -1)
        originalURL = originalURL + '&';
      else if (index != (originalURL.length() - 1))
        originalURL = originalURL + '?';

      originalURL =
          originalURL + "PAencoding" + '=' + encoding;
    }

    SdkServiceContext serviceContext =
                          SdkTranscoder.lookupServiceContext();
    String refererURLStr = serviceContext.getRefererURL();
    // A referer from the service context takes precedence over the PAreferer request parameter.
    if (refererURLStr == null)
    {
      refererURLStr =
          m_request.getParameter("PAreferer");
    }
    if (refererURLStr != null)
    {
      index = originalURL.indexOf('?');

      if (index > -1)
        originalURL = originalURL + '&';
      else if (index != (originalURL.length() - 1))
        originalURL = originalURL + '?';

      originalURL =
          originalURL + "PAreferer" + '=' + refererURLStr;
    }

    logger.logRT(m_request,
                 "In cacheURL(): original URL after adding encoding parameter = " +
                 originalURL);

    index = originalURL.indexOf('?');
    if (index > -1)
    {
      targetURL = originalURL.substring(0, index);
      paramURL = originalURL.substring(index + 1);
    }
    else
    {
      // No query string: the whole URL is the target
      targetURL = originalURL;
      // A URL without '?' still gets a cache entry, holding the empty string.
      paramURL = "";
    }

    SdkSession session = m_request.getSdkSession();
    String cacheKey = session.getNewCacheKey(paramURL);
    session.cacheURL(cacheKey, paramURL);


    StringBuffer newURL = new StringBuffer();

    newURL.append(targetURL);
    newURL.append("?");
    newURL.append(session.getSessionURL());
    newURL.append("&");
    newURL.append("PAckey");
    newURL.append("=");
    newURL.append(cacheKey);
    newURL.append("!");

    String rv = newURL.toString();
    logger.logRT(m_request, "In cacheURL(): result = " + rv);
    return rv;
  }

  public String getServiceHomeURL()
  {
    return null;
  }

  public void rewriteMobileScriplets(Element element)
  {
  }

}
