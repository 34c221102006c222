// Stand-in for the XForms processor library's renderer (the maker's library can't be had).
package oracle.xml.xforms.view;

import oracle.xml.xforms.exception.XFormsException;

public interface XFormsRenderer
{
  void render(XFormsRenderingContext context, RenderableNode node) throws XFormsException;
}
