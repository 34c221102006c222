// Stand-in for the XForms processor library's error collector (the maker's library can't be
// had): the errors met while processing a document.
package oracle.xml.xforms;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.util.XMLError;

public class XFormsError extends XMLError
{
  private final List<String> messages = new ArrayList<String>();
  private int errors;

  public void error(String message)
  {
    messages.add("Error: " + message);
    errors++;
  }

  public void reset()
  {
    messages.clear();
    errors = 0;
  }

  public int getNumberOfErrors()
  {
    return errors;
  }

  /** The messages, one a line; they are then dropped. */
  public String flushErrorMessages()
  {
    String text = String.join("\n", messages);
    messages.clear();
    return text;
  }
}
