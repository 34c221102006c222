package oracle.panama.xhtml.xforms;

import java.util.Vector;

import oracle.panama.xhtml.XFormsParameter;
import oracle.panama.xhtml.view.XFormsEventsBroker;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.xforms.XFormsError;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.processor.LoadSubmitDelegator;
import oracle.xml.xforms.processor.ResourceLoader;
import oracle.xml.xforms.processor.XFormsProcessor;
import oracle.xml.xforms.util.MessageCatalogInt;

/**
 * Processes one request against the cached XForms document for it.
 */
public class XFormsRequestBroker
{
  private HostingRuntime runtime;
  private MessageCatalogInt errorCatalog;
  
  public XFormsRequestBroker(HostingRuntime runtime, MessageCatalogInt catalog)
  {
    this.runtime = runtime;
    this.errorCatalog = catalog;
  }





  /**
   * Resets the UI context and error list, then dispatches the request's events. It logs any
   * collected errors and falls back to the processed document as the result.
   */
  public void invoke() throws XFormsException
  {
    // Get the cached XFormsDocument for this document id.
    XFormsDocument requestedXForms = runtime.getRequestedXFormsDocument();
    LoadSubmitDelegator delegator = new LoadSubmitDelegatorImpl(runtime);
    ResourceLoader loader = new ResourceLoaderImpl(runtime);
    
    // Reset the cached UI Context before processing.
    requestedXForms.getUIProperties().resetUIContext();
    
    XFormsProcessor processor =
      new XFormsProcessor(delegator, loader, errorCatalog);

    processor.setXFormsDocument(requestedXForms);

    XFormsError error = requestedXForms.getXFormsError();
    error.reset();
    // Handle Xforms Event

    // Call XFormsEventsBroker to deal with XForms event from the request.
    String xformsErrorMessages = null;
    // -1 means the errors are not yet flushed. The catch sets a count, so finally does not flush a
    // second time.
    int numXFormsErr = -1;
    
    try
    {
      dispatchEvents(processor);
    }
    catch (XFormsException ex)
    {
      // Flush XFormsError messages even when an exception is thrown.
    	numXFormsErr = error.getNumberOfErrors();
    	if (numXFormsErr > 0)
    	{
        xformsErrorMessages = error.flushErrorMessages();
        runtime.logWarning(xformsErrorMessages);
        error.reset();
    	}
    	// Logged and rethrown, so documentUpdated and the result setup below are skipped.
    	runtime.logError(ex);
    	
      throw ex;
    }
    finally
    {
    	if (numXFormsErr == -1)
    	{
        numXFormsErr = error.getNumberOfErrors();
        if (numXFormsErr > 0)
        {
          xformsErrorMessages = error.flushErrorMessages();
          runtime.logWarning(xformsErrorMessages);
          error.reset();
        }
    	}
    }

    runtime.documentUpdated(requestedXForms);

    if (runtime.isAnyResultPresent())
      return;

    // Submit and load paths may already have set a result; this fallback applies only when none is
    // set.
    if (runtime.getXHTMLResult() == null)
    {
      // Use the processed document as the result and record its document id.
      XFormsDocument responseXForms = processor.getXFormsDocument();
      
      runtime.setXHTMLResult(
                 ((XMLDocument)responseXForms).getDocumentElement());

      boolean hasNewXFormsDocument = false;
      runtime.setHasNewXFormsDocument(hasNewXFormsDocument);

      String docid = responseXForms.getDocumentId();
      runtime.setDocIdOfRenderableXformsDoc(docid);
    }


  }

  public void dispatchEvents (XFormsProcessor processor) 
  throws XFormsException
  {
    // Obtain XF_ parameters from the request.
    XFormsParameter[] xformsParams = runtime.getXFormsParameters();

    // Slots hold XF_sci, XF_sct, XF_sce and XF_scc in that order. Names match ignoring case, a
    // repeated name keeps its last value, and absent ones stay null.
    String[] ScParams = new String [4];
    boolean isSmartClient = false;

    for (int i = 0; i < xformsParams.length; i++)
    {
      // Assumes the runtime supplies only RtXFormsParameter instances.
      RtXFormsParameter param = (RtXFormsParameter)xformsParams[i];
      
      //If one of the paramName is XF_sci, set isSmartClient to true and retrieve
      //other parameters.
      if (param.paramName.equalsIgnoreCase("XF_sci"))
      {
          ScParams[0] = param.paramValue; 
          isSmartClient = true;
      }
      else if (param.paramName.equalsIgnoreCase("XF_sct"))
          ScParams[1] = param.paramValue;
      else if (param.paramName.equalsIgnoreCase("XF_sce"))
          ScParams[2] = param.paramValue;
      else if (param.paramName.equalsIgnoreCase("XF_scc"))
          ScParams[3] = param.paramValue;
     
    }
    XFormsEventsBroker broker = XFormsEventsBroker.getInstance();
    
    //if isSmartClient is true, call the dispatchSCEvents
    if (isSmartClient)
    {
        broker.dispatchSCEvents(processor, ScParams);
    }
    else// if not, call dispatchEvents method.
    {        
        Vector mismatchedTargets = 
          broker.dispatchEvents(processor, xformsParams, true);
        
        runtime.setTypeMismatchedTargets(mismatchedTargets);
    }
  }
}
