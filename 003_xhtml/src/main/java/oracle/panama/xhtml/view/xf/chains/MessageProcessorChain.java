package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.criteria.UIChildrenRenderCriterion;

/**
 * Processor chain that makes sure that messages render only when they should.
 * 
 */
public class MessageProcessorChain extends BaseProcessorChain
{
  public MessageProcessorChain()
  {
    addRenderCriterion(UIChildrenRenderCriterion.getInstance());
  }
}
