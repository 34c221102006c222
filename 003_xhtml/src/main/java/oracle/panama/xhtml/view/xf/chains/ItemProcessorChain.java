package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.criteria.NoValueRenderCriterion;
import oracle.panama.xhtml.view.processors.ItemProcessor;

/**
 * Renderer used to give information about how to render an item object to
 * a client.
 * 
 */
public class ItemProcessorChain extends BaseProcessorChain
{
  public ItemProcessorChain()
  {
    super();
    addViewProcessor(ItemProcessor.getInstance());
    // Child elements of an item render only if they also pass NoValueRenderCriterion.
    addRenderCriterion(NoValueRenderCriterion.getInstance());
  }
}
