/*
 * Drives a page through XForms initialization and then through follow-up requests, each run by a
 * new XFormsRequestBroker over the shared TestHostingRuntime. A test opens PAGE, registers the
 * pages the server would answer at resolved URLs, and adds request parameters named by control
 * unique ids. It then calls invoke and checks the instance, the recorded request and which
 * document the runtime marks renderable. open has to run before uid, runtime.param or invoke,
 * since it sets the doc and runtime fields they use.
 */
package oracle.panama.xhtml.xforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.util.Vector;

import oracle.panama.xhtml.Util;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.ui.XFormsUIRepeatElement;
import oracle.xml.xforms.processor.XFormsProcessor;

import org.junit.jupiter.api.Test;

/**
 * A device's first page and its follow-up requests, through the XForms processor, the request
 * broker, LoadSubmitDelegatorImpl and ResourceLoaderImpl.
 */
class XFormsRequestBrokerTest
{
  private static final String HEAD =
    "<html xmlns='http://www.w3.org/1999/xhtml' xmlns:xf='http://www.w3.org/2002/xforms/cr'"
    + " xmlns:ev='http://www.w3.org/2001/xml-events' xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
    + "<head><xf:model>";
  /**
   * Submission all posts the whole instance and sets msg on xforms-submit-error; inst replaces the
   * instance from lookup; fd posts form data. The triggers run setvalue, load, insert and delete.
   * pick sits inside the repeat r over two lines.
   */
  private static final String PAGE = HEAD
    + "<xf:instance><data xmlns=''><name>Ann</name><qty>1</qty>"
    + "<lines><line>a</line><line>b</line></lines><msg/></data></xf:instance>"
    + "<xf:bind nodeset='qty' type='xsd:integer'/><xf:bind nodeset='name' required='true()'/>"
    + "<xf:submission id='all' action='save' method='post'>"
    + "<xf:setvalue ev:event='xforms-submit-error' ref='msg'>not sent</xf:setvalue></xf:submission>"
    + "<xf:submission id='inst' action='lookup' method='post' replace='instance' ref='/data'/>"
    + "<xf:submission id='fd' action='save' method='form-data-post'/>"
    + "</xf:model></head><body>"
    + "<xf:input id='nm' ref='name'/><xf:input id='qty' ref='qty'/>"
    + "<xf:submit id='sa' submission='all'/><xf:submit id='si' submission='inst'/>"
    + "<xf:submit id='sf' submission='fd'/>"
    + "<xf:trigger id='sv'><xf:setvalue ev:event='DOMActivate' ref='msg'>hi</xf:setvalue></xf:trigger>"
    + "<xf:trigger id='ld'><xf:load ev:event='DOMActivate' resource='next'/></xf:trigger>"
    + "<xf:repeat id='r' nodeset='lines/line'><xf:trigger id='pick'/></xf:repeat>"
    + "<xf:trigger id='add'><xf:insert ev:event='DOMActivate' nodeset='lines/line'"
    + " at=\"index('r')\" position='after'/></xf:trigger>"
    + "<xf:trigger id='del'><xf:delete ev:event='DOMActivate' nodeset='lines/line' at='1'/>"
    + "</xf:trigger>"
    + "</body></html>";

  private final URL base = new URL("http://127.0.0.1/app/page");
  private TestHostingRuntime runtime;
  private XFormsDocument doc;

  /**
   * Needed because the base field's URL constructor throws a checked exception, which every
   * constructor must then declare.
   */
  XFormsRequestBrokerTest() throws Exception
  {
  }

  /** The first page, initialized as the transcoder does it. */
  private XFormsDocument open(String page) throws Exception
  {
    doc = (XFormsDocument)Util.parseResult(page).getOwnerDocument();
    runtime = new TestHostingRuntime(base, doc);
    // Both delegators are tied to the runtime, so submissions, loads and instance fetches all go
    // through it.
    XFormsProcessor processor = new XFormsProcessor(new LoadSubmitDelegatorImpl(runtime),
                                                    new ResourceLoaderImpl(runtime));
    processor.setXFormsDocument(doc);
    processor.processInitialization();
    return doc;
  }

  private String uid(String id)
  {
    return ((XFormsAbstractElement)doc.getElementById(id)).getUniqueId();
  }

  private String text(XFormsDocument d, String name)
  {
    // Only the first element with that name is read; its text joins the text of all descendants.
    return d.getElementsByTagName(name).item(0).getTextContent();
  }

  private void invoke() throws Exception
  {
    new XFormsRequestBroker(runtime, null).invoke();
  }

  /** Opens the page, sets the name and presses the submit with this id; save answers a page. */
  private void submitName(String submitId, String name) throws Exception
  {
    open(PAGE);
    // The save answer is a whole page with a done instance, so a replacing submission shows a new
    // document.
    runtime.pages.put("http://127.0.0.1/app/save", HEAD
      + "<xf:instance><done xmlns=''/></xf:instance></xf:model></head><body/></html>");
    runtime.param("XF" + uid("nm"), name);
    // The submit is pressed by sending its parameter; the value is only the button's label.
    runtime.param("XF" + uid(submitId), "Send");
    invoke();
  }

