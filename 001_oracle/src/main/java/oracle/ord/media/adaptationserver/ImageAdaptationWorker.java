package oracle.ord.media.adaptationserver;

import HTTPClient.HTTPConnection;
import HTTPClient.HttpURLConnection;

import com.sun.media.jai.codec.FileCacheSeekableStream;
import com.sun.media.jai.codec.MemoryCacheSeekableStream;
import com.sun.media.jai.codec.SeekableStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.ord.im.OrdHttpUploadFile;
import oracle.ord.im.OrdHttpUploadFormData;
import oracle.ord.media.img.CvtCore;
import oracle.ord.media.img.ImgProps;
import oracle.panama.http.HttpConstants;

/**
 * <p>Performs image adaptation on behalf of a servlet.  This class
 * manages some of the details of doing the adaptation, including
 * keeping a cache of prepared request parameters.</p>
 */

public class ImageAdaptationWorker
{

  private int m_maxImageMemSize = 2048;
  private boolean m_debug;
  private Hashtable m_mimeToFileformat =  new Hashtable();
  private Hashtable m_fileformatToMime =  new Hashtable();
  private Hashtable m_mimeToFileExt =  new Hashtable();

  private HttpServlet m_httpServlet;

  private static String [][] s_ff2Mime =
  {
    { "WBMP", "image/vnd.wap.wbmp" },
    { "GIFF", "image/gif"          },
    { "JFIF", "image/jpeg"         },
    { "PNGF", "image/png"          },
    { "BMPF", "image/x-ms-bmp"     },
    { "CALS", "image/x-cals"       },
    { "PBMF", "image/x-portable-bitmap" },
    { "PGMF", "image/x-portable-graymap" },
    { "PICT", "image/x-pict" },
    { "PNMF", "image/x-portable-anymap" },
    { "PPMF", "image/x-portable-pixmap" },
    { "RASF", "image/x-cmu-raster" },
    { "TIFF", "image/tiff" }
  };
  private static String [][] s_mime2ff =
  {
    { "image/vnd.wap.wbmp", "WBMP" },
    { "image/gif", "GIFF" },
    { "image/jpeg", "JFIF" },
    { "image/jpg", "JFIF" },
    { "image/jpe", "JFIF" },
    { "image/x-png", "PNGF" },
    { "image/png", "PNGF" },
    { "image/x-ms-bmp", "BMPF" },
    { "image/bmp", "BMPF" },
    { "image/x-cals", "CALS" },
    { "image/x-portable-bitmap", "PBMF" },
    { "image/x-portable-graymap", "PGMF" },
    { "image/x-pict", "PICT" },
    { "image/x-portable-anymap", "PNMF" },
    { "image/x-portable-pixmap", "PPMF" },
    { "image/x-cmu-raster", "RASF" },
    { "image/tiff", "TIFF" }
  };
  private static String [][] s_mime2FileExt =
  {
    { "image/vnd.wap.wbmp", ".wbmp" },
    { "image/gif", ".gif" },
    { "image/jpeg", ".jpg" },
    { "image/jpg", ".jpg" },
    { "image/jpe", ".jpg" },
    { "image/x-png", ".png" },
    { "image/png", ".png" },
    { "image/x-ms-bmp", ".bmp" },
    { "image/bmp", ".bmp" },
    { "image/x-cals", ".cals" },
    { "image/x-portable-bitmap", ".pbm" },
    { "image/x-portable-graymap", ".pgm" },
    { "image/x-pict", ".pct" },
    { "image/x-portable-anymap", ".pnm" },
    { "image/x-portable-pixmap", ".ppm" },
    { "image/x-cmu-raster", ".ras" },
    { "image/tiff", ".tif" }
  };

  private static String [] s_giffContentTable =
      { "8BITBIPLUT", "4BITBIPLUT", "MONOCHROME" };

  // This class holds all the params that are used during
  // the processing of a request.
  class RequestParams
  {
    URL url;
    HttpURLConnection inImgConn;
    String imageURL;
    String outMimetype;
    String outContentFormat;
    int outW, outH;
    SeekableStream ss;
    String inContentType;
    int inImgSize;
    boolean maintainRatio, downloadAsFile;
    String cookie;
    InputStream imageInputStream;
    String outFilename;
    int maxDocSize;
    File tempOutFile = null;
    File tempInFile = null;
    boolean prepare;
    int id;
    boolean idSet;
  }

