/*
 * Carries out XForms load actions and submissions for an XFormsProcessor by turning them into
 * requests on the shared HostingRuntime. A load resolves the URI, fetches it, starts a fresh
 * processor on the returned document, moves focus to any fragment target and registers the
 * document for rendering. A submit validates the referenced instance data and encodes it according
 * to the method attribute. It then fetches the response and, by replace mode, re-renders the
 * current document, swaps in the response as a new document, or merges it into the instance. All
 * request state lives in the runtime, so URL and parameters are set before fetchContent and
 * results are read after it.
 */
package oracle.panama.xhtml.xforms;

import java.net.URL;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.action.XFormsActionLoadElement;
import oracle.xml.xforms.doc.model.BinaryInstanceStorage;
import oracle.xml.xforms.doc.model.XFormsInstanceItemElement;
import oracle.xml.xforms.doc.model.XFormsSubmissionElement;
import oracle.xml.xforms.doc.ui.UIContext;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.exception.XFormsSubmitException;
import oracle.xml.xforms.processor.LoadSubmitDelegator;
import oracle.xml.xforms.processor.ResourceLoader;
import oracle.xml.xforms.processor.XFormsProcessor;
import oracle.xml.xforms.util.Util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds one runtime for its lifetime; every processor it creates gets a delegator and a loader
 * over that same runtime.
 */
public class LoadSubmitDelegatorImpl implements LoadSubmitDelegator
{
  private HostingRuntime runtime;

  public LoadSubmitDelegatorImpl(HostingRuntime runtime)
  {
    this.runtime = runtime;
  }

  public void loadDocument(XFormsProcessor processor, 
                           XFormsActionLoadElement load) throws XFormsException
  {
    URL baseURL = runtime.getBaseURL();
    String uri = load.getUriWithBaseURL(baseURL);
    // A null URI ends the load before any request is made.
    if (uri == null)
      return;

    // Fetch the xml content of the load element.
    runtime.setRequestURL(uri, XFormsConstants.METHOD_GET);
    runtime.fetchContent();

    XFormsDocument respDoc = runtime.getRespondedXFormsDocument();
    // When the fetch yields no XForms document, no processor is started and no document id is set.
    if (respDoc == null)
    {
      return;
    }

    // ---- Start the new xforms processor
    ResourceLoaderImpl loader = new ResourceLoaderImpl(runtime);
    
    // The new processor gets this delegator, so loads and submits inside the loaded document go
    // through the same runtime.
    XFormsProcessor newProcessor = new XFormsProcessor(this, loader,
                                            XFormsProcessor.errorCatalog);
    newProcessor.setXFormsDocument(respDoc);

    newProcessor.processInitialization();


    // Move the focus to the fragment target of the URI, if any.
    int hashIndex = uri.indexOf('#');
    // Requires a non-empty fragment: for "page.xml#f1" the target is "f1", while "page.xml#" or a
    // URI without '#' skips focus handling.
    if (hashIndex != -1 && hashIndex != (uri.length() - 1))
    {
      String target = uri.substring(hashIndex + 1);
      Element targetElement =
        ((XMLDocument)respDoc).getElementById(target);
      // The fragment must name an XForms element that has a unique id; otherwise focus is not
      // changed.
      if (targetElement != null &&
          targetElement instanceof XFormsAbstractElement)
      {
        XFormsAbstractElement abstractTarget = (XFormsAbstractElement)targetElement;
        String uniqueId = abstractTarget.getUniqueId();
        if (uniqueId != null)
        {
          UIContext uiContext = respDoc.getUIProperties().getUIContext();
                uiContext.setFocus(uniqueId);
        }
      }
    }
    
    // Registering the document yields the id that then marks it as the one to render.
    String docid = runtime.assignXFormsDocument(respDoc);
    runtime.setDocIdOfRenderableXformsDoc(docid);
  }

