/*
 * Base chain with HTMLProcessor appended last, so it pre-processes last and post-processes first.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.processors.HTMLProcessor;

/**
 * Processor chain for HTML elements.
 * 
 */
public class HTMLProcessorChain extends BaseProcessorChain
{
  public HTMLProcessorChain()
  {
    addViewProcessor(HTMLProcessor.getInstance());
  }
}
