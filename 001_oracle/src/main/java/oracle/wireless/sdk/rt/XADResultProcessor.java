package oracle.wireless.sdk.rt;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

import oracle.panama.xhtml.view.ViewCreator;
import oracle.panama.xhtml.view.xad.XADViewRenderingContext;
import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.SdkRequestWrapper;
import oracle.wireless.sdk.SdkResponseWrapper;
import oracle.wireless.sdk.model.SdkDeviceV2;
import oracle.wireless.sdk.util.Logger;
import oracle.wireless.sdk.util.PostProcessor;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Processes the result of a unified services request. Creates a
 * GXM result complaiant to the XForms namespace producing a XHTML 
 * markup then translated to XAD.
 */
public class XADResultProcessor extends XMLResultProcessor
{
  /**
   * Returns the singleton instance of this class
   * @return ResultProcessor
   */
  public static XADResultProcessor getInstance()
  { 
    // The single instance is created when the class is initialized, and the private constructor
    // keeps it the only one.
    return s_resultProcessor;
  }

  /**
   * This method is invoked by the SDK RequestProcessor when the controller
   * returns without errors. It retrieves the ViewDocument
   * resulting document into a XAD markup file
   * suitable for a XForms device. This method 
   * writes the generated text to the servlet response.
   * @param serviceContext SdkServiceContext the internal execution context of the controller
   * @throws SdkException in any of the error conditions
   */
  public void processResult(SdkServiceContext serviceContext) throws SdkException
  {    
    Logger logger = Logger.getInstance();
    SdkRequestWrapper request = serviceContext.getRequest();
	SdkResponseWrapper response = serviceContext.getResponse();
    SdkSession session = request.getSdkSession();
    SdkDeviceV2 device = session.getDevice();
    
    Element mpResult = serviceContext.getXADResult();
    Document resultDoc = mpResult.getOwnerDocument();
   
    URL baseURL = serviceContext.getBaseURL();
    XADViewRenderingContext viewContext = new XADViewRenderingContext();
    viewContext.setBaseURI(baseURL);
    viewContext.setXDevice(device);
    viewContext.setXRequest(request);
    viewContext.setXResponse(response);

    // The result element's owner document must be an XFormsDocument, otherwise this cast throws
    // ClassCastException.
    viewContext.setSourceDocument((XFormsDocument)resultDoc);
    try 
    {
      ViewCreator.getInstance().createView(viewContext);
    }
    catch (XFormsException ex)
    {
      // A view creation failure ends the request before anything is printed or written to the
      // response.
      throw new SdkException(ex);
    }
    String content = null;
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    
    // Printing comes after createView, so the output is taken from the document after view
    // creation has run.
    try 
    {
      ((XFormsDocument)resultDoc).print(pw);
    }
    catch (IOException ioe) 
    {
      String errMsg = ioe.getMessage();
      logger.logError(errMsg);
      throw new SdkException(ioe);
    }

    // A PrintWriter built on a Writer adds no buffer of its own, so the text is already complete
    // in sw before pw is closed.
    content = sw.toString();
    pw.close();
    try
    {
      // Closing a StringWriter has no effect, so the declared IOException is ignored.
      sw.close();
    }
    catch (IOException ignore){}    
    String result = PostProcessor.getInstance().process(content, request);
    
    try
    {
      // No content type is passed here, unlike the XFXC processor, which passes one explicitly.
      response.writeContent(result, device);
    }
    catch (IOException ioe){
      throw new SdkException(ioe);
    }
  }
	
  private XADResultProcessor(){} 
  private static XADResultProcessor s_resultProcessor = new XADResultProcessor();
}
