// Stand-in for the XForms processor library's UI properties of a document (the maker's library
// can't be had): holds the UI context of the current request.
package oracle.xml.xforms.doc.ui;

public class UIProperties
{
  private UIContext uiContext = new UIContext();

  public UIContext getUIContext()
  {
    return uiContext;
  }

  /** Starts a new request: no messages played, no focus, no disconnect. */
  public void resetUIContext()
  {
    uiContext = new UIContext();
  }
}
