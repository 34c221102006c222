// Stand-in for the XForms processor library's resource loader (the maker's library can't be
// had): the hosting program loads an instance's external data (src) and a model's schemas.
package oracle.xml.xforms.processor;

import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.model.XFormsInstanceElement;
import oracle.xml.xforms.exception.XFormsException;

public interface ResourceLoader
{
  /** Loads the instance's src into it; null when the instance is inline. */
  XFormsInstanceElement loadInstanceElement(XFormsInstanceElement instance) throws XFormsException;

  XMLSchema[] loadSchema(XFormsAbstractElement element) throws XFormsException;
}
