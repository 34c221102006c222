// Stand-in for the XML parser library's prefix resolver (oracle.xml.parser.v2.NSResolver).
package oracle.xml.parser.v2;

public interface NSResolver
{
  /** The namespace URI bound to the prefix, or null. */
  String resolveNamespacePrefix(String prefix);
}
