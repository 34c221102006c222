/*
 * Base chain for the head element, with CentralMessageProcessor and then PatParamsProcessor
 * appended after the base processors.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.criteria.NoXFormsRenderCriterion;
import oracle.panama.xhtml.view.processors.CentralMessageProcessor;
import oracle.panama.xhtml.view.processors.PatParamsProcessor;

/**
 * Processor chain for the head element.
 * 
 */
public class HeadProcessorChain extends BaseProcessorChain
{
  public HeadProcessorChain()
  {    
    addViewProcessor(CentralMessageProcessor.getInstance());
    addViewProcessor(PatParamsProcessor.getInstance());
    
    // Child elements now render only when both this criterion and the media query criterion pass.
    addRenderCriterion(NoXFormsRenderCriterion.getInstance());    
   }
}
