package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.criteria.NoActionRenderCriterion;
import oracle.panama.xhtml.view.processors.DisplayedMessageProcessor;
import oracle.panama.xhtml.view.processors.ModelItemPropertiesProcessor;
import oracle.panama.xhtml.view.processors.NavIndexProcessor;
import oracle.panama.xhtml.view.processors.ValueProcessor;

/**
 * Processor chain for openui-neutral XForms form controls.
 * 
 */
public class FormControlProcessorChain extends BaseProcessorChain
{
  /**
   * These four run after UniqueIdProcessor before rendering and before it afterwards.
   * NoActionRenderCriterion is tested after MediaQueryCriterion for every child element.
   */
  public FormControlProcessorChain()
  {
    // Controls should have access to the value
    ViewProcessor[] processors = new ViewProcessor[] {
      ValueProcessor.getInstance(),
      ModelItemPropertiesProcessor.getInstance(), 
      NavIndexProcessor.getInstance(),
      DisplayedMessageProcessor.getInstance()
      };
    
    addViewProcessors(processors);
    /* all controls should have NO action in themselves. */
    addRenderCriterion(NoActionRenderCriterion.getInstance());
  }
}
