/*
 * Base processor chain for XHTML form elements with XHTMLFormProcessor appended, so it runs last
 * in prerender and first in postrender.
 */
package oracle.panama.xhtml.view.mp.chains;

import oracle.panama.xhtml.view.processors.XHTMLFormProcessor;

public class FormProcessorChain extends MPBaseProcessorChain {
    
    public FormProcessorChain() 
    {
        super();
        addViewProcessor(XHTMLFormProcessor.getInstance());
    }

}
