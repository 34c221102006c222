package oracle.wireless.sdk.rt;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

import oracle.panama.rt.common.ContentDetector;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewCreator;
import oracle.panama.xhtml.view.walker.CSSProcessingWalker;
import oracle.panama.xhtml.view.xfxc.XFXCViewRenderingContext;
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
 * Processes the result of a request. 
 * Creates a Graphical XForms Markup(GXM) document complaiant to the XForms
 * namespace. This result is then converted into a XFXC markup
 * suitable for XForms Compacts devices.
 *
 */
public class XFXCResultProcessor extends XMLResultProcessor
{ 
  /**
   * Returns the singleton instance of this class
   * @return ResultProcessor
   */
  public static XFXCResultProcessor getInstance()
  { 
    // The single instance is created when the class is initialized, and the private constructor
    // keeps it the only one.
    return s_resultProcessor;
  }

  /**
   * This method is invoked by the SDK RequestProcessor when the controller
   * returns without errors. It retrieves the ViewDocument resulting document 
   * into a XFXC markup suitable for XForms Compacts devices. 
   * This method writes the resulting XFXC text into the servlet response.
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
    
    Element xfxcResult = serviceContext.getXFXCResult();
    Document resultDoc = xfxcResult.getOwnerDocument();
   
    URL baseURL = serviceContext.getBaseURL();
    XFXCViewRenderingContext viewContext = new XFXCViewRenderingContext();
    viewContext.setBaseURI(baseURL);
    viewContext.setXDevice(device);
    viewContext.setXRequest(request);
    viewContext.setXResponse(response);

    // Set the offline flag on the rendering context
    viewContext.setProperty(ViewConstants.OFFLINE_FLAG, 
                            new Boolean(true));
    
    // The result element's owner document must be an XFormsDocument, otherwise this cast throws
    // ClassCastException. It is set as the source before the CSS walk and view creation, and both
    // of those use this context.
    viewContext.setSourceDocument((XFormsDocument)resultDoc);
    try 
    {
      // The CSS walk covers the whole source document before the view is created. Unlike the XHTML
      // processor, this walk always runs.
      CSSProcessingWalker cssProcWalker = new CSSProcessingWalker(viewContext);
      cssProcWalker.walkDocument(resultDoc);
      ViewCreator.getInstance().createView(viewContext);
    }
    catch (XFormsException ex)
    {
      // A failure in either the walk or view creation ends the request before any output is
      // written.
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
      sw.close();
    }
    catch (IOException ignore){}    
    String result = PostProcessor.getInstance().process(content, request);
    
    try
    {
      // The content type is passed explicitly here, whereas the other processors pass only the
      // device.
      response.writeContent(result, device, 
                            ContentDetector.CONTENT_TYPE_ORACLE_XHTML_XFORMS);
    }
    catch (IOException ioe){
      throw new SdkException(ioe);
    }
  }
	
  private XFXCResultProcessor(){};  
  private static XFXCResultProcessor s_resultProcessor = new XFXCResultProcessor();
}
