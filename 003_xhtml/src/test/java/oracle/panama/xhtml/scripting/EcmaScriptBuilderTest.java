/*
 * Parses a page with an instance, two binds and two triggers, then initializes a processor on it.
 * It builds the script from the recorded event structures and checks marker substrings in it.
 */
package oracle.panama.xhtml.scripting;

import static org.junit.jupiter.api.Assertions.assertTrue;

import oracle.panama.xhtml.Util;
import oracle.panama.xhtml.scripting.events.EventInfoRecorder;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.processor.XFormsProcessor;

import org.junit.jupiter.api.Test;

/**
 * The ECMAScript an aural device gets in the page head (as HTMLProcessor.generateScript builds
 * it): instance values, model item properties, recalculation, controls and event handlers.
 */
class EcmaScriptBuilderTest
{
  @Test
  void scriptOfAPageWithBindsAndHandlers() throws Exception
  {
    XFormsDocument doc = (XFormsDocument)Util.parseResult(
      "<html xmlns='http://www.w3.org/1999/xhtml' xmlns:xf='http://www.w3.org/2002/xforms/cr'"
      + " xmlns:ev='http://www.w3.org/2001/xml-events'><head><xf:model>"
      + "<xf:instance><d xmlns=''><a>2</a><b/><c/></d></xf:instance>"
      + "<xf:bind nodeset='b' calculate='../a * 2' relevant='../a &gt; 1'/>"
      + "<xf:bind nodeset='c' required='true()' constraint='string-length(.) &lt; 5'/>"
      + "</xf:model></head><body>"
      + "<xf:input ref='a'/>"
      + "<xf:trigger id='t'><xf:setvalue ev:event='DOMActivate' ref='c' value='../a'/></xf:trigger>"
      + "<xf:trigger><xf:setfocus ev:event='DOMActivate' control='nowhere'/></xf:trigger>"
      + "</body></html>").getOwnerDocument();
    XFormsProcessor processor = new XFormsProcessor(null, null);
    processor.setXFormsDocument(doc);
    // Initialization is expected to run the calculate, so b holds ../a * 2 with a = 2, the "4"
    // asserted below.
    processor.processInitialization();

    String script = EcmaScriptBuilder.getInstance().build(
      doc, new ScriptingContextImpl(EventInfoRecorder.recordEventStructures(doc)), true, true);

    assertTrue(script.contains("iids=["), script);
    assertTrue(script.contains("=\"4\";"), script);      // b calculated
    assertTrue(script.contains("DOMActivate"), script);
    // The calculate expression appears as the first argument of an evalXPath call.
    assertTrue(script.contains("evalXPath('../a * 2'"), script);
    // The setfocus handler names control nowhere, which no element has, yet the handler still
    // appears in the script.
    assertTrue(script.contains("setfocus"), script);    // a control that is not in the page
  }
}
