/*
 * Returns the renderer chain for an XHTML element by local name. html, head, nl and object each
 * have their own chain, and every other non-null name gets the shared base chain. A null name
 * yields null. The single instance holds one object of each chain, so all matching elements share
 * it.
 */
package oracle.panama.xhtml.view.xf;

import oracle.panama.xhtml.view.xf.chains.BaseProcessorChain;
import oracle.panama.xhtml.view.xf.chains.HTMLProcessorChain;
import oracle.panama.xhtml.view.xf.chains.HeadProcessorChain;
import oracle.panama.xhtml.view.xf.chains.NlProcessorChain;
import oracle.panama.xhtml.view.xf.chains.ObjectProcessorChain;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRendererFactory;

public class XhtmlNamespaceRendererFactory implements XFormsRendererFactory 
{

  /** Renderer corresponding to xhtml elements: base */
  private BaseProcessorChain base = new BaseProcessorChain();

  /** Renderer corresponding to xhtml elements: html */
  private HTMLProcessorChain html = new HTMLProcessorChain();

  /** Renderer corresponding to xhtml elements: head */
  private HeadProcessorChain head = new HeadProcessorChain();

  /** Renderer corresponding to xhtml elements: nl */
  private NlProcessorChain nl = new NlProcessorChain();

  /** Renderer corresponding to xhtml elements: object */
  private ObjectProcessorChain object = new ObjectProcessorChain();

  private static XhtmlNamespaceRendererFactory instance = new XhtmlNamespaceRendererFactory();

  private XhtmlNamespaceRendererFactory () {
  }
  
  public static XhtmlNamespaceRendererFactory getInstance() {
    return instance;
  }

  public XFormsRenderer getRenderer(String localname)
    throws XFormsException 
  {
    XFormsRenderer renderer = null;
    if (localname != null)
    {
      // Matching is exact and case-sensitive: "HTML" or "Head" falls through to the base chain.
      if ("html".equals(localname))
      {
        renderer = html;
      }
      else if ("head".equals(localname))
      {
        renderer = head;
      }
      else if ("nl".equals(localname))
      {
        renderer = nl;
      }
      else if ("object".equals(localname))
      {
        renderer = object;
      }
      else 
      {
        // An unknown XHTML name never returns null here, so the manager's own fallback is used
        // only when the name is null.
        renderer = base;
      }
    }
    return renderer;
  }

}
