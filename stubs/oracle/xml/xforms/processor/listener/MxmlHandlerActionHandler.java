// Stand-in for the XForms processor library's listener for a MobileXML handler element (the
// maker's library can't be had): actions grouped under its catch elements.
package oracle.xml.xforms.processor.listener;

import oracle.xml.xforms.doc.XFormsAbstractElement;

public class MxmlHandlerActionHandler extends ActionHandler
{
  public MxmlHandlerActionHandler(XFormsAbstractElement source)
  {
    super(source);
  }
}
