// Stand-in for the XML parser library's DOM parser (oracle.xml.parser.v2.DOMParser): Xerces builds
// the tree as this stand-in's node classes (XMLDocument by default) and validates it.
package oracle.xml.parser.v2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Map;

import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.EntityResolver2;

public class DOMParser extends XMLParser
{
  private static final String DTD_ID = "urn:x-parser-stand-in:dtd";
  private static final String LENT_DTD_ID = "urn:x-parser-stand-in:lent-dtd";
  private XMLDocument document;
  private DTD dtd;

  public DOMParser()
  {
  }

  public XMLDocument getDocument()
  {
    return document;
  }

  /** The DTD read by parseDTD, else the DOCTYPE of the last document. */
  public DTD getDoctype()
  {
    if (dtd != null)
      return dtd;
    return document == null ? null : (DTD)document.getDoctype();
  }

  /** Reads a DTD (its declarations) for documents whose root element is named rootName. */
  public void parseDTD(InputStream in, String rootName)
    throws XMLParseException, SAXException, IOException
  {
    if (in == null)
      throw new IOException("No DTD to parse");
    byte[] declarations = in.readAllBytes();
    DTD keep = doctype;
    doctype = null;
    try
    {
      InputSource src = new InputSource(new StringReader(
        "<!DOCTYPE " + rootName + " SYSTEM \"" + DTD_ID + "\"><" + rootName + "/>"));
      parse(src, declarations);
    }
    finally
    {
      doctype = keep;
    }
    dtd = (DTD)document.getDoctype();
    dtd.keep(declarations);
    document = null;
  }

  /** Drops the last document and the DTD given by setDoctype; the other settings stay. */
  public void reset()
  {
    document = null;
    dtd = null;
    doctype = null;
  }

  void parse(InputSource in) throws XMLParseException, SAXException, IOException
  {
    dtd = null;
    parse(in, null);
  }

  private void parse(InputSource in, final byte[] dtdText)
    throws XMLParseException, SAXException, IOException
  {
    org.apache.xerces.parsers.DOMParser p = schema != null
      ? new org.apache.xerces.parsers.DOMParser(null, schema.getGrammarPool())
      : new org.apache.xerces.parsers.DOMParser();
    p.setProperty("http://apache.org/xml/properties/dom/document-class-name",
                  XMLDocument.class.getName());
    p.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
    p.setFeature("http://apache.org/xml/features/dom/create-entity-ref-nodes", false);
    p.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace",
                 preserveWhitespace);
    p.setFeature("http://xml.org/sax/features/validation", validationMode > 0);
    p.setFeature("http://apache.org/xml/features/validation/dynamic", validationMode == 1);
    p.setFeature("http://apache.org/xml/features/validation/schema",
                 validationMode == 1 || validationMode == 3);
    for (Map.Entry<String, Object> a : attributes.entrySet())
    {
      try
      {
        if (a.getValue() instanceof Boolean)
          p.setFeature(a.getKey(), (Boolean)a.getValue());
        else
          p.setProperty(a.getKey(), a.getValue());
      }
      catch (SAXNotRecognizedException ignore)
      {
        // an attribute of this parser itself, not of Xerces
      }
    }
    final DTD given = doctype;
    p.setEntityResolver(new EntityResolver2()
    {
      public InputSource getExternalSubset(String name, String baseURI)
      {
        // a document without DOCTYPE gets the declarations of the DTD given by setDoctype
        if (given == null || given.declarations == null)
          return null;
        InputSource lent = new InputSource(new ByteArrayInputStream(given.declarations));
        lent.setSystemId(LENT_DTD_ID);
        return lent;
      }

      public InputSource resolveEntity(String name, String publicId, String baseURI,
                                       String systemId) throws SAXException, IOException
      {
        if (dtdText != null && DTD_ID.equals(systemId))
          return new InputSource(new ByteArrayInputStream(dtdText));
        return entityResolver == null ? null : entityResolver.resolveEntity(publicId, systemId);
      }

      public InputSource resolveEntity(String publicId, String systemId)
        throws SAXException, IOException
      {
        return resolveEntity(null, publicId, null, systemId);
      }
    });
    p.setErrorHandler(new ErrorHandler()
    {
      public void warning(SAXParseException e)
      {
        report("Warning", e);
      }

      public void error(SAXParseException e) throws SAXException
      {
        report("Error", e);
        throw new XMLParseException(e);
      }

      public void fatalError(SAXParseException e) throws SAXException
      {
        report("Error", e);
        throw new XMLParseException(e);
      }
    });
    document = null;
    p.parse(in);
    document = (XMLDocument)p.getDocument();
    // Xerces makes a DOCTYPE of the lent declarations; they are not the document's own
    if (document.getDoctype() != null && LENT_DTD_ID.equals(document.getDoctype().getSystemId()))
      document.removeChild(document.getDoctype());
    if (!preserveWhitespace)
      stripWhitespace(document);
  }

  private void report(String kind, SAXParseException e)
  {
    if (errors != null)
    {
      errors.println(kind + " at line " + e.getLineNumber() + ", column " + e.getColumnNumber()
                     + ": " + e.getMessage());
      errors.flush();
    }
  }

  /** Removes the text nodes that hold only white space. */
  private static void stripWhitespace(Node parent)
  {
    Node n = parent.getFirstChild();
    while (n != null)
    {
      Node next = n.getNextSibling();
      if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().isEmpty())
        parent.removeChild(n);
      else if (n.getNodeType() == Node.ELEMENT_NODE)
        stripWhitespace(n);
      n = next;
    }
  }
}
