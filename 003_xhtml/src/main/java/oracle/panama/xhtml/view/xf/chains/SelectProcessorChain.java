/*
 * Select control chain: the base processors plus the form-control processors, without the
 * ValueProcessor that FormControlProcessorChain adds.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.criteria.NoActionRenderCriterion;
import oracle.panama.xhtml.view.processors.DisplayedMessageProcessor;
import oracle.panama.xhtml.view.processors.ModelItemPropertiesProcessor;
import oracle.panama.xhtml.view.processors.NavIndexProcessor;
import oracle.panama.xhtml.view.processors.SelectPropertiesProcessor;

/**
 * Processor chain for select controls.
 * 
 */
public class SelectProcessorChain extends BaseProcessorChain
{
  public SelectProcessorChain()
  {
    // These are appended in this order after UniqueIdProcessor, so SelectPropertiesProcessor
    // prerenders last and postrenders first.
    ViewProcessor[] processors = new ViewProcessor[] {
      ModelItemPropertiesProcessor.getInstance(), 
      NavIndexProcessor.getInstance(),
      DisplayedMessageProcessor.getInstance(),
      SelectPropertiesProcessor.getInstance()
    };
    addViewProcessors(processors);

    // Child elements render only when both this criterion and the media query criterion pass.
    addRenderCriterion(NoActionRenderCriterion.getInstance());
  }
}
