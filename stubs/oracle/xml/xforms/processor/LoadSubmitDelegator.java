// Stand-in for the XForms processor library's delegate for load and submission (the maker's
// library can't be had): the hosting program fetches what a load action or a submission asks for.
package oracle.xml.xforms.processor;

import oracle.xml.xforms.doc.action.XFormsActionLoadElement;
import oracle.xml.xforms.doc.model.XFormsSubmissionElement;
import oracle.xml.xforms.exception.XFormsException;

public interface LoadSubmitDelegator
{
  void loadDocument(XFormsProcessor processor, XFormsActionLoadElement load) throws XFormsException;

  void submit(XFormsProcessor processor, XFormsSubmissionElement submission) throws XFormsException;
}
