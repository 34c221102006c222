// Stand-in for the XML parser library's schema compiler (oracle.xml.parser.schema.XSDBuilder):
// Xerces' schema loader compiles the schema.
package oracle.xml.parser.schema;

import java.io.InputStream;
import java.net.URL;

import org.apache.xerces.impl.xs.XMLSchemaLoader;
import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xerces.xni.parser.XMLParseException;

public class XSDBuilder
{
  public XSDBuilder() throws XSDException
  {
  }

  /** Compiles the schema read from the stream (relative references resolve against base). */
  public Object build(InputStream in, URL base) throws XSDException
  {
    XMLGrammarPoolImpl pool = new XMLGrammarPoolImpl();
    XMLSchemaLoader loader = new XMLSchemaLoader();
    loader.setProperty("http://apache.org/xml/properties/internal/grammar-pool", pool);
    loader.setErrorHandler(new XMLErrorHandler()
    {
      public void warning(String domain, String key, XMLParseException e)
      {
      }

      public void error(String domain, String key, XMLParseException e)
      {
        throw e;
      }

      public void fatalError(String domain, String key, XMLParseException e)
      {
        throw e;
      }
    });
    try
    {
      loader.loadGrammar(
        new XMLInputSource(null, base == null ? null : base.toString(), null, in, null));
      return new XMLSchema(pool);
    }
    catch (Exception e)
    {
      throw new XSDException("Schema: " + e.getMessage(), e);
    }
  }
}
