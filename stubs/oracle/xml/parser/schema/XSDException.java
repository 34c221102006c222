// Stand-in for the XML parser library's schema error (oracle.xml.parser.schema.XSDException).
package oracle.xml.parser.schema;

public class XSDException extends Exception
{
  public XSDException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