  // Object to hold params prepared by a preparation request.
  class PrepObj
  {
    String p_imageURL  = null;
    String p_outMimetype;
    int p_outW, p_outH;
    int p_maxDocSize;
    boolean p_maintainRatio, p_downloadAsFile;
    String p_outContentFormat;
  }

  private int m_prepSize = 2000;

  private static LinkedLRUHash s_prepObjs;

  private boolean m_useProxyAuthentication;
  private String m_proxyPassword;
  private String m_proxyUsername;

  /**
   * <p>The constructor that creates a new instance of ImageAdaptationWorker</p>
   * @param useProxy Is HTTP proxying used to connect to the image server
   * @param proxyHost The host to use as a proxy
   * @param proxyPort The port of the proxy
   * @param proxyNonHosts The hosts for which the proxy will not be used
   * @param useProxyAuth Is proxy authentication used
   * @param proxyAuthUser The proxy authentication username
   * @param proxyAuthPassword The proxy authentication password
   * @param maxImageMemSize The maximum image size that will be processed in memory
   * @param clientURLTimeout The HTTP client timeout
   * @param prepCacheSize The number of prepared image parameters that can be cached
   * @param dbg Is the debug mode used
   * @param servlet The HttpServlet instance
   */
  ImageAdaptationWorker(boolean useProxy,
    String proxyHost,
    String proxyPort,
    String proxyNonHosts,
    boolean useProxyAuth,
    String proxyAuthUser,
    String proxyAuthPassword,
    int maxImageMemSize,
    int clientURLTimeout,
    int prepCacheSize,
    boolean dbg,
    HttpServlet servlet)
  {
    if (useProxy)
    {
      if (proxyHost != null)
        System.setProperty("http.proxyHost", proxyHost);
      if (proxyPort != null)
        System.setProperty("http.proxyPort", proxyPort);
      if (proxyNonHosts != null)
        System.setProperty("http.nonProxyHosts", proxyNonHosts);
    }

    if (useProxyAuth)
    {
      m_useProxyAuthentication = true;
      m_proxyUsername = proxyAuthUser;
      m_proxyPassword = proxyAuthPassword;
    }

    m_maxImageMemSize = maxImageMemSize;
    HTTPConnection.setDefaultTimeout(clientURLTimeout);
    m_debug = dbg;
    m_httpServlet = servlet;
    CvtCore.setClientSide(true);

    for (int i=0;i<s_mime2ff.length;i++)
      m_mimeToFileformat.put(s_mime2ff[i][0], s_mime2ff[i][1]);

    for (int i=0;i<s_ff2Mime.length;i++)
      m_fileformatToMime.put(s_ff2Mime[i][0], s_ff2Mime[i][1]);

    for (int i=0;i<s_mime2FileExt.length;i++)
      m_mimeToFileExt.put(s_mime2FileExt[i][0], s_mime2FileExt[i][1]);

    s_prepObjs = new LinkedLRUHash(this);
    s_prepObjs.setMaxEntries(prepCacheSize);

    System.setProperty("java.protocol.handler.pkgs", "HTTPClient");

  }

  // Copy the inputStream to the outputStream and flush the outputStream.
  private void copyStream(InputStream in, OutputStream out) throws IOException
  {
    byte[] b = new byte[512];
    int read;

    while ((read = in.read(b)) != -1)
       out.write(b, 0, read);
    out.flush();
  }

  /**
   * <p>Send the inputStream to the browser.</p>
   * @param resp The response object
   * @param mimeType The mime type
   * @param in The input stream
   * @throws IOException Throws IOException
   */
  private void sendImage(HttpServletResponse resp,
                 String mimeType,
                 InputStream in)
    throws IOException
  {
    resp.setContentType(mimeType);
    copyStream(in, resp.getOutputStream());
    resp.getOutputStream().close();
    in.close();
  }

  // Get a file format string for a mime type.
  private String makeFileFormat(String mimeType)
  {
    String ret = (String )m_mimeToFileformat.get(mimeType);
    if (ret == null)
      ret = mimeType.substring(mimeType.indexOf('/') + 1).toUpperCase();

    return ret;
  }

  // Get a mime type for a file format.
  private String makeMimeType(String ff)
  {
    String ret = (String)m_fileformatToMime.get(ff);
    if (ret == null)
      ret = new StringBuffer().append("image/")
                               .append(ff.toLowerCase()).toString();
    return ret;
  }

