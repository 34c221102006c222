// Stand-in for the XForms processor library's listener for an xforms:action element (the maker's
// library can't be had): its child actions run in order.
package oracle.xml.xforms.processor.listener;

import oracle.xml.xforms.doc.XFormsAbstractElement;

public class ActionActionHandler extends ActionHandler
{
  public ActionActionHandler(XFormsAbstractElement source)
  {
    super(source);
  }
}
