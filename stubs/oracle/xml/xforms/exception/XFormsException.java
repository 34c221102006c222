// Stand-in for the XForms processor library's checked exception (the maker's library can't be
// had). A message key with arguments is looked up in XFormsProcessor.errorCatalog when one is set.
package oracle.xml.xforms.exception;

import java.util.Arrays;

import oracle.xml.xforms.processor.XFormsProcessor;

public class XFormsException extends Exception implements NestedException
{
  public XFormsException(String message)
  {
    super(message);
  }

  public XFormsException(String key, Object[] args)
  {
    super(lookup(key, args));
  }

  public XFormsException(String message, Throwable detail)
  {
    super(message, detail);
  }

  private static String lookup(String key, Object[] args)
  {
    String text = null;
    try
    {
      if (XFormsProcessor.errorCatalog != null)
        text = XFormsProcessor.errorCatalog.getMessage(key, args);
    }
    catch (RuntimeException missing)
    {
      // no entry for the key: the key itself is the message
    }
    if (text == null)
      text = (args == null || args.length == 0) ? key : key + " " + Arrays.asList(args);
    return text;
  }
}
