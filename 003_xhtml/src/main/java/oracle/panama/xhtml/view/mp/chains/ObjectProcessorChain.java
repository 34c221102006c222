/*
 * Base processor chain with ObjectProcessor appended at the end, used for XHTML object elements.
 */
package oracle.panama.xhtml.view.mp.chains;

import oracle.panama.xhtml.view.processors.ObjectProcessor;

public class ObjectProcessorChain extends MPBaseProcessorChain {
    
    public ObjectProcessorChain() {
        super();
        addViewProcessor(ObjectProcessor.getInstance());
    }
}
