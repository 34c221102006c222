package oracle.panama.xhtml.view.xf.chains;

/**
 * Processor chain for choices elements; uses the base processors only.
 * 
 */
public class ChoicesProcessorChain extends BaseProcessorChain
{
	/**
	 * This adds nothing and uses exactly the base processors and criteria.
	 */
	public ChoicesProcessorChain() 
	{
		super();
	}
}
