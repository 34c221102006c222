/*
 * Gives view rendering one fixed mid tier URL and hands every other URL back unchanged, so the
 * hrefs a test expects depend only on the context's base URI and the page itself.
 */
package oracle.panama.xhtml.view;

import oracle.panama.xhtml.XResponse;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;

import org.w3c.dom.Element;

/**
 * Test-only XResponse: a fixed mid tier URL, URLs left as they are.
 */
class TestXResponse implements XResponse
{
  /**
   * Holds a path, a ;jsessionid part and a query; the XAD test expects rendering to split it into
   * the mid tier URI, the session string and the query attributes.
   */
  static final String MID_TIER = "http://127.0.0.1/mt/sdk;jsessionid=7?PAsvc=demo";

  public String getMidTierURL(AbstractViewRenderingContext arc, XFormsAbstractElement elm,
                              XMLElement xel)
  {
    return MID_TIER;
  }

  public String getXhtmlDocumentURL(AbstractViewRenderingContext arc, XFormsAbstractElement elm,
                                    XMLElement xel, String currentDocumentUrl)
  {
    return currentDocumentUrl;
  }

  public String encodeURL(AbstractViewRenderingContext arc, XFormsAbstractElement elm,
                          XMLElement xel, String href, String name)
  {
    return href;
  }

  /**
   * Always false, so rendering never sees a protocol switch.
   */
  public boolean isProtocolSwitch(AbstractViewRenderingContext arc, XFormsAbstractElement elm,
                                  XMLElement xel)
  {
    return false;
  }

  public String rewriteMultimediaURL(AbstractViewRenderingContext arc, XFormsAbstractElement elm,
                                     XMLElement liel, String documentUrl, int multimediaType,
                                     boolean absoluteUrlRequired, String fallbackUrl)
  {
    return documentUrl;
  }

  /**
   * Left empty, so script elements stay exactly as parsed.
   */
  public void rewriteMobileScriplets(Element scriptElement)
  {
  }
}
