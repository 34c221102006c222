/*
 * Chooses the renderer for an element from its namespace URI and local name, and is what rendering
 * code reaches through the context's getRendererManager. XForms, XHTML and mxml names are
 * delegated to their singleton factories, and the SRGS namespace always gets the copy chain
 * whatever the name. An unrecognised namespace, or a factory returning null, falls back to the
 * base chain, so getRenderer never returns null.
 */
package oracle.panama.xhtml.view.xf;

import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.xf.chains.BaseCopyProcessorChain;
import oracle.panama.xhtml.view.xf.chains.BaseProcessorChain;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRendererManager;

public class XhtmlViewRendererManager implements XFormsRendererManager
{
  /** Renderer for unknown namespaces */
  private BaseProcessorChain base = new BaseProcessorChain();

  /** Renderer for SRGS namespaces */
  private BaseCopyProcessorChain baseCopy;

  /** Renderer corresponding to mxml elements. */
  private MxmlNamespaceRendererFactory mxmlFactory = 
                             MxmlNamespaceRendererFactory.getInstance();

  /** Renderer corresponding to XForms elements. */
  private XFormsNamespaceRendererFactory xformsFactory = 
                             XFormsNamespaceRendererFactory.getInstance();

  /** Renderer corresponding to xhtml elements. */
  private XhtmlNamespaceRendererFactory xhtmlFactory = 
                             XhtmlNamespaceRendererFactory.getInstance();

  private static XhtmlViewRendererManager instance =
    new XhtmlViewRendererManager();

  public static XhtmlViewRendererManager getInstance()
  {
    return instance;
  }

  private XhtmlViewRendererManager()
  {
    // The copy chain is created per manager, but the only manager is the singleton, so one copy
    // chain serves every SRGS element.
    this.baseCopy = new BaseCopyProcessorChain();
  }

  public XFormsRenderer getRenderer (String namespace, String name)
    throws XFormsException 
  {
    XFormsRenderer renderer = null;
    // The constant goes on the left, so a null namespace just fails every test and ends at the
    // base fallback instead of throwing.
    if (XFormsConstants.XFORMS_NAMESPACE_URI.equals(namespace))
    {
      renderer = xformsFactory.getRenderer (name);
    }
    else if (ViewConstants.XHTML_NS_URI.equals(namespace))
    {
      renderer = xhtmlFactory.getRenderer(name);
    }
    else if (ViewConstants.MXML_NS_URI.equals(namespace))
    {
        renderer = mxmlFactory.getRenderer(name);
    }
    else if (XFormsConstants.SRGS_NAMESPACE_URI.equals(namespace))
    {
      renderer = this.baseCopy;
    }
    // This covers both unmatched namespaces and a null from a factory, such as a null local name
    // or an XForms name missing from its table.
    if (renderer == null)
    {
      renderer = base;
    }
    return renderer;
  }
}
