/*
 * Rendering context for XAD views. It uses the XAD renderer manager, turns on in-place URL
 * annotation, and drives a fixed, shared list of view processors through init and destroy.
 */
package oracle.panama.xhtml.view.xad;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.processors.AbsHrefProcessor;
import oracle.panama.xhtml.view.processors.CurrentElementProcessor;
import oracle.panama.xhtml.view.processors.MidTierParametersProcessor;
import oracle.panama.xhtml.view.processors.XMLBaseProcessor;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

public class XADViewRenderingContext extends AbstractViewRenderingContext {

    /**
     * Static and shared by every context. init walks it in array order and destroy in reverse, so
     * the processor initialised last is destroyed first.
     */
    public static final ViewProcessor[] VIEW_PROCESSORS = new ViewProcessor[]{
        CurrentElementProcessor.getInstance(),
        XMLBaseProcessor.getInstance(),
        AbsHrefProcessor.getInstance(),
        MidTierParametersProcessor.getInstance()
    };
    
    public XADViewRenderingContext() {
        super();
        
        setRendererManager(XADViewRendererManager.getInstance());
        setInPlaceURLAnnotation();
    }

    public void init() throws XFormsException {
        for (int i = 0; i < VIEW_PROCESSORS.length; i++)
            VIEW_PROCESSORS[i].init(this);
    }

    public void destroy() throws XFormsException {
    	for (int i = VIEW_PROCESSORS.length - 1; i >= 0; i--)
            VIEW_PROCESSORS[i].destroy(this);
    }
    
    /**
     * Source and target are the same document object, so anything written to the target changes
     * the source document.
     */
    public void setSourceDocument(XFormsDocument xfDoc) {
        super.setSourceDocument(xfDoc);
        setTargetDocument(xfDoc);
    }
}
