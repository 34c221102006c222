/*
 * Plays the host for XForms processing in broker tests. Fetches are answered from pages keyed by
 * the URL last passed to setRequestURL, and each document handed over is registered under a
 * generated id. The calls the XForms code makes are kept in package fields that tests read after
 * invoke. Follow-up request parameters are added through param and returned by
 * getXFormsParameters. setExpectXFormsInstanceDataOnly affects only the next fetch, because
 * fetchContent clears it.
 */
package oracle.panama.xhtml.xforms;

import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import oracle.panama.xhtml.Util;
import oracle.panama.xhtml.XFormsParameter;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Element;

/**
 * Test-only HostingRuntime: answers fetches from a map of URL to page (a whole page fetched becomes
 * the result), keeps the documents it is given in a map of ids, and records what the XForms code
 * asks of it.
 */
class TestHostingRuntime implements HostingRuntime
{
  final Map<String, String> pages = new HashMap<String, String>();
  final Map<String, XFormsDocument> documents = new HashMap<String, XFormsDocument>();
  /**
   * Keeps the order parameters were sent in; a repeated name keeps its last value.
   */
  final Map<String, String> sentParameters = new LinkedHashMap<String, String>();
  /**
   * Persists across invoke calls until a test clears it.
   */
  final Vector params = new Vector();
  URL baseURL;
  String requestURL, requestMethod, renderableDocId;
  XFormsDocument requested, responded;
  Element xhtmlResult;
  Vector mismatchedTargets;
  private boolean instanceDataOnly;

  TestHostingRuntime(URL baseURL, XFormsDocument requested)
  {
    this.baseURL = baseURL;
    this.requested = requested;
    // The requested document is registered first, so its id is doc0.
    assignXFormsDocument(requested);
  }

  /** Adds a request parameter (XF&lt;uid&gt; or XFe&lt;uid&gt;) of the follow-up request. */
  void param(String name, String value)
  {
    // Resolves the name into XFormsParameter objects appended to params.
    RtXFormsParameter.resolveXFormsParameter(name, value, params);
  }

  public URL getBaseURL()
  {
    return baseURL;
  }

  public void setBaseURL(URL baseURL)
  {
    this.baseURL = baseURL;
  }

  public void setRequestURL(String url, String method)
  {
    requestURL = url;
    requestMethod = method;
  }

  public void addRequestParameter(String name, String value)
  {
    sentParameters.put(name, value);
  }

  public void fetchContent() throws XFormsException
  {
    // The key must match the request URL exactly, query included; a missing page throws
    // XFormsException.
    String page = pages.get(requestURL);
    if (page == null)
      throw new XFormsException("No page at " + requestURL);
    try
    {
      responded = (XFormsDocument)Util.parseResult(page, false, instanceDataOnly)
        .getOwnerDocument();
    }
    catch (Exception ex)
    {
      // Parse failures are rethrown as XFormsException with the cause kept.
      throw new XFormsException(ex.getMessage(), ex);
    }
    // a whole page fetched is the result to show, as the transcoder stores it
    if (!instanceDataOnly)
      xhtmlResult = responded.getDocumentElement();
    // Cleared so the next fetch treats its page as a whole page again.
    instanceDataOnly = false;
  }

  public XFormsDocument getRespondedXFormsDocument()
  {
    return responded;
  }

  public String assignXFormsDocument(XFormsDocument doc)
  {
    // Ids follow the map size, so they run doc0, doc1 and so on while no document is removed.
    String id = "doc" + documents.size();
    documents.put(id, doc);
    doc.setDocumentId(id);
    return id;
  }

  public void setDocIdOfRenderableXformsDoc(String docId)
  {
    renderableDocId = docId;
  }

  public void removeXFParameters()
  {
    sentParameters.clear();
  }

  public void setExpectXFormsInstanceDataOnly(boolean b)
  {
    instanceDataOnly = b;
  }

  public XFormsDocument getRequestedXFormsDocument()
  {
    return requested;
  }

  public void invalidateXFormsDocument(XFormsDocument doc)
  {
    // Removing through the values view drops the first entry mapped to this document from the map
    // itself.
    documents.values().remove(doc);
  }

  public boolean isAnyResultPresent()
  {
    // Only a whole-page fetch or setXHTMLResult makes a result present.
    return xhtmlResult != null;
  }

  public Element getXHTMLResult()
  {
    return xhtmlResult;
  }

  public void setXHTMLResult(Element e)
  {
    xhtmlResult = e;
  }

  public XFormsParameter[] getXFormsParameters()
  {
    return (XFormsParameter[])params.toArray(new XFormsParameter[params.size()]);
  }

  public void setTypeMismatchedTargets(Vector mismatchedTargets)
  {
    this.mismatchedTargets = mismatchedTargets;
  }

  public void setHasNewXFormsDocument(boolean hasNewXFormsDocument)
  {
  }

  public void logWarning(String warningMessage)
  {
  }

  public void logError(XFormsException ex)
  {
  }

  public String escapeValue(String result)
  {
    // Values pass through unescaped.
    return result;
  }

  public void documentUpdated(XFormsDocument doc)
  {
  }
}