  // Get a file extension for a mime type.
  private String makeFileExtension(String mimeType)
  {
    String ret = (String)m_mimeToFileExt.get(mimeType);
    if (ret == null)
        ret = new StringBuffer().append(".")
                .append(mimeType.substring(mimeType.indexOf('/') + 1)
                                .toLowerCase()).toString();
    return ret;
  }

  /**
   * <p>Send an error to the browser and write the exception
   * to the servlet log.  In debug mode the stack trace is also
   * sent to the browser.</p>
   * @param e The exception
   * @param responseCode The HTTP response code
   * @param response The response object
   * @param rp The RequestParams object
   * @throws IOException Throws IOException
   */
  private void processException(Exception e,
                int responseCode,
                HttpServletResponse response,
                RequestParams rp)
    throws IOException
  {
    if (rp.tempOutFile != null)
    {
      rp.tempOutFile.delete();
      rp.tempOutFile = null;
    }
    if (rp.tempInFile != null)
    {
      rp.tempInFile.delete();
      rp.tempInFile = null;
    }
    if (m_debug)
    {
      response.setStatus(responseCode);
      response.setContentType("text/plain");
      PrintStream ps = new PrintStream(response.getOutputStream());
      e.printStackTrace(ps);
      ps.flush();
    }
    ((GenericServlet)m_httpServlet).log("Error in image conversion", e);

    if (!response.isCommitted())
      response.sendError(responseCode, e.getMessage());
  }

  // Set default parameters into the RequestParams object.
  private void setParameterDefaults(RequestParams rp)
  {
    rp.outH = -1;
    rp.outW = -1;
    rp.maintainRatio = true;
    rp.downloadAsFile = false;
    rp.outFilename = null;
    rp.maxDocSize = Integer.MAX_VALUE;
    rp.prepare = false;
    rp.id = -1;
    rp.idSet = false;

  }

  /**
   * <p>Get conversion parameters from a
   * multipart form.</p>
   * @param request The request object
   * @param rp The RequestParams object
   * @throws IOException IOException
   */
  private void captureMultipartFormConversionParameters(
    HttpServletRequest request,
    RequestParams rp)
    throws IOException
  {
    OrdHttpUploadFormData formData = new OrdHttpUploadFormData(request);
    formData.parseFormData();

    try
    {
      setParameterDefaults(rp);

      rp.outMimetype = formData.getParameter("mt");

      String p = formData.getParameter("w");
      if (p != null)
      {
        try { rp.outW = Integer.decode(p).intValue(); } catch (Exception e) { }
      }
      p = formData.getParameter("h");
      if (p != null)
      {
        try { rp.outH = Integer.decode(p).intValue(); } catch (Exception e) { }
      }
      p = formData.getParameter("mds");
      if (p != null)
      {
        try { rp.maxDocSize = Integer.decode(p).intValue(); }
        catch (Exception e) { }
      }
      p = formData.getParameter("mr");
      if (p != null)
        rp.maintainRatio = !p.equalsIgnoreCase("false");

      rp.downloadAsFile = true;
      rp.prepare = false;

      rp.outContentFormat = formData.getParameter("cf");
      if (rp.outContentFormat !=null && rp.outContentFormat.length() == 0)
        rp.outContentFormat = null;
    }
    catch (Exception e)
    {
      // Any exceptions in parsing get the defaults, which are already set.
    }

    Enumeration e = formData.getFileParameterNames();

    OrdHttpUploadFile image;

    image = formData.getFileParameter((String)e.nextElement());

    rp.imageInputStream = image.getInputStream();
    rp.inContentType = image.getMimeType();
    rp.inImgSize = image.getContentLength();
    rp.outFilename = image.getSimpleFileName();

  }

  /**
   * <p>Capture request parameters.</p>
   * @param request The Request object
   * @param rp The RequestParams object
   * @throws IOException IOException
   */
  private void captureRequestConversionParameters(
                HttpServletRequest request,
                RequestParams rp)
    throws IOException

