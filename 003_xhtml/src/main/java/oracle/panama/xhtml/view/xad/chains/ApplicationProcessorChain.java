package oracle.panama.xhtml.view.xad.chains;

import oracle.panama.xhtml.view.processors.MidTierParametersProcessor;

/**
 * Application chain, adds the mid-tier parameters processor
 * in addition to the standard base processor chain.
 */
public class ApplicationProcessorChain extends XADBaseProcessorChain {

    /**
     * Appended after the three base processors, so it runs last in prerender and first in
     * postrender.
     */
    public ApplicationProcessorChain() {
        super();
        addViewProcessor(MidTierParametersProcessor.getInstance());      
    }
}
