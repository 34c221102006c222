/*
 * Shared base for result processors: subclasses implement processResult, and may call
 * invokeTransformer, which turns the service context into XML, finds the session device's
 * transformer for the result version and markup language, and returns the transformed text as a
 * string. A static helper writes an annotated element to the debug log only when the log level is
 * 3 or higher. No state is kept between calls.
 */
package oracle.wireless.sdk.rt;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;

import oracle.panama.PanamaException;
import oracle.panama.http.HttpConstants;
import oracle.panama.model.MarkupLanguage;
import oracle.panama.model.Transformer;
import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.SdkRequestWrapper;
import oracle.wireless.sdk.model.SdkDeviceV2;
import oracle.wireless.sdk.util.Logger;
import oracle.wireless.sdk.util.XML;

import org.w3c.dom.Element;

/**
 * Generates a markup DOM document from the result of the
 * unified services controller.
 */
public abstract class XMLResultProcessor implements ResultProcessor
{
  public abstract void processResult(SdkServiceContext serviceContext) 
    throws SdkException;

  /**
   * Converts the context to a XML element and invokes
   * the corresponding transformer.
   * @param context SdkServiceContext
   * @return text corresponding to the transformation
   * @throws SdkException whenever no transformer is found
   */
  protected String invokeTransformer(SdkServiceContext context) throws SdkException
  {
    Logger logger = Logger.getInstance();
    Element xmlContext = context.toXML();
    SdkRequestWrapper request = context.getRequest();
    SdkSession session = request.getSdkSession();
    SdkDeviceV2 device = session.getDevice();
    String version = context.getResultVersion();
    String mxmlType = context.getResultType().toString();
    MarkupLanguage markupLanguage = context.getMarkupLanguage();
    // The transformer is chosen by result version and markup language; mxmlType is read only to
    // make the error message below more specific.
    Transformer transformer = device.getTransformer(version, markupLanguage);
    // A missing transformer is logged and thrown, so callers never receive null text.
    if (transformer == null){
      String errMsg = "Can't find transformer for device:" + 
                       device.getName() + " ,mxmlType:" + 
                       mxmlType + " ,version:" + version;
      logger.logError(errMsg);
      throw new SdkException(errMsg);
    }
    logger.logInfo(request, "Transformer that will be used: " + transformer.getName());     

    // Output is buffered in a StringWriter, so text written by a transform that then fails is
    // never returned.
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    try{
      transformer.transform(xmlContext, pw);
    }
    catch (PanamaException e)
    {
      // Transform errors are logged and thrown as SdkException.
      Logger.getInstance().logError(e);    
      // Only the PanamaException's message is carried into the SdkException; the exception itself
      // is not passed as a cause.
      throw new SdkException("Transformation failed: " + e.getMessage());
    }
    String result = sw.toString();
    pw.close();

    try{ 
      sw.close();
    }
    catch (IOException ignore){};
    
    return result;
  }

  public static void logCachedURLsResult(HttpServletRequest request, 
                                         Element elementToAnnotate)
  {
    Logger logger = Logger.getInstance();
    int logLevel = logger.getLogLevel();
    // The element is serialized only at level 3 or above, so lower levels skip the cost of
    // converting it.
    if (logLevel >= 3){
      StringBuffer debugMsg = new StringBuffer("Result of annotation with cached URLs:");
      debugMsg.append(HttpConstants.LINE_SEPARATOR);
      String data;
      try{
        data = XML.toString(elementToAnnotate);
      }
      catch (SdkException ex){
        // If serialization fails, the exception message is logged in place of the XML instead of
        // being thrown.
        data = ex.getMessage();
      }
      debugMsg.append(data);
      logger.logDebug(request, debugMsg.toString());
    }
  }
}