  {
    try
    {
      setParameterDefaults(rp);

      rp.imageURL = request.getParameter("url");
      rp.outMimetype = request.getParameter("mt");

      String p = request.getParameter("w");
      if (p != null)
      {
        try { rp.outW = Integer.decode(p).intValue(); } catch (Exception e) { }
      }
      p = request.getParameter("h");
      if (p != null)
      {
        try { rp.outH = Integer.decode(p).intValue(); } catch (Exception e) { }
      }
      p = request.getParameter("mds");
      if (p != null)
      {
        try { rp.maxDocSize = Integer.decode(p).intValue(); }
        catch (Exception e) { }
      }
      p = request.getParameter("mr");
      if (p != null)
        rp.maintainRatio = !p.equalsIgnoreCase("false");

      p = request.getParameter("df");
      if (p != null)
        rp.downloadAsFile = !p.equalsIgnoreCase("false");

      p = request.getParameter("p");
      if (p != null)
        rp.prepare = !p.equalsIgnoreCase("false");

      rp.outContentFormat = request.getParameter("cf");
      if (rp.outContentFormat !=null && rp.outContentFormat.length() == 0)
        rp.outContentFormat = null;

      rp.cookie = request.getHeader("Cookie");

      p = request.getParameter("id");
      if (p != null)
      {
        rp.id = Integer.decode(p).intValue();
        rp.idSet = true;
      }
    }
    catch (Exception e)
    {
      // Any exceptions in parsing get the defaults, which are already set.
    }

    if ((m_debug) &&
        ((rp.imageURL == null) ||
          (rp.imageURL.length() == 0)))
    {
      rp.imageURL = new StringBuffer()
              .append("http://")
              .append(request.getServerName())
              .append(":")
              .append(request.getServerPort()).toString();
      rp.imageURL =
        new StringBuffer().append(rp.imageURL)
                  .append(request.getContextPath())
                  .append("/XTRA/oralogo.gif").toString();
    }

    if (((rp.imageURL == null) ||
        (rp.imageURL.length() == 0)) &&
        !rp.idSet)
      throw new IOException();
  }

  // Get the image from an Image URL and initialize the input stream to it.
  private void openImgURL(RequestParams rp) throws IOException
  {
    rp.url = new URL(rp.imageURL);

    // Use HTTP client
    rp.inImgConn = new HttpURLConnection(rp.url);
    if (m_useProxyAuthentication)
    {
      String password =
        new StringBuffer().append(m_proxyUsername)
                  .append(":")
                  .append(m_proxyPassword).toString();
      String auth =
        new StringBuffer().append("Basic ")
                  .append(Base64.getEncoder().encodeToString(password.getBytes()))
                  .toString();
      rp.inImgConn.setRequestProperty("Proxy-Authorization", auth);
    }
    if (rp.cookie != null)
      rp.inImgConn.setRequestProperty("Cookie", rp.cookie);
    // the SDK's own user agent, which the transcoder filter passes through untouched
    rp.inImgConn.setRequestProperty("User-Agent", HttpConstants.PTG_9040_USER_AGENT_PREFIX + ")");

    rp.inImgConn.connect();
    rp.inContentType = rp.inImgConn.getContentType();
    rp.inImgSize = rp.inImgConn.getContentLength();
    rp.imageInputStream = rp.inImgConn.getInputStream();
    rp.outFilename = rp.url.getFile();
  }

  // Save parameters for multi-step conversion.  The request url and
  // query string are hashed to generate a key.
  private synchronized void storePreparedParameters(HttpServletRequest request,
                        HttpServletResponse response,
                        RequestParams rp)
    throws Exception
  {
    PrepObj p = new PrepObj();
    p.p_imageURL = rp.imageURL;
    p.p_outMimetype = rp.outMimetype;
    p.p_outW = rp.outW;
    p.p_outH = rp.outH;
    p.p_maxDocSize = rp.maxDocSize;
    p.p_maintainRatio = rp.maintainRatio;
    p.p_downloadAsFile = rp.downloadAsFile;
    p.p_outContentFormat = rp.outContentFormat;

    String request_url = request.getRequestURL().toString();
    String queryString  = request.getQueryString();
    String s = new StringBuffer().append(request_url)
                                  .append(queryString).toString();
    int hc = s.hashCode();
    Integer id = new Integer(hc);

    response.setContentType( "text/plain" );
    response.setHeader("OracleImgAdaptServletImgID", id.toString());
    response.getWriter().println(id.toString());

    s_prepObjs.put(id, p);
  }

