// Stand-in for the XForms processor library's renderer manager (the maker's library can't be
// had): finds the renderer of an element by namespace and local name.
package oracle.xml.xforms.view;

import oracle.xml.xforms.exception.XFormsException;

public interface XFormsRendererManager
{
  XFormsRenderer getRenderer(String namespaceURI, String localName) throws XFormsException;
}
