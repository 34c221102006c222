/*
 * Serves XHTML html elements by appending MidTierParametersProcessor, so it prerenders last and
 * postrenders first.
 */
package oracle.panama.xhtml.view.xfxc.chains;

import oracle.panama.xhtml.view.processors.MidTierParametersProcessor;

public class HTMLProcessorChain extends XFXCBaseProcessorChain
{
  public HTMLProcessorChain()
  {
    super.addViewProcessor(MidTierParametersProcessor.getInstance());
  }
}
