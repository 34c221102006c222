/*
 * Builds a chain for upload controls that registers three view processors and the UI-children
 * render criterion when constructed.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.criteria.UIChildrenRenderCriterion;
import oracle.panama.xhtml.view.processors.DisplayedMessageProcessor;
import oracle.panama.xhtml.view.processors.ModelItemPropertiesProcessor;
import oracle.panama.xhtml.view.processors.NavIndexProcessor;

public class UploadProcessorChain extends BaseProcessorChain
{
  public UploadProcessorChain()
  {
    ViewProcessor[] processors = {
                                  ModelItemPropertiesProcessor.getInstance(),
                                  NavIndexProcessor.getInstance(),
                                  DisplayedMessageProcessor.getInstance()
                                 };
    // Registers all three processors in a single call, keeping the array order shown.
    super.addViewProcessors(processors);
    // Uses the same render criterion that UIChildrenProcessorChain registers in its constructor.
    super.addRenderCriterion(UIChildrenRenderCriterion.getInstance());
  }
}
