package oracle.panama.xhtml.view.xf.chains;

/**
 * Processor chain for nl elements; uses the base processors only.
 * 
 */
public class NlProcessorChain extends BaseProcessorChain
{
  public NlProcessorChain()
  {
    super();
  }
}
