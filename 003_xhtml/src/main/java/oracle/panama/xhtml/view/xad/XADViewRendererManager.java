/*
 * Eagerly created singleton that hands out one of two shared processor chains as the renderer for
 * a view element.
 */
package oracle.panama.xhtml.view.xad;

import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.xad.chains.ApplicationProcessorChain;
import oracle.panama.xhtml.view.xad.chains.XADBaseProcessorChain;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRendererManager;

/**
 *
 * Supplies the renderers for XAD view documents.
 * 
 */

public class XADViewRendererManager implements XFormsRendererManager {
    private XADBaseProcessorChain   base;
    private ApplicationProcessorChain   application;
    
    private static XADViewRendererManager instance = new XADViewRendererManager();

	public static XADViewRendererManager getInstance() { return instance; }
    
    /**
     * Default Constructor
     */
    private XADViewRendererManager() {
        base = new  XADBaseProcessorChain();
        application = new ApplicationProcessorChain();
    }

    /**
     * Only the element name decides: the application tag gets the application chain, and every
     * other name, whatever its namespace, gets the base chain. The same two instances are returned
     * on every call, never null.
     */
    public XFormsRenderer getRenderer(String namespace, String name) throws XFormsException {
        XFormsRenderer    renderer = null;
        
        if (ViewConstants.TAG_APPLICATION.equals(name))
            renderer = application;
        else
            renderer = base;

        return renderer;
    }
}
