/*
 * Rendering context for this view. Its constructor installs the singleton renderer manager, so
 * child renderers come from XhtmlMPViewRendererManager. init and destroy drive the lifecycle of a
 * fixed, static list of view processors: init calls each processor's init in array order and
 * destroy calls each destroy in reverse order. A processor is therefore torn down before those
 * that were initialised earlier.
 */
package oracle.panama.xhtml.view.mp;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.processors.AbsHrefProcessor;
import oracle.panama.xhtml.view.processors.CSSViewProcessor;
import oracle.panama.xhtml.view.processors.CurrentElementProcessor;
import oracle.panama.xhtml.view.processors.HTMLProcessor;
import oracle.panama.xhtml.view.processors.IaswHrefProcessor;
import oracle.panama.xhtml.view.processors.MobileScripletsProcessor;
import oracle.panama.xhtml.view.processors.NamespaceProcessor;
import oracle.panama.xhtml.view.processors.ObjectProcessor;
import oracle.panama.xhtml.view.processors.PatParamsProcessor;
import oracle.panama.xhtml.view.processors.XHTMLFormProcessor;
import oracle.panama.xhtml.view.processors.XMLBaseProcessor;
import oracle.xml.xforms.exception.XFormsException;

public class XhtmlMPViewRenderingContext extends AbstractViewRenderingContext{

    /**
     * Shared by every context instance; the order here sets the init order, and its reverse sets
     * the destroy order.
     */
    public static final ViewProcessor [] VIEW_PROCESSORS=
        new ViewProcessor [] { 
         
            CurrentElementProcessor.getInstance(), 
            NamespaceProcessor.getInstance(), 
            XMLBaseProcessor.getInstance(), 
            AbsHrefProcessor.getInstance(),
            MobileScripletsProcessor.getInstance(),
            IaswHrefProcessor.getInstance(), 
            CSSViewProcessor.getInstance(), 
            HTMLProcessor.getInstance(),
                          
            ObjectProcessor.getInstance(),
            PatParamsProcessor.getInstance(),
            XHTMLFormProcessor.getInstance(),
            
          };
    
    public XhtmlMPViewRenderingContext() {
        super();
        // Without this call, renderContent in the chains would have no manager to ask for child
        // renderers.
        setRendererManager(XhtmlMPViewRendererManager.getInstance());
    }
  
    public void init() throws XFormsException
    {
        for (int i = 0; i < VIEW_PROCESSORS.length; i++) 
        {     
            VIEW_PROCESSORS[i].init(this);
        }
        
    }
    
    public void destroy() throws XFormsException
    {
        // Reverse walk: with the array as listed, XHTMLFormProcessor is destroyed first and
        // CurrentElementProcessor last.
        for (int i = VIEW_PROCESSORS.length - 1; i >= 0; i--) 
        {
            VIEW_PROCESSORS[i].destroy(this);
        }
        
    }
    
}
