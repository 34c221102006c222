// Stand-in for the XForms processor library's renderable node (the maker's library can't be had):
// a node of an XForms document that renders itself through the context's renderer manager.
package oracle.xml.xforms.view;

import oracle.xml.xforms.exception.XFormsException;

public interface RenderableNode
{
  void render(XFormsRenderingContext context) throws XFormsException;
}
