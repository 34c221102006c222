// Stand-in for the XForms processor library's submission failure (the maker's library can't be
// had): thrown by a LoadSubmitDelegator when a submission fails.
package oracle.xml.xforms.exception;

public class XFormsSubmitException extends XFormsException
{
  public XFormsSubmitException(String message)
  {
    super(message);
  }
}
