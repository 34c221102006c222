// Stand-in for the XML parser library's parser base (oracle.xml.parser.v2.XMLParser): the
// settings shared by its parsers.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.xml.parser.schema.XMLSchema;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class XMLParser
{
  boolean preserveWhitespace = true;
  /** 0 none, 1 partial (validate what has a grammar), 2 DTD, 3 schema. */
  int validationMode;
  PrintWriter errors;
  EntityResolver entityResolver;
  XMLSchema schema;
  DTD doctype;
  final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

  public void setPreserveWhitespace(boolean preserve)
  {
    preserveWhitespace = preserve;
  }

  public void setValidationMode(int mode)
  {
    validationMode = mode;
  }

  public void setErrorStream(PrintWriter out) throws IOException
  {
    errors = out;
  }

  public void setEntityResolver(EntityResolver resolver)
  {
    entityResolver = resolver;
  }

  public void setXMLSchema(XMLSchema schema)
  {
    this.schema = schema;
  }

  /** The DTD whose declarations apply to documents that have no DOCTYPE of their own. */
  public void setDoctype(DTD dtd)
  {
    doctype = dtd;
  }

  /**
   * Sets a parser attribute. Names that are Xerces feature or property URIs (for instance the
   * document class name) are handed to the underlying parser at each parse.
   */
  public void setAttribute(String name, Object value)
  {
    attributes.put(name, value);
  }

  public void parse(InputStream in) throws XMLParseException, SAXException, IOException
  {
    parse(new InputSource(in));
  }

  public void parse(Reader in) throws XMLParseException, SAXException, IOException
  {
    parse(new InputSource(in));
  }

  abstract void parse(InputSource in) throws XMLParseException, SAXException, IOException;

  /** Drops the result of the last parse; the settings stay. */
  public void reset()
  {
  }
}
