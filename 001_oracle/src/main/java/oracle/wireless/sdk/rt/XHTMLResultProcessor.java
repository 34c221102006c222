package oracle.wireless.sdk.rt;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

import oracle.panama.PanamaException;
import oracle.panama.model.MarkupLanguage;
import oracle.panama.model.Transformer;
import oracle.panama.xhtml.view.ViewCreator;
import oracle.panama.xhtml.view.walker.CSSProcessingWalker;
import oracle.panama.xhtml.view.xf.XhtmlViewRenderingContext;
import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.SdkRequestWrapper;
import oracle.wireless.sdk.SdkResponseWrapper;
import oracle.wireless.sdk.model.SdkDeviceV2;
import oracle.wireless.sdk.util.Logger;
import oracle.wireless.sdk.util.PostProcessor;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.xforms.doc.ViewDocument;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Processes the result of a unified services request. Creates a
 * GXM result complaiant to the XForms namespace producing a XHTML 
 * markup then translated using the device-specific XSLT transformer.
 */
public class XHTMLResultProcessor extends XMLResultProcessor
{
  /**
   * Returns the singleton instance of this class
   * @return ResultProcessor
   */
  public static XHTMLResultProcessor getInstance()
  { 
    // The single instance is created when the class is initialized, and the private constructor
    // keeps it the only one.
    return s_resultProcessor;
  }

  /**
   * This method is invoked by the SDK RequestProcessor when the controller
   * returns without errors. It retrieves the ViewDocument
   * resulting document and generates a XML markup file
   * suitable for the target device using device-specific transformer. This method 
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
    
    Element xhtmlResult = serviceContext.getXHTMLResult();
    Document resultDoc = xhtmlResult.getOwnerDocument();
   
    URL baseURL = serviceContext.getBaseURL();
    // This is read once and used both for the context flag and to decide whether the CSS walk
    // runs.
    boolean hasNewDoc = serviceContext.hasNewXFormsDocument();

    XhtmlViewRenderingContext viewContext = new XhtmlViewRenderingContext();
    ViewDocument viewDoc = new ViewDocument();
    viewContext.setBaseURI(baseURL);
    viewContext.setXDevice(device);
    viewContext.setXRequest(request);
    viewContext.setXResponse(response);
    viewContext.setHasNewSourceDocument(hasNewDoc);
    viewContext.setSourceDocument((XFormsDocument)resultDoc);
    // createView fills this empty ViewDocument. It is this document, not the source document, that
    // gets transformed.
    viewContext.setTargetDocument(viewDoc);
    try 
    {
      // The CSS walk runs only for a new XForms document. Otherwise the view is created without
      // it.
      if (hasNewDoc)
      {
        CSSProcessingWalker cssProcWalker = new CSSProcessingWalker(viewContext);
        cssProcWalker.walkDocument(resultDoc);
      }
      ViewCreator.getInstance().createView(viewContext);
    }
    catch (XFormsException ex)
    {
      throw new SdkException(ex);
    }
    String version = serviceContext.getResultVersion();
    String mxmlType = serviceContext.getResultType().toString();
    MarkupLanguage markupLanguage = serviceContext.getMarkupLanguage();
    // The lookup is keyed by result version and markup language. It happens after view creation,
    // so a missing transformer fails only after that work is done.
    Transformer transformer = device.getTransformer(version, markupLanguage);
    if (transformer == null)
    {
      String errMsg = "Can't find transformer for device:" + 
                       device.getName() + " ,mxmlType:" + 
                       mxmlType + " ,version:" + version;
      logger.logError(errMsg);
      throw new SdkException(errMsg);
    }
    logger.logInfo(request, "Transformer that will be used: " + transformer.getName()); 
    // The root element of the generated view is what the transformer receives.
    Element elementToTransform = ((XMLDocument)viewDoc).getDocumentElement();    
    String preamble = "The XML passed to transformer:";
    logger.logXML(3, preamble, request, elementToTransform);
     
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    try{
      transformer.transform(elementToTransform, pw);
    }
    catch (PanamaException e)
    {
      // A transform failure is logged and reported to the caller, so nothing the transformer
      // wrote before failing is sent.
      Logger.getInstance().logError(e);    
      throw new SdkException(e);
    }    

    // A PrintWriter built on a Writer adds no buffer of its own, so the text is already complete
    // in sw before pw is closed.
    String content = sw.toString();
    pw.close();

    try
    {
      sw.close();
    }
    catch (IOException ignore){}
    
    String result = PostProcessor.getInstance().process(content, request);
    
    try
    {
      response.writeContent(result, device);
    }
    catch (IOException ioe){
      throw new SdkException(ioe);
    }
  }
	  
  private XHTMLResultProcessor(){};  
  private static XHTMLResultProcessor s_resultProcessor = new XHTMLResultProcessor();
}
