/*
 * Rendering context for XHTML output that installs the XHTML renderer manager and controls the
 * lifecycle of a fixed list of view processors. init calls each processor's init in array order
 * and destroy calls destroy in reverse order, so a processor is set up after, and torn down
 * before, the processors listed ahead of it. The processor array is static, so every context works
 * with the same processor instances and passes itself as the argument.
 */
package oracle.panama.xhtml.view.xf;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.processors.AbsHrefProcessor;
import oracle.panama.xhtml.view.processors.CSSViewProcessor;
import oracle.panama.xhtml.view.processors.CentralMessageProcessor;
import oracle.panama.xhtml.view.processors.CopyProcessor;
import oracle.panama.xhtml.view.processors.DisplayedMessageProcessor;
import oracle.panama.xhtml.view.processors.HTMLProcessor;
import oracle.panama.xhtml.view.processors.IaswHrefProcessor;
import oracle.panama.xhtml.view.processors.ItemProcessor;
import oracle.panama.xhtml.view.processors.MobileScripletsProcessor;
import oracle.panama.xhtml.view.processors.NamespaceProcessor;
import oracle.panama.xhtml.view.processors.NavIndexProcessor;
import oracle.panama.xhtml.view.processors.ObjectProcessor;
import oracle.panama.xhtml.view.processors.PatParamsProcessor;
import oracle.panama.xhtml.view.processors.SelectPropertiesProcessor;
import oracle.panama.xhtml.view.processors.UICollectionPropertiesProcessor;
import oracle.panama.xhtml.view.processors.UniqueIdProcessor;
import oracle.panama.xhtml.view.processors.XMLBaseProcessor;
import oracle.xml.xforms.exception.XFormsException;

public class XhtmlViewRenderingContext
  extends AbstractViewRenderingContext
{
  /**
   * Sequence of ViewProcessors for XHTML.
   */
  public static final ViewProcessor VIEW_PROCESSORS[] = new ViewProcessor[] {
    CentralMessageProcessor.getInstance(),
    CopyProcessor.getInstance(),
    NamespaceProcessor.getInstance(),
    XMLBaseProcessor.getInstance(),
    AbsHrefProcessor.getInstance(),
    MobileScripletsProcessor.getInstance(),
    IaswHrefProcessor.getInstance(),
    ObjectProcessor.getInstance(),
    CSSViewProcessor.getInstance(),
    UniqueIdProcessor.getInstance(),
    NavIndexProcessor.getInstance(),
    UICollectionPropertiesProcessor.getInstance(),
    ItemProcessor.getInstance(),
    DisplayedMessageProcessor.getInstance(),
    SelectPropertiesProcessor.getInstance(),
    PatParamsProcessor.getInstance(),
    HTMLProcessor.getInstance()
  };
  
  public XhtmlViewRenderingContext()
  {
    super();
    // Installs the singleton manager, so child dispatch through getRendererManager resolves
    // renderers by namespace as that manager decides.
    setRendererManager(XhtmlViewRendererManager.getInstance());
  }

  /**
   * Call the initialization methods on all the registered ViewProcessors.
   *  
   * @throws XFormsException
   *                For any errors during processor set up.
   */
  public void init()
    throws XFormsException
  {
    // Call all the initialization methods
    for (int i = 0; i < XhtmlViewRenderingContext.VIEW_PROCESSORS.length; i++)
    {
      // If one processor's init throws, the exception propagates and the processors after it are
      // not initialized.
      XhtmlViewRenderingContext.VIEW_PROCESSORS[i].init(this);
    }
  }
  
  /**
   * Call the destroy methods on all the registered ViewProcessors.
   * @throws XFormsException
   */
  public void destroy()
    throws XFormsException
  {
    // Go backwards through the view processors,
    // and destroy them. 
    for (int i = XhtmlViewRenderingContext.VIEW_PROCESSORS.length-1; i >= 0; i--)
    {
      // Reverse order, so HTMLProcessor is destroyed first and CentralMessageProcessor last. If
      // one destroy throws, the lower-indexed processors are not destroyed.
      XhtmlViewRenderingContext.VIEW_PROCESSORS[i].destroy(this);
    }
  }
}
