package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.criteria.NoActionRenderCriterion;
import oracle.panama.xhtml.view.processors.UICollectionPropertiesProcessor;

/**
 * Processor chain for group elements.
 * 
 */
public class GroupProcessorChain extends BaseProcessorChain
{
  /**
   * Create a new processor chain
   */
  public GroupProcessorChain()
  {
    super();
    // This runs last before rendering and first after. Group children must also pass
    // NoActionRenderCriterion.
    addViewProcessor(UICollectionPropertiesProcessor.getInstance());      
    
    /* all controls should have NO action in themselves. */
    addRenderCriterion(NoActionRenderCriterion.getInstance());
  }
}