  // Get saved parameters for multi-step conversion.  This only gets called
  // when the id parameter on the request is set.
  private synchronized void restorePreparedParams(RequestParams rp)
  {
    PrepObj p = (PrepObj)s_prepObjs.get(new Integer(rp.id));
    if (p == null)
    {
      // We don't have any prepared parameter for this id.
      rp.imageURL = null;
    }
    else
    {
      rp.imageURL = p.p_imageURL;
      rp.outMimetype = p.p_outMimetype;
      rp.outW = p.p_outW;
      rp.outH = p.p_outH;
      rp.maxDocSize = p.p_maxDocSize;
      rp.maintainRatio = p.p_maintainRatio;
      rp.downloadAsFile = p.p_downloadAsFile;
      rp.outContentFormat = p.p_outContentFormat;
    }
  }

  /**
   * <p>Copy headers from the Image URL to the response.</p>
   * @param response The response object
   * @param rp The RequestParams object
   */
  private void copyURLResponseHeaderToResponse(
                        HttpServletResponse response,
                        RequestParams rp)
  {
    for (int i = 0 ; ; i++) {
      String headerFieldKey = rp.inImgConn.getHeaderFieldKey(i);
      if (headerFieldKey==null)
        break;
      if (headerFieldKey.equalsIgnoreCase("content-type") == false &&
          headerFieldKey.equalsIgnoreCase("content-disposition") == false &&
          headerFieldKey.equalsIgnoreCase("content-length") == false &&
          headerFieldKey.equalsIgnoreCase("transfer-encoding") == false)
      {
        response.setHeader(headerFieldKey,
                           rp.inImgConn.getHeaderField(i));
      }
    }
  }

  /**
   * <p>The HttpServlet calls this method to perform
   * the image adaptation work.</p>
   * @param request The request object
   * @param response The response object
   * @throws ServletException ServletException
   * @throws IOException IOException
   */
  public void processServletRequest(HttpServletRequest request,
                    HttpServletResponse response)
    throws ServletException,
       IOException
  {
    RequestParams rp = new RequestParams();

    String postedType = request.getContentType();
    try
    {
      if (postedType != null &&
          postedType.toLowerCase().startsWith("multipart/form-data"))
      {
        // This request has multipart form content
        captureMultipartFormConversionParameters(request, rp);
      }
      else
      {
        captureRequestConversionParameters(request, rp);
        if (rp.idSet)
        {
          // Get the prepared parameters
          restorePreparedParams(rp);
          if (rp.imageURL == null)
          {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
          }
        }
        else
        {
          if (rp.prepare)
          {
            // Save the parameters and return the id
            storePreparedParameters(request, response, rp);
            return;
          }
        }
        openImgURL(rp);
        copyURLResponseHeaderToResponse(response, rp);
      }
    }
    catch (Exception e)
    {
      processException(e, HttpServletResponse.SC_NOT_FOUND, response, rp);
      return;
    }

    if (rp.outMimetype == null)
      rp.outMimetype = rp.inContentType;

    if ((rp.outW == -1) &&
    (rp.outH == -1) &&
    ((rp.outMimetype == rp.inContentType) ||
     rp.outMimetype.equals(rp.inContentType)) &&
    ((rp.outContentFormat == null) ||
     (rp.outContentFormat.length() == 0)))
    {
      // No conversion is required.  Just send the stream to the browser.
      sendImage(response, rp.inContentType,
        rp.imageInputStream);
      return;
    }

    if (rp.inImgSize < m_maxImageMemSize)
      rp.ss = new MemoryCacheSeekableStream(rp.imageInputStream);
    else
      rp.ss = new FileCacheSeekableStream(rp.imageInputStream);

    try
    {
      response.setContentType(rp.outMimetype);

      if (rp.downloadAsFile)
      {
        if (rp.outFilename == null || rp.outFilename.length() == 0)
          rp.outFilename = "*";

        int dotIndex = rp.outFilename.indexOf('.');
        if (dotIndex > 0)
          rp.outFilename = rp.outFilename.substring(0, dotIndex);

        rp.outFilename = new StringBuffer().append(rp.outFilename)
             .append(makeFileExtension(rp.outMimetype)).toString();

        response.setHeader("content-disposition",
          new StringBuffer().append("attachment; filename=")
          .append(rp.outFilename).toString());
      }

      if (((rp.maxDocSize < Integer.MAX_VALUE) &&
         rp.outMimetype.equalsIgnoreCase("image/gif")))
      {
        maxDocSizeProcessGIFF(response, rp);
      }
      else
      {
        CvtCore.convertForWireless(rp.ss, rp.outW, rp.outH,
             rp.maintainRatio,
             makeFileFormat(rp.outMimetype),
             rp.outContentFormat,
             response.getOutputStream());
      }

      rp.ss.close();
      rp.imageInputStream.close();
      response.getOutputStream().close();
    }
    catch (Exception e)
    {
      try { rp.ss.close(); } catch (IOException ioe) { }
      try { rp.imageInputStream.close(); } catch (IOException ioe) { }
      processException(e, HttpServletResponse.SC_NOT_FOUND, response, rp);
    }
  }