  @Test
  void instanceIsLoadedFromSrc() throws Exception
  {
    String page = HEAD + "<xf:instance src='data/order.xml'/>"
      + "<xf:instance id='t' src='data/time.xml?at=12:00'/></xf:model></head>"
      + "<body><xf:input ref='name'/></body></html>";
    // Parsed without open, because this page needs a resource loader only.
    doc = (XFormsDocument)Util.parseResult(page).getOwnerDocument();
    runtime = new TestHostingRuntime(base, doc);
    runtime.pages.put("http://127.0.0.1/app/data/order.xml", "<order><name>Bea</name></order>");
    // The query stays part of the key verbatim, so the resolved URL has to keep ?at=12:00.
    runtime.pages.put("http://127.0.0.1/app/data/time.xml?at=12:00", "<time>noon</time>");
    XFormsProcessor processor = new XFormsProcessor(null, new ResourceLoaderImpl(runtime));
    processor.setXFormsDocument(doc);
    processor.processInitialization();

    assertEquals("Bea", text(doc, "name"));
    assertEquals("noon", text(doc, "time"));
  }

  @Test
  void valueThenSubmitReplacingThePage() throws Exception
  {
    submitName("sa", "Bob");

    assertEquals("post", runtime.requestMethod);
    // A post of the whole instance sends it serialized under one parameter.
    assertTrue(runtime.sentParameters.get("xformsInstanceData").contains("<name>Bob</name>"));
    XFormsDocument shown = runtime.documents.get(runtime.renderableDocId);
    // The renderable document is the newly fetched page, registered under its own id.
    assertNotSame(doc, shown);
    assertEquals(1, shown.getElementsByTagName("done").getLength());
  }

  @Test
  void formDataSubmissionSendsEachValue() throws Exception
  {
    // A form-data post sends each value under its element name; qty keeps the instance value 1.
    submitName("sf", "J\u00fcrgen");

    assertEquals("post", runtime.requestMethod);
    assertEquals("J\u00fcrgen", runtime.sentParameters.get("name"));
    assertEquals("1", runtime.sentParameters.get("qty"));
  }

  @Test
  void invalidSubmissionIsNotSentAndSignalsSubmitError() throws Exception
  {
    // An empty name breaks the required bind. Nothing is sent, so requestMethod stays null; the
    // submit-error handler sets msg, and the page itself remains the result.
    submitName("sa", "");

    assertNull(runtime.requestMethod);
    assertEquals("not sent", text(doc, "msg"));
    assertSame(doc.getDocumentElement(), runtime.xhtmlResult);
  }

  @Test
  void submitReplacingTheInstance() throws Exception
  {
    open(PAGE);
    // Answers the instance-replacing submission with new data; the page stays the same document.
    runtime.pages.put("http://127.0.0.1/app/lookup", "<data><name>Zed</name><qty>4</qty></data>");
    runtime.param("XF" + uid("si"), "Go");
    invoke();

    assertEquals("Zed", text(doc, "name"));
    assertSame(doc.getDocumentElement(), runtime.xhtmlResult);
    // The original document stays renderable under its own id.
    assertEquals(doc.getDocumentId(), runtime.renderableDocId);
  }

  @Test
  void triggerRunsItsSetvalue() throws Exception
  {
    open(PAGE);
    runtime.param("XF" + uid("sv"), "Go");
    invoke();

    assertEquals("hi", text(doc, "msg"));
  }

  @Test
  void valueOfTheWrongTypeIsReportedAndNotSet() throws Exception
  {
    open(PAGE);
    runtime.param("XF" + uid("qty"), "many");
    invoke();

    // The reported target uses the request parameter name, and the instance keeps 1.
    assertEquals(new Vector(java.util.List.of("XF" + uid("qty"))), runtime.mismatchedTargets);
    assertEquals("1", text(doc, "qty"));
  }

  @Test
  void loadActionShowsTheLoadedPage() throws Exception
  {
    open(PAGE);
    runtime.pages.put("http://127.0.0.1/app/next", HEAD
      + "<xf:instance><next xmlns=''/></xf:instance></xf:model></head><body/></html>");
    runtime.param("XF" + uid("ld"), "Go");
    invoke();

    // Compared upper-cased so the test does not depend on the letter case of the method.
    assertEquals("GET", runtime.requestMethod.toUpperCase());
    assertEquals(1, runtime.documents.get(runtime.renderableDocId)
                   .getElementsByTagName("next").getLength());
  }

  @Test
  void eventInARepeatRowMovesTheIndex() throws Exception
  {
    open(PAGE);
    runtime.param("XFe" + uid("pick") + "a1", "0");
    invoke();

    // A repeat index starts on the first row; the event parameter for pick is expected to move it
    // to row 2.
    assertEquals(2, ((XFormsUIRepeatElement)doc.getElementById("r")).getRepeatProperties()
                      .getIndex());
  }

  @Test
  void insertAndDeleteChangeTheRepeatRows() throws Exception
  {
    open(PAGE);
    runtime.param("XF" + uid("add"), "Add");
    invoke();

    // With the index at 1, the insert clones the last line, b, after row 1, giving a, b, b; the
    // index moves to the new row 2.
    assertEquals("abb", text(doc, "lines"));
    assertEquals(2, ((XFormsUIRepeatElement)doc.getElementById("r")).getRepeatProperties()
                      .getIndex());
    // Cleared so the add trigger's parameter is not sent again with the delete.
    runtime.params.clear();
    runtime.param("XF" + uid("del"), "Remove");
    invoke();

    // Deleting at 1 removes a, leaving b, b.
    assertEquals("bb", text(doc, "lines"));
  }
}
