// Stand-in for the XML parser library's XSLT processor (oracle.xml.parser.v2.XSLProcessor),
// handing the transform to javax.xml.transform.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathExpressionException;

public class XSLProcessor
{
  private boolean showWarnings;
  private PrintStream errors = System.err;
  private final Map<String, String> params = new LinkedHashMap<String, String>();

  public void showWarnings(boolean show)
  {
    showWarnings = show;
  }

  public void setErrorStream(OutputStream out) throws IOException
  {
    errors = out instanceof PrintStream ? (PrintStream)out : new PrintStream(out, true);
  }

  public void resetParams()
  {
    params.clear();
  }

  /** Sets a top-level parameter; the value is an XPath expression, evaluated here. */
  public void setParam(String uri, String name, String value) throws XSLException
  {
    String key = uri == null || uri.length() == 0 ? name : "{" + uri + "}" + name;
    try
    {
      params.put(key, XSLExprBase.newXPath(null).evaluate(value, new XMLDocument()));
    }
    catch (XPathExpressionException e)
    {
      throw new XSLException("Parameter " + name + ": " + e.getMessage(), e);
    }
  }

  public XSLStylesheet newXSLStylesheet(URL url) throws XSLException
  {
    try (InputStream in = url.openStream())
    {
      return new XSLStylesheet(in, url);
    }
    catch (IOException e)
    {
      throw new XSLException("Stylesheet " + url + ": " + e, e);
    }
  }

  public void processXSL(XSLStylesheet xsl, XMLDocument xml, PrintWriter out) throws XSLException
  {
    transform(xsl, xml, new StreamResult(out));
    out.flush();
  }

  public void processXSL(XSLStylesheet xsl, XMLDocument xml, OutputStream out)
    throws XSLException
  {
    transform(xsl, xml, new StreamResult(out));
  }

  private void transform(XSLStylesheet xsl, XMLDocument xml, Result result) throws XSLException
  {
    try
    {
      Transformer t = xsl.templates.newTransformer();
      t.setErrorListener(listener());
      for (Map.Entry<String, String> p : params.entrySet())
        t.setParameter(p.getKey(), p.getValue());
      t.transform(new DOMSource(xml), result);
    }
    catch (TransformerException e)
    {
      throw new XSLException("XSL transform: " + e.getMessageAndLocation(), e);
    }
  }

  private ErrorListener listener()
  {
    final PrintStream err = errors;
    final boolean warn = showWarnings;
    return new ErrorListener()
    {
      public void warning(TransformerException e)
      {
        if (warn)
          err.println("XSL warning: " + e.getMessageAndLocation());
      }

      public void error(TransformerException e)
      {
        err.println("XSL error: " + e.getMessageAndLocation());
      }

      public void fatalError(TransformerException e) throws TransformerException
      {
        throw e;
      }
    };
  }
}
