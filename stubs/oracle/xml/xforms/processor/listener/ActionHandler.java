// Stand-in for the XForms processor library's event listener (the maker's library can't be had):
// an action element registered on its observer for one event.
package oracle.xml.xforms.processor.listener;

import oracle.xml.xforms.doc.XFormsAbstractElement;

public class ActionHandler
{
  private final XFormsAbstractElement source;

  public ActionHandler(XFormsAbstractElement source)
  {
    this.source = source;
  }

  /** The element that handles the event (an action, or an action element holding actions). */
  public XFormsAbstractElement getSourceElement()
  {
    return source;
  }
}
