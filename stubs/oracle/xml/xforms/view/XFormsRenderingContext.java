// Stand-in for the XForms processor library's rendering context (the maker's library can't be
// had): the renderer manager, properties, and the row positions of the enclosing repeats.
package oracle.xml.xforms.view;

import java.util.Vector;

public interface XFormsRenderingContext
{
  XFormsRendererManager getRendererManager();

  Object getProperty(Object key);

  void setProperty(Object key, Object value);

  /** Zero-based row positions of the enclosing repeats, outermost first. */
  Vector getRepeatIndices();
}
