package oracle.panama.xhtml.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;

import oracle.panama.xhtml.Util;
import oracle.panama.xhtml.view.xad.XADViewRenderingContext;
import oracle.xml.xforms.doc.XFormsDocument;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * Pages rendered through ViewCreator with the renderer managers of each result kind.
 */
class ViewCreatorTest
{
  private static final URL BASE = url("http://127.0.0.1/app/dir/page.xad");

  private static URL url(String u)
  {
    try
    {
      return new URL(u);
    }
    catch (java.net.MalformedURLException ex)
    {
      throw new IllegalStateException(ex);
    }
  }

  private static XFormsDocument parse(String page) throws Exception
  {
    return (XFormsDocument)Util.parseResult(page).getOwnerDocument();
  }

  @Test
  void xadApplicationIsAnnotatedInPlace() throws Exception
  {
    XFormsDocument doc = parse(
      "<application xmlns='http://xmlns.oracle.com/2002/xad'>"
      + "<link href='next.xad'/>"
      + "<section xml:base='http://127.0.0.1/other/'><link href='sub/x.xad'/></section>"
      + "</application>");
    XADViewRenderingContext context = new XADViewRenderingContext();
    context.setBaseURI(BASE);
    context.setXResponse(new TestXResponse());
    context.setSourceDocument(doc);

    ViewCreator.getInstance().createView(context);

    Element app = doc.getDocumentElement();
    assertEquals("http://127.0.0.1/mt/sdk", app.getAttribute(ViewConstants.ATTR_MID_TIER_URI));
    assertEquals("PAsvc=demo", app.getAttribute(ViewConstants.ATTR_MID_TIER_QP));
    assertEquals(";jsessionid=7", app.getAttribute(ViewConstants.ATTR_SESSION_STRING));
    Element[] links = { (Element)app.getElementsByTagName("link").item(0),
                        (Element)app.getElementsByTagName("link").item(1) };
    assertEquals("http://127.0.0.1/app/dir/next.xad", links[0].getAttribute("href"));
    assertEquals("http://127.0.0.1/other/sub/x.xad", links[1].getAttribute("href"));
  }
}
