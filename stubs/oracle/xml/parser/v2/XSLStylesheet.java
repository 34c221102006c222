// Stand-in for the XML parser library's compiled stylesheet (oracle.xml.parser.v2.XSLStylesheet),
// compiled by javax.xml.transform.
package oracle.xml.parser.v2;

import java.io.InputStream;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

public class XSLStylesheet
{
  final Templates templates;

  /** The stylesheet held by the document; the URL (may be null) resolves its relative references. */
  public XSLStylesheet(XMLDocument xsl, URL base) throws XSLException
  {
    this(new DOMSource(xsl, base == null ? null : base.toString()));
  }

  public XSLStylesheet(InputStream xsl, URL base) throws XSLException
  {
    this(new StreamSource(xsl, base == null ? null : base.toString()));
  }

  private XSLStylesheet(Source source) throws XSLException
  {
    try
    {
      templates = TransformerFactory.newDefaultInstance().newTemplates(source);
    }
    catch (TransformerConfigurationException e)
    {
      throw new XSLException("Stylesheet: " + e.getMessageAndLocation(), e);
    }
  }
}
