/*
 * Base processor chain extended with PatParamsProcessor as its last processor, used for XHTML head
 * elements.
 */
package oracle.panama.xhtml.view.mp.chains;

import oracle.panama.xhtml.view.processors.PatParamsProcessor;

public class HeadProcessorChain extends MPBaseProcessorChain {
    
    public HeadProcessorChain() 
    {
        super();
        addViewProcessor(PatParamsProcessor.getInstance());
    }

}
