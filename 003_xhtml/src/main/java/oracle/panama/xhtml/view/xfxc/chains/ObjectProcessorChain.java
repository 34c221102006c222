/*
 * Serves XHTML object elements by appending ObjectProcessor after the base processors, so it
 * prerenders last.
 */
package oracle.panama.xhtml.view.xfxc.chains;

import oracle.panama.xhtml.view.processors.ObjectProcessor;

public class ObjectProcessorChain extends XFXCBaseProcessorChain
{
  public ObjectProcessorChain()
  {
    super.addViewProcessor(ObjectProcessor.getInstance());
  }
}
