package oracle.wireless.sdk.rt;

import java.io.IOException;
import java.net.URL;

import oracle.panama.mxml.annotation.MAnnotationException;
import oracle.panama.mxml.annotation.MAnnotatorsChain;
import oracle.panama.rt.common.MDocumentContextImpl;
import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.SdkRequestWrapper;
import oracle.wireless.sdk.SdkResponseWrapper;
import oracle.wireless.sdk.model.SdkDeviceV2;
import oracle.wireless.sdk.util.Logger;
import oracle.wireless.sdk.util.PostProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Processes the result of a unified services request. Uses a
 * XML transformation with the device-specific XSL stylesheet associated
 * to the markup language    
 */
public class SimpleResultProcessor extends XMLResultProcessor
{    

  /**
   * Returns the singleton instance of this class
   * @return ResultProcessor
   */
  public static SimpleResultProcessor getInstance()
  { 
    // The single instance is created when the class is initialized, and the private constructor
    // keeps it the only one.
    return s_resultProcessor;
  }

  /**
   * This method is invoked by the SDK RequestProcessor when the controller
   * returns without errors. It retrieves the resulting page representation
   * and then invokes XML annotation and a transformer to translate the XML
   * resulting document into a markup suitable for the target device.
   * Once the transformation is obtaiend, this method writes the generated
   * text to the servlet response.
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
    
    Element elementToAnnotate = serviceContext.getResultElement();
    Document doc = elementToAnnotate.getOwnerDocument();
   
    URL baseURL = serviceContext.getBaseURL();
	MDocumentContextImpl documentContext = new MDocumentContextImpl(doc, baseURL, response, device);
    MAnnotatorsChain annotatorsChain = MAnnotatorsChain.getInstance();    
    Element annotationResult = null;

    try{
      // Annotation runs on a document context built from the result element's owner document,
      // before the transformer is invoked.
      annotationResult = annotatorsChain.annotate(documentContext);
    }
    catch (MAnnotationException ex){
      // An annotation failure is only logged, and the request still goes on to transformation and
      // is written out.
      logger.logError(ex);
    }     

    String preamble = "The XML passed to transformer:";
    // This is level 3 logging. invokeTransformer builds its own XML from the context, so this
    // conversion serves only the log.
    logger.logXML(3, preamble, request, serviceContext.toXML());
    String content = invokeTransformer(serviceContext);
    String result = PostProcessor.getInstance().process(content, request);
    
    try{
      response.writeContent(result, device);
    }
    catch (IOException ioe){
      // A write failure surfaces as SdkException with the IOException as its cause.
      throw new SdkException(ioe);
    }
  }
  
  private SimpleResultProcessor(){} 
  private static SimpleResultProcessor s_resultProcessor = new SimpleResultProcessor();
}