  // Process giff's to keep them under rp.maxDocSize.
  private void maxDocSizeProcessGIFF(HttpServletResponse response,
                    RequestParams rp)
    throws Exception
  {
    FileOutputStream fos = null;
    FileInputStream fis = null;

    ByteArrayOutputStream outBaos = null;
    ByteArrayInputStream inBais = null;

    double multiplier = 0.0;
    rp.tempOutFile = rp.tempInFile = null;

    // read the input stream into a temp file
    // if its under m_maxImageMemSize we will hold it in memory
    if (rp.inImgSize < m_maxImageMemSize)
    {
      outBaos = new ByteArrayOutputStream();
      copyStream(rp.imageInputStream, outBaos);
      inBais = new ByteArrayInputStream(outBaos.toByteArray());
      outBaos.close();
      outBaos = null;
    }
    else
    {
      rp.tempInFile = File.createTempFile("ordin", "img");
      rp.tempInFile.deleteOnExit();
      fos = new FileOutputStream(rp.tempInFile);
      copyStream(rp.imageInputStream, fos);
      fos.flush();
      fos.close();
    }
    rp.ss.close();

    // What content format are we to use?
    int pixelDepth;
    if (rp.outContentFormat != null && !rp.outContentFormat.equals(""))
    {
      if (rp.outContentFormat.toUpperCase().startsWith("1BIT") ||
        rp.outContentFormat.equalsIgnoreCase("MONOCHROME"))
      {
        pixelDepth = 1;
      }
      else
        if (rp.outContentFormat.toUpperCase().startsWith("2BIT"))
          pixelDepth = 2;
       else
          if (rp.outContentFormat.toUpperCase().startsWith("4BIT"))
            pixelDepth = 4;
          else
            pixelDepth = 8;
    }
    else
    {
      pixelDepth = 8;
      rp.outContentFormat = "8BITBIPLUT";
    }

    // Within reason, predict if the output image will be larger than our
    // max memory size.  If so just go straight to a file.
    int rawImgSize = (rp.outW * rp.outH * pixelDepth)/8;
    OutputStream os;
    boolean isFile;
    if (rawImgSize > (m_maxImageMemSize * 3))
    {
      // just go straight to a file
      rp.tempOutFile = File.createTempFile("ordout", "img");
      rp.tempOutFile.deleteOnExit();
      fos = new FileOutputStream(rp.tempOutFile);
      os = fos;
      isFile = true;
    }
    else
    {
      outBaos = new ByteArrayOutputStream();
      os = outBaos;
      isFile = false;
    }

    // Now we keep looping until we get an acceptable size
    while (true)
    {
      if (rp.inImgSize < m_maxImageMemSize)
      {
        rp.ss = new MemoryCacheSeekableStream(inBais);
      }
      else
      {
        if (fis != null)
          fis.close();
        fis = new FileInputStream(rp.tempInFile);
        rp.ss = new FileCacheSeekableStream(fis);
      }
      ImgProps props = CvtCore.convertForWireless(
                rp.ss, rp.outW, rp.outH,
                rp.maintainRatio,
                makeFileFormat(rp.outMimetype),
                rp.outContentFormat, os);

      int imgSize;
      if (isFile)
        imgSize = (int)rp.tempOutFile.length();
      else
        imgSize = outBaos.size();

      if (imgSize < rp.maxDocSize)
      {
        // Yea!  Its good.
        if (fis != null)
          fis.close();
        if (isFile)
        {
          fos.close();
          fis = new FileInputStream(rp.tempOutFile);
          sendImage(response, rp.outMimetype, fis);
        }
        else
        {
          response.setContentType(rp.outMimetype);
          outBaos.writeTo(response.getOutputStream());
          response.getOutputStream().flush();
          response.getOutputStream().close();
        }
        if (rp.tempOutFile != null)
        {
          rp.tempOutFile.delete();
          rp.tempOutFile = null;
        }
        if (rp.tempInFile != null)
        {
          rp.tempInFile.delete();
          rp.tempInFile = null;
        }
        return;
      }

      if (pixelDepth > 1)
      {
        // can we decrease content format?
        rp.outContentFormat = props.getContentFormat();
        int i;
        for (i=0; i<s_giffContentTable.length-1; i++)
        {
          if (rp.outContentFormat.toUpperCase().startsWith(
            s_giffContentTable[i].substring(0,4)))
            break;
        }
        int j = imgSize/rp.maxDocSize;
        int halfs = 0;   // how many times can we divide by two?
        while (j>0)
        {
          halfs++;
          j = j/2;
        }
        i = i + halfs;
        if (i >= s_giffContentTable.length)
          i = s_giffContentTable.length-1;
        rp.outContentFormat = s_giffContentTable[i];
        pixelDepth = s_giffContentTable.length - i;
      }
      else
      {
        if (multiplier == 0.0)
        {
          multiplier = Math.sqrt((double)rp.maxDocSize/imgSize);
          multiplier = multiplier * .85; // be a bit conservative
        }
        else
        {
          multiplier = .85;  // hope this is sufficient
        }

        // resize, from the size written when no width or height was asked for
        if (rp.outW <= 0 || rp.outH <= 0)
        {
          rp.outW = props.getWidth();
          rp.outH = props.getHeight();
        }
        rp.outW = (int)(rp.outW * multiplier);
        rp.outH = (int)(rp.outH * multiplier);
      }

      // reset the input stream
      rp.ss.close();
      if (rp.inImgSize < m_maxImageMemSize)
        inBais.reset();
      else
      {
        fis.close();
        fis = new FileInputStream(rp.tempInFile);
        rp.ss = new MemoryCacheSeekableStream(fis);
      }
      // reset the output stream
      if (isFile)
      {
        fos.close();
        rp.tempOutFile.delete();
        rp.tempOutFile = File.createTempFile("ordout", "img");
        rp.tempOutFile.deleteOnExit();
        fos = new FileOutputStream(rp.tempOutFile);
        os = fos;
      }
      else
      {
        outBaos.reset();
        os = outBaos;
      }
    }
  }

