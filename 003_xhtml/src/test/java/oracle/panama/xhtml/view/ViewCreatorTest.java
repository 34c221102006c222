/*
 * Renders test pages through ViewCreator with each kind of rendering context (Xf, MP, XFXC and
 * XAD) and checks what the renderers write. Pages are parsed and, when they hold XForms,
 * initialized by a processor without delegators. setUp then gives each context the same base URI,
 * response and handheld device before createView runs. The Xf and type-mismatch tests build a
 * separate ViewDocument and read it. The XFXC and XAD tests read the source document, which they
 * expect to be changed in place.
 */
package oracle.panama.xhtml.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;

import oracle.panama.xhtml.TestXDevice;
import oracle.panama.xhtml.Util;
import oracle.panama.xhtml.view.mp.XhtmlMPViewRenderingContext;
import oracle.panama.xhtml.view.walker.CSSProcessingWalker;
import oracle.panama.xhtml.view.xad.XADViewRenderingContext;
import oracle.panama.xhtml.view.xf.XhtmlViewRenderingContext;
import oracle.panama.xhtml.view.xfxc.XFXCViewRenderingContext;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.xforms.doc.ViewDocument;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.processor.XFormsProcessor;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Pages rendered through ViewCreator with the renderer managers of each result kind.
 */
class ViewCreatorTest
{
  private static final URL BASE = url("http://127.0.0.1/app/dir/page.xad");

