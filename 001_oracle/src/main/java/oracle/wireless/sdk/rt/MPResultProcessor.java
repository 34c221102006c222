/*
 * Renders the XForms document held in the service context into device markup and writes it to the
 * response. processResult first builds a view document from the MP result's owner document through
 * ViewCreator. It then picks the device transformer for the context's result version and markup
 * language, transforms the view's root element into a string, runs that string through
 * PostProcessor and writes the result for the device. One instance is created at class load and
 * returned by getInstance; it keeps no per-request fields, so all state comes from the passed
 * context.
 */
package oracle.wireless.sdk.rt;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

import oracle.panama.PanamaException;
import oracle.panama.model.MarkupLanguage;
import oracle.panama.model.Transformer;
import oracle.panama.xhtml.view.ViewCreator;
import oracle.panama.xhtml.view.mp.XhtmlMPViewRenderingContext;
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
 * OracleAS Wireless SDK MPResultProcessor
 *<p>
 * This processor calls the Panama packages to produce the render document
 */
public class MPResultProcessor extends XMLResultProcessor
{
    /**
     * Created eagerly at class load; with the private constructor below, getInstance is the only
     * way to obtain the processor.
     */
    private  static MPResultProcessor       s_resultProcessor = new MPResultProcessor();

    private MPResultProcessor()
    {
        // do nothing
    }

    public static MPResultProcessor getInstance()
    {
        return s_resultProcessor;
    }

    /**
     * Precondition: the context must hold an MP result element whose owner document is an
     * XFormsDocument, since it is cast to one for the rendering context; a null result fails at
     * getOwnerDocument.
     */
    public void processResult(SdkServiceContext serviceContext) throws SdkException
    {
        Logger              logger              = Logger.getInstance();    
        SdkRequestWrapper  request             = serviceContext.getRequest();
        SdkResponseWrapper response            = serviceContext.getResponse();    
        SdkSession          session             = request.getSdkSession();
        SdkDeviceV2        device              = session.getDevice();
        Element              element             = serviceContext.getMPResult();
        Document             document            = element.getOwnerDocument();
        URL                  baseURL             = serviceContext.getBaseURL();

//      Here we create a new view document
//      that will hopefully be only a single
//      page view.
        XhtmlMPViewRenderingContext renderingContext  = new XhtmlMPViewRenderingContext();
        ViewDocument                        viewDoc     = new ViewDocument();
        // Tells ViewCreator whether the source document was newly supplied in this request.
        boolean                             hasNewDoc   = serviceContext.hasNewXFormsDocument();

//      Set the context.
        renderingContext.setBaseURI(baseURL);
        renderingContext.setXDevice(device);
        renderingContext.setXRequest(request);
        renderingContext.setXResponse(response);
        renderingContext.setSourceDocument((XFormsDocument)document);
        renderingContext.setHasNewSourceDocument(hasNewDoc);
        renderingContext.setTargetDocument(viewDoc);

//      Generate the view.
        try
        {
            // Fills viewDoc with the rendered view; an XFormsException is wrapped as SdkException,
            // so callers see one checked type.
            ViewCreator.getInstance().createView(renderingContext);
        }
        catch (XFormsException ex)
        {
            throw new SdkException(ex);
        }

        String mxmlType = serviceContext.getResultType().toString();
        String version = serviceContext.getResultVersion();

        MarkupLanguage markupLanguage = serviceContext.getMarkupLanguage();        
        // The lookup uses the result version and the markup language; the result type string only
        // appears in the error message.
        Transformer transformer = device.getTransformer(version, markupLanguage);
        
        // A missing transformer is logged and raised with no fallback, so nothing is written to
        // the response.
        if ( transformer == null )
        {
            String errMsg =
                "Can't find transformer for device:"+device.getName()
                +" ,mxmlType:"+mxmlType+" ,version:"+version;
            
            logger.logError (errMsg);
            
            throw new SdkException(errMsg);
        }

        logger.logInfo (request, "Transformer that will be used: "+transformer.getName ());

        Element elementToTransform  = ((XMLDocument)viewDoc).getDocumentElement();

//      Log the XML if we need to
        String msg = "The XML passed to transformer:";
        // Logged at level 3 before transformation, recording the exact element the transformer
        // receives.
        logger.logXML (3,msg, request, elementToTransform);

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter (sw);

        try
        {
            // A PanamaException is logged and wrapped in SdkException before anything is written
            // to the response.
            transformer.transform(elementToTransform, pw);
        }
        catch (PanamaException e)
        {
            Logger.getInstance().logError(e);
            throw new SdkException(e);
        }

        // The whole rendered markup is gathered in memory first so PostProcessor can work on one
        // complete string.
        String content = sw.toString();

//      Close the writers.
        pw.close ();
        try
        {
            sw.close ();
        }
        catch(IOException ignore) {}

        String result = PostProcessor.getInstance().process (content, request);

//      Clean UP stuff after transformation.
        viewDoc.disposeDocument();

        try
        {
            // The device is passed along with the markup, and an IOException from the write
            // becomes an SdkException.
            response.writeContent(result, device);
        }
        catch (IOException ioe)
        {
            throw new SdkException(ioe);
        }    
    
    }

}
