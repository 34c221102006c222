/*
 * Builds the shared processor chain that most element renderers here extend. The constructor
 * appends seven processors after the CopyProcessor the parent constructor installs, so prerender
 * runs them in this order and postrender runs them backwards.
 */
package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.processors.AbsHrefProcessor;
import oracle.panama.xhtml.view.processors.CSSViewProcessor;
import oracle.panama.xhtml.view.processors.IaswHrefProcessor;
import oracle.panama.xhtml.view.processors.MobileScripletsProcessor;
import oracle.panama.xhtml.view.processors.NamespaceProcessor;
import oracle.panama.xhtml.view.processors.UniqueIdProcessor;
import oracle.panama.xhtml.view.processors.XMLBaseProcessor;

/**
 * This is the base processor chain implementation targeted towards 
 * openui-neutral XForms Controls.
 * 
 */
public class BaseProcessorChain extends BaseCopyProcessorChain
{
  public BaseProcessorChain()
  {
    // Each call grows the array by one, and processors added here run after CopyProcessor.
    addViewProcessor(NamespaceProcessor.getInstance());
    addViewProcessor(XMLBaseProcessor.getInstance());
    addViewProcessor(AbsHrefProcessor.getInstance());
    addViewProcessor(MobileScripletsProcessor.getInstance());
    addViewProcessor(IaswHrefProcessor.getInstance());
    addViewProcessor(CSSViewProcessor.getInstance());    
    // always be last in this chain.
    addViewProcessor(UniqueIdProcessor.getInstance());
  }

}