  /**
   * Turns the checked MalformedURLException into an unchecked one so the URL can be built in a
   * static field initializer.
   */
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
    // Util.parseResult hands back an element; its owner document is the XFormsDocument the tests
    // work on.
    return (XFormsDocument)Util.parseResult(page).getOwnerDocument();
  }

  /**
   * Namespace of the attributes the renderers add to view elements, such as value, required,
   * readonly and selected.
   */
  private static final String X = ViewConstants.EXTRA_NS_URI;
  /**
   * total is calculated as qty times price, 2 * 3.5 = 7; name is required and qty is typed
   * integer. The select1 has a static item S plus an itemset over S and M. The repeat has two rows
   * and the switch two cases. The paragraph with id media is marked aural only.
   */
  private static final String FORM =
    "<html xmlns='http://www.w3.org/1999/xhtml' xmlns:xf='http://www.w3.org/2002/xforms/cr'"
    + " xmlns:ev='http://www.w3.org/2001/xml-events' xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
    + "<head><title>Order</title><xf:model><xf:instance><order xmlns=''>"
    + "<name>Ann</name><qty>2</qty><price>3.5</price><total/><size>M</size>"
    + "<sizes><s v='S'/><s v='M'/></sizes><lines><line>pen</line><line>ink</line></lines>"
    + "</order></xf:instance>"
    + "<xf:bind nodeset='total' calculate='../qty * ../price'/>"
    + "<xf:bind nodeset='name' required='true()'/>"
    + "<xf:bind nodeset='qty' type='xsd:integer'/>"
    + "<xf:submission id='s' action='save' method='post'/></xf:model></head><body>"
    + "<xf:group ref='/order'><xf:input id='nm' ref='name'><xf:label>Name</xf:label></xf:input>"
    + "<xf:output id='tot' ref='total'/></xf:group>"
    + "<xf:select1 ref='size'><xf:item><xf:label>Small</xf:label><xf:value>S</xf:value></xf:item>"
    + "<xf:itemset nodeset='/order/sizes/s'><xf:label ref='@v'/><xf:value ref='@v'/></xf:itemset>"
    + "</xf:select1>"
    + "<xf:repeat nodeset='/order/lines/line'><xf:output id='ln' ref='.'/></xf:repeat>"
    + "<xf:switch><xf:case><p>first</p></xf:case><xf:case><p>second</p></xf:case></xf:switch>"
    + "<xf:submit submission='s'><xf:label>Send</xf:label></xf:submit>"
    + "<xf:trigger><xf:label>Hi</xf:label>"
    + "<xf:message ev:event='DOMActivate'>Hello <xf:output ref='/order/name'/></xf:message>"
    + "</xf:trigger><p id='media' media='aural'>spoken only</p></body></html>";

  /** A page as the transcoder holds it: parsed and initialized. */
  private static XFormsDocument initialized(String page) throws Exception
  {
    XFormsDocument doc = parse(page);
    // Both delegators are null: the pages used here need no submission and no external instance
    // during initialization.
    XFormsProcessor processor = new XFormsProcessor(null, null);
    processor.setXFormsDocument(doc);
    // Initialization runs the binds, so total already holds 7 when the view is rendered.
    processor.processInitialization();
    return doc;
  }

  /**
   * Shared context state: the base URI for resolving links, a response that leaves URLs alone, and
   * a 120x160 paged handheld.
   */
  private static void setUp(AbstractViewRenderingContext context, XFormsDocument doc)
  {
    context.setBaseURI(BASE);
    context.setXResponse(new TestXResponse());
    context.setXDevice(new TestXDevice("handheld", "DeviceWidth=120", "DeviceHeight=160",
                                       "PixelPitch=0.25", "DefaultFontSize=12", "Grid=false",
                                       "PagedMedia=true", "TablesCapable=true"));
    // New source by default; the type-mismatch test sets this back to false after calling setUp.
    context.setHasNewSourceDocument(true);
    context.setSourceDocument(doc);
  }

  /** The view that the Xf manager creates of the page for the handheld. */
  private static ViewDocument xfView(XFormsDocument doc) throws Exception
  {
    XhtmlViewRenderingContext context = new XhtmlViewRenderingContext();
    setUp(context, doc);
    ViewDocument view = new ViewDocument();
    context.setTargetDocument(view);
    // The source is walked for CSS before createView, in the same order as the type-mismatch test.
    new CSSProcessingWalker(context).walkDocument(doc);

    ViewCreator.getInstance().createView(context);
    return view;
  }

  /** The view elements copied from the source element with this id (one per repeat row). */
  private static NodeList copies(XMLDocument view, XFormsDocument doc, String id)
    throws Exception
  {
    // View copies point back to their source through an attribute named uid whose value is XF
    // followed by the source element's unique id.
    String uid = ((XFormsAbstractElement)doc.getElementById(id)).getUniqueId();
    // local-name() matching avoids binding a namespace prefix in the XPath; every repeat row
    // copies the same source element, so rows give one node each.
    return view.selectNodes("//*[@*[local-name()='uid'] = 'XF" + uid + "']");
  }

  @Test
  void xformsPageIsAnnotatedByTheXfManager() throws Exception
  {
    XFormsDocument doc = initialized(FORM);
    ViewDocument view = xfView(doc);

    Element name = (Element)copies(view, doc, "nm").item(0);
    assertEquals("Ann", name.getAttributeNS(X, "value"));
    assertEquals("true", name.getAttributeNS(X, "required"));
    Element total = (Element)copies(view, doc, "tot").item(0);
    // The calculated bind gives 2 * 3.5 = 7, and a calculated node is also readonly.
    assertEquals("7", total.getAttributeNS(X, "value"));
    assertEquals("true", total.getAttributeNS(X, "readonly"));
    // The option whose value is M matches the instance's size, so it alone is expected to carry
    // selected.
    assertEquals("true", ((Element)view.selectNodes("//*[@*[local-name()='value']='M']").item(0))
                           .getAttributeNS(X, "selected"));
    // Two line nodes in the instance give two repeat blocks.
    assertEquals(2, view.selectNodes("//*[local-name()='repeat-block']").getLength());
    String text = view.getDocumentElement().getTextContent();
    // Only the first case of the switch is selected by default, so "second" must not appear in the
    // view text.
    assertTrue(text.contains("first") && !text.contains("second"));
    // The trigger's message is expected exactly once, under a messages container.
    assertEquals(1, view.selectNodes("//*[local-name()='messages']/*[local-name()='message']")
                      .getLength());
    assertFalse(name.getAttributeNS(ViewConstants.STYLE_NS_URI, "display").isEmpty());
    // On the paged 120x160 device the view is expected to split into more than one page.
    assertTrue(view.selectNodes("//*[local-name()='page']").getLength() > 1);
  }

  @Test
  void itemsetWithACopyElementGetsItsItems() throws Exception
  {
    // With copy in place of value the labels still come from @v. The static item S is not inside
    // the itemset, so its items read S then M, concatenated to "SM".
    XFormsDocument doc = initialized(FORM.replace("<xf:value ref='@v'/>", "<xf:copy ref='.'/>"));
    ViewDocument view = xfView(doc);

    NodeList items = view.selectNodes("//*[local-name()='itemset']/*[local-name()='item']");
    String labels = "";
    for (int i = 0; i < items.getLength(); i++)
      labels += items.item(i).getTextContent().trim();
    assertEquals("SM", labels);
  }

  @Test
  void outermostGridOnASmallDeviceGetsItsWidth() throws Exception
  {
    // The CSS makes every div a grid. The outer div carries width 60px, and item(0) is the
    // outermost grid in document order.
    XFormsDocument doc = initialized("<html xmlns='http://www.w3.org/1999/xhtml'><head>"
      + "<style type='text/css'>div { display: grid }</style></head>"
      + "<body><div style='width: 60px'><div><p>cell</p></div></div></body></html>");
    ViewDocument view = xfView(doc);

    assertEquals("60px", ((Element)view.selectNodes("//*[local-name()='grid']").item(0)).getAttribute("width"));
  }

  @Test
  void valueOfTheWrongTypeComesBackMarked() throws Exception
  {
    // Adds an input bound to qty, which is typed integer, ahead of the total output.
    XFormsDocument doc = initialized(FORM.replace("<xf:output id='tot'",
                                                  "<xf:input id='qty' ref='qty'/><xf:output id='tot'"));
    // A request parameter for a control is named XF followed by the control's unique id.
    String qty = "XF" + ((XFormsAbstractElement)doc.getElementById("qty")).getUniqueId();
    TestXRequest request = new TestXRequest(qty, "many");
    XFormsProcessor processor = new XFormsProcessor(null, null);
    processor.setXFormsDocument(doc);
    // "many" is no integer, so dispatchEvents is expected to return this target as mismatched. The
    // request then carries it into rendering.
    request.setTypeMismatchedTargets(
      XFormsEventsBroker.getInstance().dispatchEvents(processor, request.getXFormsParameters(), true));
    XhtmlViewRenderingContext context = new XhtmlViewRenderingContext();
    setUp(context, doc);
    // Renders the existing document again, as a follow-up request does, instead of the new-source
    // default from setUp.
    context.setHasNewSourceDocument(false);
    context.setXRequest(request);
    ViewDocument view = new ViewDocument();
    context.setTargetDocument(view);
    new CSSProcessingWalker(context).walkDocument(doc);

    ViewCreator.getInstance().createView(context);

    Element marked = (Element)copies(view, doc, "qty").item(0);
    // The rejected text is shown back as the value with data type valid false, while a field that
    // had no problem reads true.
    assertEquals("many", marked.getAttributeNS(X, "value"));
    assertEquals("false", marked.getAttributeNS(X, ViewConstants.DATA_TYPE_VALID));
    assertEquals("true", ((Element)copies(view, doc, "nm").item(0))
                           .getAttributeNS(X, ViewConstants.DATA_TYPE_VALID));
  }

  @Test
  void xhtmlMobileProfilePageByTheMpManager() throws Exception
  {
    // Plain XHTML without a model, so the page is parsed but not initialized.
    XFormsDocument doc = parse(
      "<html xmlns='http://www.w3.org/1999/xhtml'><head><title>T</title></head>"
      + "<body><p>x&nbsp;y</p><a href='b.html'>b</a></body></html>");
    XhtmlMPViewRenderingContext context = new XhtmlMPViewRenderingContext();
    setUp(context, doc);
    ViewDocument view = new ViewDocument();
    context.setTargetDocument(view);

    ViewCreator.getInstance().createView(context);

    Element a = (Element)view.getElementsByTagNameNS(ViewConstants.XHTML_NS_URI, "a").item(0);
    // abshref is the href resolved against BASE; TestXResponse leaves it unencoded.
    assertEquals("http://127.0.0.1/app/dir/b.html", a.getAttributeNS(X, "abshref"));
    // The &nbsp; entity has to come through as U+00A0 rather than as a plain space or entity text.
    assertEquals("x\u00a0y", view.getElementsByTagNameNS(ViewConstants.XHTML_NS_URI, "p").item(0)
                                  .getTextContent());
  }

  @Test
  void xformsPageByTheXfxcManagerHidesWhatTheDeviceCannotShow() throws Exception
  {
    XFormsDocument doc = initialized(FORM);
    // No target document is set, so the results are read from the source document.
    XFXCViewRenderingContext context = new XFXCViewRenderingContext();
    setUp(context, doc);
    context.setProperty(ViewConstants.OFFLINE_FLAG, Boolean.TRUE);
    new CSSProcessingWalker(context).walkDocument(doc);

    ViewCreator.getInstance().createView(context);

    // The aural-only paragraph gets display: none for this handheld, while a visible control gets
    // no style attribute.
    assertEquals("display: none", doc.getElementById("media").getAttribute("style"));
    assertEquals("", doc.getElementById("nm").getAttribute("style"));
  }

  @Test
  void xadApplicationIsAnnotatedInPlace() throws Exception
  {
    // The second link sits under a section with its own xml:base.
    XFormsDocument doc = parse(
      "<application xmlns='http://xmlns.oracle.com/2002/xad'>"
      + "<link href='next.xad'/>"
      + "<section xml:base='http://127.0.0.1/other/'><link href='sub/x.xad'/></section>"
      + "</application>");
    XADViewRenderingContext context = new XADViewRenderingContext();
    context.setBaseURI(BASE);
    context.setXResponse(new TestXResponse());
    // No device, no new-source flag and no CSS walk: the XAD context is given only a base URI, a
    // response and the source.
    context.setSourceDocument(doc);

    ViewCreator.getInstance().createView(context);

    Element app = doc.getDocumentElement();
    // MID_TIER is split into the part before ';', the ;jsessionid part and the query after '?'.
    assertEquals("http://127.0.0.1/mt/sdk", app.getAttribute(ViewConstants.ATTR_MID_TIER_URI));
    assertEquals("PAsvc=demo", app.getAttribute(ViewConstants.ATTR_MID_TIER_QP));
    assertEquals(";jsessionid=7", app.getAttribute(ViewConstants.ATTR_SESSION_STRING));
    Element[] links = { (Element)app.getElementsByTagName("link").item(0),
                        (Element)app.getElementsByTagName("link").item(1) };
    // The first link is resolved against BASE, and the second against its section's xml:base
    // instead.
    assertEquals("http://127.0.0.1/app/dir/next.xad", links[0].getAttribute("href"));
    assertEquals("http://127.0.0.1/other/sub/x.xad", links[1].getAttribute("href"));
  }
}
