package oracle.ord.media.adaptationserver;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class servlet initializes the ImageAdaptationWorker class, and
 * provides it an entry point from http requests.
 */
public class ImageStandaloneAdaptationServlet extends HttpServlet
{
  /**
   * The ImageAdaptationWorker
   */
  private ImageAdaptationWorker m_adaptWorker = null;
  
  /**
   * This is a ResourceBundle from the ProxyFirewall panama property file.
   */
  private ResourceBundle m_resource;

  /**
   * <PRE>
   * Reads the proxy settings and the image adaptation init parameters and
   * creates the adaptation worker.
   * </PRE>
   *
   * @param config - read in the servlet configuration information
   * @exception     javax.servlet.ServletException - any exception in 
   * the init method is passed through
   * @see HttpServlet
   */
  public void init(ServletConfig config) throws ServletException {
    boolean gotWirelessParams = false;
    boolean useProxyAuthentication = false;
    boolean useProxy = false;
    String proxyHost = "";
    String proxyPort = "";
    String proxyAuthUser = "";
    String proxyNonHosts = "";
    String proxyAuthPassword = "";
    String propValue;
    int maxImageMemSize = 4096;
    int prepCacheSize = 2048;
    
    super.init(config);

    m_resource = ResourceBundle.getBundle("oracle.panama.core.admin.ProxyFirewall");

    // Test http.use.proxy, if false we will not be using a proxy for the http
    // network interface.
    propValue = myGetProperty("http.use.proxy"); 
    if (propValue != null && propValue.equalsIgnoreCase("true")) { 
      useProxy = true;

      proxyHost = myGetProperty("http.proxy.host");
      proxyPort = myGetProperty("http.proxy.port");
      proxyNonHosts = myGetProperty("http.non.proxy.hosts");

      // Test to see whether we are user proxy authentication.
      propValue = myGetProperty("authentication.set"); 
      
      if (propValue != null && propValue.equalsIgnoreCase("true")) { 
        useProxyAuthentication= true;
        proxyAuthUser = myGetProperty("authentication.username");
        proxyAuthPassword = myGetProperty("authentication.password");
      }
    }
    
    // Here we will read in the servlet's init vars that are image
    // adaptation related.
    if (myGetWebProperty("image.adaptation.servlet.maxImageMemSize") != null) {
      try {
        maxImageMemSize = Integer.decode(myGetWebProperty("image.adaptation.servlet.maxImageMemSize")).intValue();
      }
      catch (Exception e) {
      }
    }

    if (myGetWebProperty("image.adaptation.servlet.preparedCacheSize") != null) {
      try {
        prepCacheSize = Integer.decode(myGetWebProperty("image.adaptation.servlet.preparedCacheSize")).intValue();
      }
      catch (Exception e) {
      }
    }

    int clientURLTimeout = 10000;
    if (myGetWebProperty("image.adaptation.servlet.clientURLTimeout") != null) {
      try {
        clientURLTimeout = Integer.decode(myGetWebProperty("image.adaptation.servlet.clientURLTimeout")).intValue();
      }
      catch (Exception e) {
      }
    }
    
    m_adaptWorker = new ImageAdaptationWorker(useProxy, proxyHost,
                                              proxyPort, proxyNonHosts,
                                              useProxyAuthentication,
                                              proxyAuthUser,
                                              proxyAuthPassword,
                                              maxImageMemSize,
                                              clientURLTimeout,
                                              prepCacheSize,
                                              // no debug output or default image
                                              false,
                                              this); 
 
    // Don't need this anymore.
    m_resource = null;
  }

  /**
   * Get the string value of a servlet property
   * 
   * @param key the servlet property name
   * @return the property value
   */
  private String myGetWebProperty(String key) {
    return getInitParameter(key);
  }
  
  /**
   * Get the string value of a property
   * 
   * @param key the property name
   * @return the property value, or an empty string if the resource bundle
   * is no longer loaded
   */
  private String myGetProperty(String key) {
    if (m_resource != null) {
      return m_resource.getString(key);
    }
    else {
      return "";
    }
  }
 
  /**
   * We are supporting the Http GET method.
   *
   * @param request - HttpServeletRequest
   * @param response - HttpServletResponse
   * @exception javax.servlet.ServletException - any exception in the
   * adaptation worker is passed through
   * @exception java.io.IOException - any exception in the adaptation worker
   * is passed through
   * @see HttpServlet
   */
  public void doGet(HttpServletRequest request,
                    HttpServletResponse response)
    throws ServletException, IOException
    {
      // Hand off this servlet get request to the adaptation worker
      m_adaptWorker.processServletRequest(request, response);
    }

  /**
   * We are supporting the Http POST method.
   * 
   * @param request - HttpServeletRequest
   * @param response - HttpServletResponse
   * @exception javax.servlet.ServletException - any exception in the
   * adaptation worker is passed through
   * @exception java.io.IOException - any exception in the adaptation worker
   * is passed through
   * @see HttpServlet
   */
  public void doPost(HttpServletRequest request,
                     HttpServletResponse response)
    throws ServletException, IOException
    {
      // Hand off this servlet post request to the adaptation worker
      m_adaptWorker.processServletRequest(request, response);
    }

}
