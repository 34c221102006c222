/*
 * Copies every request parameter whose name starts with the PAT prefix into the view document as
 * extra elements. A PAT_PARAMS container is appended to the current view element first. Then, for
 * each matching parameter with a non-null value, it gets a PAT_PARAM child holding a PAT_NAME
 * element and then a PAT_VALUE element, each carrying its text. The processor is a stateless
 * singleton.
 */
package oracle.panama.xhtml.view.processors;

import java.util.Enumeration;

import oracle.panama.xhtml.XRequest;
import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNSNode;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Element;

/**
 * This processor extracts all the name/value pairs of request parameters that
 * begin with the PAT prefix and adds them to the XHTML document as custom elements.
 * 
 */
public class PatParamsProcessor extends AbstractViewProcessor {
    
    private static PatParamsProcessor instance = new PatParamsProcessor();
    
    private PatParamsProcessor() {
    }
    
    public static PatParamsProcessor getInstance() {
        return instance;
    }
    
    public void process(AbstractViewRenderingContext context, XFormsAbstractElement element) 
        throws XFormsException {

        // New elements are created in the target view document and attached under the current
        // element the context is building.
        XMLDocument viewDoc =  context.getTargetDocument();
        XMLElement currentElement = context.getCurrentElement();
        // Add the patparams element
        Element patparams = ViewUtil.createExtraElement(context, viewDoc, ViewConstants.PAT_PARAMS);
        
        ((XMLNSNode)currentElement).appendChild(patparams);
        
        // The container was already appended, so the view holds an empty PAT_PARAMS element even
        // when there is no request or no matching parameter.
        XRequest xRequest = context.getXRequest();
        if (xRequest == null) {
        	return;
        }
        
        Enumeration paramNames = xRequest.getParameterNames();
        
        if (paramNames != null){
            
            while (paramNames.hasMoreElements()) {
                String  paramName  = (String)paramNames.nextElement();
                
                // Names that are null or lack the PAT prefix are skipped, and so are parameters
                // whose value comes back null.
                if ((paramName != null) && paramName.startsWith(ViewConstants.PAT_PREFIX)) {
                            
                    String paramValue    = xRequest.getParameter(paramName);

                    if (paramValue != null) {
                        // Each parameter becomes one PAT_PARAM with exactly two children in order:
                        // the name text, then the value text.
                        Element patparam = ViewUtil.createExtraElement(context, viewDoc, ViewConstants.PAT_PARAM);
                        
                        patparams.appendChild(patparam);
                        // Create the name and value elements of the patparam
                        XMLElement name = (XMLElement)ViewUtil.createExtraElement(context, viewDoc, ViewConstants.PAT_NAME);
                        
                        ((XMLNSNode)name).addText(paramName);
                        patparam.appendChild(name);

                        XMLElement value = (XMLElement)ViewUtil.createExtraElement(context, viewDoc, ViewConstants.PAT_VALUE);
                        
                        ((XMLNSNode)value).addText(paramValue);
                        patparam.appendChild(value);
                    }   // end if (paramValue != null)
                }   // end if (paramName.startsWith(ViewConstants.PAT_PREFIX))  
            }   // end while
        }   // end if (paramNames != null)
    }
}
