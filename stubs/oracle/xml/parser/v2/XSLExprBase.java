// Stand-in for the XML parser library's XPath expression factory (oracle.xml.parser.v2.XSLExprBase),
// compiling with javax.xml.xpath.
package oracle.xml.parser.v2;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

public class XSLExprBase
{
  static
  {
    // The library's XPath has no size limits; the JDK's (100 operators by default) turns down
    // the long expressions callers build, so they are lifted unless set otherwise.
    String[] limits = { "jdk.xml.xpathExprGrpLimit", "jdk.xml.xpathExprOpLimit", "jdk.xml.xpathTotalOpLimit" };
    for (int i = 0; i < limits.length; i++)
      if (System.getProperty(limits[i]) == null)
        System.setProperty(limits[i], "0");
  }

  private static final ThreadLocal<XPathFactory> FACTORY =
    ThreadLocal.withInitial(XPathFactory::newInstance);

  /** Compiles a node-set expression whose prefixes are resolved by the resolver. */
  public static XSLNodeSetInt createNodeSetExpr(String xpath, final NSResolver resolver)
    throws XSLException
  {
    try
    {
      return new XSLNodeSetInt(xpath, newXPath(resolver).compile(xpath));
    }
    catch (XPathExpressionException e)
    {
      throw new XSLException("XPath " + xpath + ": " + e.getMessage(), e);
    }
  }

  static XPath newXPath(final NSResolver resolver)
  {
    XPath xp = FACTORY.get().newXPath();
    if (resolver != null)
      xp.setNamespaceContext(new NamespaceContext()
      {
        public String getNamespaceURI(String prefix)
        {
          if (XMLConstants.XML_NS_PREFIX.equals(prefix))
            return XMLConstants.XML_NS_URI;
          String uri = resolver.resolveNamespacePrefix(prefix);
          return uri == null ? XMLConstants.NULL_NS_URI : uri;
        }

        public String getPrefix(String uri)
        {
          return null;
        }

        public Iterator<String> getPrefixes(String uri)
        {
          return Collections.emptyIterator();
        }
      });
    return xp;
  }

  /** Resolves prefixes by the namespace declarations in scope at the node. */
  static NSResolver resolverOf(final Node node)
  {
    return prefix -> node.lookupNamespaceURI(prefix);
  }
}
