// Stand-in for the XForms processor library's base renderer (the maker's library can't be had):
// rendering a node is prerender, then its content, then postrender.
package oracle.xml.xforms.view;

import oracle.xml.xforms.exception.XFormsException;

public abstract class XFormsBaseRenderer implements XFormsRenderer
{
  public void render(XFormsRenderingContext context, RenderableNode node) throws XFormsException
  {
    prerender(context, node);
    renderContent(context, node);
    postrender(context, node);
  }

  protected abstract void prerender(XFormsRenderingContext context, RenderableNode node)
    throws XFormsException;

  protected abstract void renderContent(XFormsRenderingContext context, RenderableNode node)
    throws XFormsException;

  protected abstract void postrender(XFormsRenderingContext context, RenderableNode node)
    throws XFormsException;
}
