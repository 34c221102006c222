// Stand-in for the XForms processor library's rendering context (the maker's library can't be
// had): the renderer manager and properties.
package oracle.xml.xforms.view;

public interface XFormsRenderingContext
{
  XFormsRendererManager getRendererManager();

  Object getProperty(Object key);

  void setProperty(Object key, Object value);
}
