// Stand-in for the XML parser library's error collector (oracle.xml.util.XMLError): only the
// switch for showing warnings. Its one subclass, the XForms error list, collects errors only,
// so the switch has nothing to change.
package oracle.xml.util;

public class XMLError
{
  public void showWarnings(boolean show)
  {
  }
}
