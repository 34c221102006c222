package oracle.panama.xhtml.view.xfxc;

import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.xfxc.chains.HTMLProcessorChain;
import oracle.panama.xhtml.view.xfxc.chains.ObjectProcessorChain;
import oracle.panama.xhtml.view.xfxc.chains.XFXCBaseProcessorChain;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRendererManager;

  /**
   * Renderer Manager which retrieves Renderers (plugins) for
   * rendering each element and sets them up with a chain of
   * processors. XHTML "object" and "html" elements get their
   * own renderers; every other element is handled by a generic
   * renderer that is capable of rendering any element. <br/>
   * All individual renderers can be chained together to provide
   * a chain of View processors (refer to XFXCBaseProcessorChain).
   * The manager is a singleton and the renderers retrieved from
   * here are shared.
   *
   */
public class XFXCViewRendererManager implements
  XFormsRendererManager
{
  /**
   * These three chains are shared by every render through the singleton, so they must not keep
   * per-document state.
   */
  private XFXCBaseProcessorChain base =  new XFXCBaseProcessorChain();
  private ObjectProcessorChain object =  new ObjectProcessorChain();
  private HTMLProcessorChain html = new HTMLProcessorChain();

  /**
   * Built eagerly when the class loads, together with the chains above.
   */
  private static XFXCViewRendererManager instance =
    new XFXCViewRendererManager();

  /**
   * Get the only instance of this class
   * @return the only instance
   */

  public static XFXCViewRendererManager getInstance()
  {
    return instance;
  }

  // default constructor - not given access

  private XFXCViewRendererManager()
  {
  }

  /*******************************************************************
   *
   * Begin interface implementations
   *
   *******************************************************************/

  public XFormsRenderer getRenderer(String namespace,
                                       String name)
        throws XFormsException
  {
    // Both the local name and the XHTML namespace must match. An "object" or "html" in another
    // namespace, or with a null name, gets the base chain, so this never returns null.
    if ("object".equals(name) &&
        ViewConstants.XHTML_NS_URI.equals(namespace))
      return object;

    else if ("html".equals(name) &&
        ViewConstants.XHTML_NS_URI.equals(namespace))
      return html;
    else
      return base;
  }

} // end of class XFXCViewRendererManager
