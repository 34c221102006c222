package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.processors.ObjectProcessor;

/**
 * This is the based tag processor chain used by the Object tag, we have to do 
 * some special processing on this tag.
 * 
 */
public class ObjectProcessorChain extends BaseProcessorChain
{
  public ObjectProcessorChain()
  {
    addViewProcessor(ObjectProcessor.getInstance());      
  }
}
