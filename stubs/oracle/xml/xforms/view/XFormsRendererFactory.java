// Stand-in for the XForms processor library's per-namespace renderer factory (the maker's
// library can't be had).
package oracle.xml.xforms.view;

import oracle.xml.xforms.exception.XFormsException;

public interface XFormsRendererFactory
{
  XFormsRenderer getRenderer(String localName) throws XFormsException;
}