  /**
   * <p>Linked Least Recently Used Hash.  An HashTable
   * implementation that will only grow to a maximum size,</p>
   */
  static class LinkedLRUHash extends Hashtable
  {
    private final ImageAdaptationWorker worker;

    private class myEntry
    {
      private myEntry before, after;
      private Object myObj, myKey;

      myEntry(Object k, Object o)
      {
        myKey = k;
        myObj = o;

        before = null;
        after = null;
      }

      void remove()
      {
        before.after = after;
        after.before = before;
      }

      void addBefore(myEntry existingEntry)
      {
        after  = existingEntry;
        before = existingEntry.before;
        before.after = this;
        after.before = this;
      }

      void recordAccess()
      {
        remove();
        addBefore(header);
      }
    };

    private transient myEntry header;  // Circular list header
    private int maxSize;

    LinkedLRUHash(ImageAdaptationWorker worker)
    {
      this.worker = worker;
      maxSize       = 2000;

      header        = new myEntry(null,null);
      header.before = header.after = header;
    }

    public synchronized void setMaxEntries(int max)
    {
      maxSize = max;
    }

    public synchronized void clear()
    {
      super.clear();
      header.before = header.after = header;
    }

    public synchronized Object get(Object key)
    {
      myEntry e = (myEntry)super.get(key);
      if (e == null)
        return null;
      e.recordAccess();
      return e.myObj;
    }

    public synchronized Object remove(Object key)
    {
      myEntry e = (myEntry)super.remove(key);
      if (e == null)
        return null;
      e.remove();
      return e.myObj;
    }

    public synchronized Object put(Object key, Object value)
    {
      myEntry me = new myEntry(key, value);
      me.addBefore(header);

      me = (myEntry)super.put(key, me);
      if (me != null)
        me.remove();

      if (removeEldestEntry())
        remove(header.after.myKey);

      if (me != null)
        return me.myObj;
      return null;
    }

    boolean removeEldestEntry()
    {
      return size() > maxSize;
    }
  }
}
