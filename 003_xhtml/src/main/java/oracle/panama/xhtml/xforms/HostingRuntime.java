/*
 * Declares the host-side contract that the XForms load, submit and instance-loading code in this
 * package calls into: base and request URL, request parameters, content fetching, document ids and
 * invalidation, the XHTML result, and logging. Callers set the request URL and parameters, call
 * fetchContent, then read the responded document, so a request's settings must be in place before
 * the fetch.
 */
package oracle.panama.xhtml.xforms;

import java.net.URL;
import java.util.Vector;

import oracle.panama.xhtml.XFormsParameter;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Element;

public interface HostingRuntime
{
  public URL getBaseURL();
  public void setBaseURL(URL baseURL);
  /**
   * In the shown callers the method argument is one of the XFormsConstants method names GET, POST
   * or PUT.
   */
  public void setRequestURL(String url, String method);
  public void addRequestParameter(String name, String value);    
  public void fetchContent() throws XFormsException;
  public XFormsDocument getRespondedXFormsDocument();
  public String assignXFormsDocument(XFormsDocument doc);
  public void setDocIdOfRenderableXformsDoc(String docId);
  public void removeXFParameters();
  public void setExpectXFormsInstanceDataOnly(boolean b);
  public XFormsDocument getRequestedXFormsDocument();
  public void invalidateXFormsDocument(XFormsDocument doc);
  public boolean isAnyResultPresent();
  public Element getXHTMLResult();
  public void setXHTMLResult(Element e);
  public XFormsParameter[] getXFormsParameters();
  public void setTypeMismatchedTargets(Vector mismatchedTargets);
  public void setHasNewXFormsDocument(boolean hasNewXFormsDocument);
  public void logWarning(String warningMessage);
  public void logError(XFormsException ex);
  public String escapeValue(String result);
  public void documentUpdated(XFormsDocument doc);  
}
