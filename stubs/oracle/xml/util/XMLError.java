// Stand-in for the XML parser library's error collector (oracle.xml.util.XMLError): only the
// switch for showing warnings, which its subclasses read.
package oracle.xml.util;

public class XMLError
{
  protected boolean showWarnings;

  public void showWarnings(boolean show)
  {
    showWarnings = show;
  }
}
