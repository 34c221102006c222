/*
 * Extends the group processor chain by registering the UIObjectProcessor singleton once, when
 * constructed.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.processors.UIObjectProcessor;

public class UIObjectProcessorChain extends GroupProcessorChain
{
  public UIObjectProcessorChain()
  {
    super.addViewProcessor(UIObjectProcessor.getInstance());
  }
}
