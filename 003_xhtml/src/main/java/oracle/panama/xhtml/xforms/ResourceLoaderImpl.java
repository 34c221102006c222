/*
 * Loads external XForms instance data named by an instance element's src attribute, and resolves
 * instance URLs against a base URL. The src value is resolved and fetched through the
 * HostingRuntime as instance-only data. The fetched root is then adopted into the source element's
 * document, tied to the source instance and its model, and put in place of the source's first
 * element child. Schema loading yields none, and the static helpers choose between resolving a
 * relative URL and passing an absolute one through.
 */
package oracle.panama.xhtml.xforms;

import java.net.MalformedURLException;
import java.net.URL;

import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNSNode;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.model.XFormsInstanceElement;
import oracle.xml.xforms.doc.model.XFormsInstanceItemElement;
import oracle.xml.xforms.doc.model.XFormsModelElement;
import oracle.xml.xforms.doc.model.XFormsModelItemElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.processor.ResourceLoader;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResourceLoaderImpl implements ResourceLoader
{
  private HostingRuntime runtime;
  
  public ResourceLoaderImpl(HostingRuntime runtime)
  {
    this.runtime = runtime;
  }

  public XFormsInstanceElement loadInstanceElement(XFormsInstanceElement source)
  throws  XFormsException
  {    
    String instanceSource =
      ((XFormsAbstractElement)source).getAttribute(XFormsConstants.SRC);

    // A missing or empty src means there is no external data; null is returned and no request is
    // made.
    if (instanceSource == null || instanceSource.length() == 0)
      return null;

    URL baseURL = this.runtime.getBaseURL();

    // Passing true makes an absolute src pass through unchanged instead of giving null.
    String instanceURL = getAbsoluteInstanceURL(baseURL, instanceSource, true);
    
    if (instanceURL == null)
      return null;

    runtime.setRequestURL(instanceURL, XFormsConstants.METHOD_GET);

    // Set before the fetch so the response is parsed as bare instance data.
    runtime.setExpectXFormsInstanceDataOnly(true);
    // This may change the base URL if it has to do a redirect.

    runtime.fetchContent();

    // Restores the base URL read before the fetch so later relative URLs keep resolving against
    // the form's own location.
    runtime.setBaseURL(baseURL);
    
    XFormsDocument respDoc = runtime.getRespondedXFormsDocument();

    // The response root must parse as an instance item element; anything else aborts with an
    // exception.
    Element testInstanceElement = ((XMLDocument)respDoc).getDocumentElement();
    if ((testInstanceElement instanceof XFormsInstanceItemElement) == false)
      throw new XFormsException(
                    "RtResourceLoader: Instance was not parsed correctly.  " +
                    "Root Element is not an XFormsInstanceElement");
    XFormsInstanceItemElement instanceItem = 
      (XFormsInstanceItemElement)testInstanceElement;
    
    // Finds the first element child of the source, skipping text and comments; it is cast as an
    // instance item, so inline data must be of that type.
    XFormsInstanceItemElement firstElement = null;
    NodeList childNodes = ((XMLNSNode)source).getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++)
    {
      if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE)
      {
        firstElement = (XFormsInstanceItemElement)childNodes.item(i);
        break;
      }
    }
    
    XFormsDocument doc = 
      (XFormsDocument)(((XMLNode)source).getOwnerDocument());
    
    XFormsModelElement sourceModel = 
      ((XFormsModelItemElement)source).getXFormsModelElement();

    // Adoption moves the fetched root into the form's document so it can be inserted there; the
    // two recursive setters then link the adopted tree to the source instance and its model.
    XFormsInstanceItemElement instanceItemAdopted = 
      (XFormsInstanceItemElement)((XMLDocument)doc).adoptNode(instanceItem); 

    instanceItemAdopted.setXFormsInstanceElementRecursive(source);
    instanceItemAdopted.setXFormsModelElementRecursive(sourceModel);

    // Fetched data takes the place of the first inline element, or is appended when the source has
    // no element child.
    if (firstElement == null)
      ((XMLNSNode)source).appendChild(instanceItemAdopted);
    else
      ((XMLNSNode)source).replaceChild(instanceItemAdopted, firstElement);

    return source;
  }


  public XMLSchema[] loadSchema(XFormsAbstractElement element)
      throws XFormsException
  {
    return null; // No schema for now
  }

  /**
   * This overload gives null for absolute URLs, so it only ever returns resolved relative ones.
   */
  public static final String getAbsoluteInstanceURL(URL baseURL,
                                                    String relURL)
                                                    throws XFormsException
  {
    return getAbsoluteInstanceURL(baseURL, relURL, false);
  }
  
  public static final String getAbsoluteInstanceURL(URL baseURL,
                                                    String relURL,
                                                    boolean handleAbsolute)
                                                    throws XFormsException
  {
    String newURL = null;
    // A prefix before the first colon counts as a scheme only if it is a letter followed by
    // letters, digits, '+', '.' or '-': "a:b" is absolute, while "1x:y" or "data/inst.xml" is
    // resolved against the base, e.g. base ".../app/page.xml" with "data/inst.xml" gives
    // ".../app/data/inst.xml".
    int colon = relURL.indexOf(':');
    if (colon == -1 ||
        !relURL.substring(0, colon).matches("[A-Za-z][A-Za-z0-9+.-]*"))
    {
      URL absurlURL;
      try
      {
        absurlURL = new URL(baseURL, relURL);
      }
      catch (MalformedURLException ex)
      {
        // A resolution failure surfaces as an XFormsException carrying the original message.
        throw new XFormsException(ex.getLocalizedMessage());
      }
                
      newURL = absurlURL.toExternalForm();
    }
    // handle absolute URLs (http://...)
    else if (handleAbsolute)
    {
      newURL = relURL;
    }
    
    return newURL;
  }

}
