/*
 * Returns the renderer chain for an element in the mxml namespace, chosen by local name. UIOBJECT
 * maps to the UI-object chain, UIPARAM maps to the form-control chain, and any other non-null name
 * maps to the base chain. A null name yields null, which the renderer manager replaces with its
 * own base chain. There is only one factory instance, so each of its three chains is a single
 * object shared by every element that resolves to it.
 */
package oracle.panama.xhtml.view.xf;

import oracle.panama.xhtml.view.xf.chains.BaseProcessorChain;
import oracle.panama.xhtml.view.xf.chains.FormControlProcessorChain;
import oracle.panama.xhtml.view.xf.chains.UIObjectProcessorChain;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRendererFactory;

public class MxmlNamespaceRendererFactory implements XFormsRendererFactory {

  /** Renderer corresponding to mxml elements: base */
  private BaseProcessorChain base = new BaseProcessorChain();

  /** Renderer corresponding to mxml elements: uiObject */
  private UIObjectProcessorChain uiobject = new UIObjectProcessorChain();

  /** Renderer corresponding to mxml elements: formControl */
  private FormControlProcessorChain formControl = new FormControlProcessorChain();

  /**
   * Created eagerly during class initialization; the constructor is private, so this is the only
   * instance.
   */
  private static MxmlNamespaceRendererFactory instance =
      new MxmlNamespaceRendererFactory();

  private MxmlNamespaceRendererFactory() {
  }

  public static MxmlNamespaceRendererFactory getInstance()
  {
    return instance;
  }

  public XFormsRenderer getRenderer(String localname)
    throws XFormsException 
  {
    XFormsRenderer renderer = null;
    // Only a null name falls through with renderer still null.
    if (localname != null)
    {
      if (XFormsConstants.UIOBJECT.equals(localname))
      {
        renderer = uiobject;
      }
      else if (XFormsConstants.UIPARAM.equals(localname))
      {
        renderer = formControl;
      }
      else
      {
        renderer = base;
      }
    }
    return renderer; 
  }
}
