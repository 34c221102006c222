/*
 * Base processor chain with HTMLProcessor appended after the seven base processors, used for the
 * XHTML html element.
 */
package oracle.panama.xhtml.view.mp.chains;

import oracle.panama.xhtml.view.processors.HTMLProcessor;

public class HTMLProcessorChain extends MPBaseProcessorChain {
    
    public HTMLProcessorChain() 
    {
        super();
        addViewProcessor(HTMLProcessor.getInstance());
    }

}
