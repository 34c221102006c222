// Stand-in for the XML parser library's schema component (oracle.xml.parser.schema.XSDNode).
package oracle.xml.parser.schema;

public abstract class XSDNode
{
}