  public void submit(XFormsProcessor processor,
                     XFormsSubmissionElement submission)
                     throws XFormsException
  {

    // Check instance data node
    Node referencedNode = null;
    // A failure resolving the instance node is rethrown as a submit exception that carries only
    // the message.
    try
    {
      referencedNode = submission.getSubmitInstanceNode();
    }
    catch (XFormsException ex)
    {
      throw new XFormsSubmitException(ex.getLocalizedMessage());
    }
    
    // A null node skips validation; any invalid item aborts the submission before a request is
    // built.
    if (referencedNode != null)
    {
      boolean allValid =
        Util.revalidateInstanceItem(processor, referencedNode);
      if (!allValid)
        throw new XFormsException("submit validation error");
    }


    URL baseURL = runtime.getBaseURL();
    
    String action = submission.getActionWithBaseURL(baseURL);
          
    // The method attribute selects the encoding below; a missing or unrecognized value reaches the
    // final branch and throws.
    String method = ((XMLElement)submission).getAttribute(
                                                   XFormsConstants.METHOD);
    
    runtime.removeXFParameters();
    
    // GET sends each instance value as its own request parameter rather than one serialized body.
    if (XFormsConstants.METHOD_GET.equals(method))
    {      
      runtime.setRequestURL(action, XFormsConstants.METHOD_GET);
      
      addParameterValuePairs(submission, referencedNode);

      submission.getSeparator();
    }
    else if (XFormsConstants.METHOD_POST.equals(method))
    {      
      // POST sends the whole serialized instance as a single parameter named by
      // INSTANCE_DATA_NAME.
      String serialized =
        submission.getSubmitInstanceData(referencedNode);
      runtime.setRequestURL(action, XFormsConstants.METHOD_POST);
      runtime.addRequestParameter(XFormsConstants.INSTANCE_DATA_NAME,
                                  serialized);
    }
    else if (XFormsConstants.METHOD_URLENCODED_POST.equals(method))
    {      
      // The urlencoded string travels as one parameter value, still with the POST method.
      String urlencoded =
        submission.getParameters(referencedNode);

      runtime.setRequestURL(action, XFormsConstants.METHOD_POST);
      runtime.addRequestParameter(XFormsConstants.INSTANCE_DATA_NAME,
                               urlencoded);
    }
    else if (XFormsConstants.METHOD_FORM_DATA_POST.equals(method))
    {      
      BinaryInstanceStorage[] binaryItems =
        submission.getSubmitBinarydata(referencedNode);

      runtime.setRequestURL(action, XFormsConstants.METHOD_POST);
      
      for (int i = 0; i < binaryItems.length; i++)
      {
        BinaryInstanceStorage binaryItem = binaryItems[i];
        binaryItem.swapDataBack();
      }

      // With the binary data back in its nodes, every value is sent as its own parameter.
      addParameterValuePairs(submission, referencedNode);
    }
    else if (XFormsConstants.METHOD_PUT.equals(method))
    {      
      // PUT sends the same serialized form as POST, differing only in the request method.
      String serialized =
        submission.getSubmitInstanceData(referencedNode);
                     
      runtime.setRequestURL(action, XFormsConstants.METHOD_PUT);
      runtime.addRequestParameter(XFormsConstants.INSTANCE_DATA_NAME,
                                  serialized);
    }
    else
    {
      throw new XFormsSubmitException("incorrect method attribute on submit");      
    }

    // Set before the fetch so the runtime reads the response as bare instance data, which the
    // replace-instance branch later merges.
    if (submission.isReplaceInstance())
      runtime.setExpectXFormsInstanceDataOnly(true);

    // ---- fetch the submission content ----
    runtime.fetchContent();
    
    // With replace none the response is not used; the requested document is rendered again under
    // its own id.
    if (submission.isReplaceNone())
    {
      // Refresh the whole page.
      XFormsDocument reqDoc = runtime.getRequestedXFormsDocument();

      runtime.setXHTMLResult(
                 ((XMLDocument)reqDoc).getDocumentElement());

      runtime.setDocIdOfRenderableXformsDoc(reqDoc.getDocumentId());


    }
    else
    {
      XFormsDocument respDoc = runtime.getRespondedXFormsDocument();
      // A missing response document invalidates the current document and returns without setting
      // an XHTML result or render id.
      if (respDoc == null)
      {
        runtime.invalidateXFormsDocument(processor.getXFormsDocument());
        return;
      }
      
      // Replace all discards the current document and initializes the response as a load does, but
      // without fragment focus handling.
      if (submission.isReplaceAll())
      {
        runtime.invalidateXFormsDocument(processor.getXFormsDocument());

        // Create a new XFormsProcessor for the responded document.
        LoadSubmitDelegator delegator = new LoadSubmitDelegatorImpl(runtime);
        ResourceLoader      loader = new ResourceLoaderImpl(runtime);
        XFormsProcessor newProcessor =
          new XFormsProcessor(delegator, loader,
                              XFormsProcessor.errorCatalog);

        newProcessor.setXFormsDocument(respDoc);
        newProcessor.processInitialization();

        String docid = runtime.assignXFormsDocument(respDoc);
        
        runtime.setDocIdOfRenderableXformsDoc(docid);
        
      }
      else if (submission.isReplaceInstance())
      {
        XFormsDocument reqDoc = runtime.getRequestedXFormsDocument();

        // The referenced node is the submitted instance item that receives the response data; it
        // is null when the submission has no ref, as the warning states.
        XFormsInstanceItemElement instanceItem = 
          (XFormsInstanceItemElement)referencedNode;
        
        if(instanceItem != null)
        {
          reqDoc.replaceInstanceData(instanceItem, respDoc);
        }
        else
        {
          runtime.logWarning(
            "Instance data not replaced because the submission element does not have ref attribute.");
        }

        // The requested document, now holding any merged data, is what gets rendered.
        runtime.setXHTMLResult(
                 ((XMLDocument)reqDoc).getDocumentElement());

        runtime.setDocIdOfRenderableXformsDoc(reqDoc.getDocumentId());
      }
      
    }
  }

  /** Adds each value under the node as a request parameter named after its element. */
  private void addParameterValuePairs(XFormsSubmissionElement submission, Node node)
  {
    // Row 0 holds names and row 1 values, paired by index: names {"a","b"} with values {"1","2"}
    // add a=1 and b=2.
    String[][] parameters = submission.getParameterValuePairs(node);
    String[] names = parameters[0];
    String[] values = parameters[1];
    
    for (int i = 0; i < names.length; i++)
    {
      runtime.addRequestParameter(names[i], values[i]);
    }
  }
}
