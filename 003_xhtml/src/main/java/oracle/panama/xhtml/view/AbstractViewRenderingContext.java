/*
 * Holds the per-render state shared by the renderer and view processors: the request, response,
 * device, source XForms document, target document under construction, renderer manager and a
 * property map. A stack tracks where output is currently being written; the target document sits
 * at the bottom. Subclasses supply init and destroy.
 */
package oracle.panama.xhtml.view;

import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.XRequest;
import oracle.panama.xhtml.XResponse;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRendererManager;
import oracle.xml.xforms.view.XFormsRenderingContext;

public abstract class AbstractViewRenderingContext implements XFormsRenderingContext
{
  /**
   * Fields are package-private, so other classes in this package can read them directly, bypassing
   * the accessors.
   */
  URL baseURI;
  XRequest xrequest;
  XResponse xresponse;
  XDevice xdevice;
  XFormsDocument sourceDoc;
  XMLDocument targetDoc;
  XFormsRendererManager rm;
  Hashtable properties;
  Stack currentElementStack;
  /**
   * Only stored and returned here; nothing in this class sets it on its own.
   */
  boolean hasNewSourceDocument;
  boolean inPlaceURLAnnotation = false;
    
  public AbstractViewRenderingContext()
  {
    properties = new Hashtable();
    currentElementStack = new Stack();
  }

  /**
   * The flag can only be turned on; no method in this class clears it.
   */
  public void setInPlaceURLAnnotation() {
     inPlaceURLAnnotation = true;
  }
  
  public void setBaseURI(URL baseURI)
  {
    this.baseURI = baseURI;
  }

  public URL getBaseURI()
  {
    return baseURI;
  }

  public void setXRequest(XRequest xrequest)
  {
    this.xrequest = xrequest;
  }

  public XRequest getXRequest()
  {
    return xrequest;
  }

  public void setXResponse(XResponse xresponse)
  {
    this.xresponse = xresponse;
  }

  public XResponse getXResponse()
  {
    return xresponse;
  }

  public void setXDevice(XDevice xdevice)
  {
    this.xdevice = xdevice;
  }

  public XDevice getXDevice()
  {
    return xdevice;
  }

  public void setSourceDocument(XFormsDocument sourceDoc)
  {
    this.sourceDoc = sourceDoc;
    // The document is given a back-reference to this context; a null sourceDoc throws
    // NullPointerException here.
    sourceDoc.setXFormsRenderingContext(this);
  }

  public XFormsDocument getSourceDocument()
  {
    return sourceDoc;
  }

  public void setTargetDocument(XMLDocument targetDoc)
  {
    this.targetDoc = targetDoc;
    // The document becomes the bottom of the element stack, so this must be called before
    // getCurrentElement, or peek throws EmptyStackException.
    currentElementStack.push(targetDoc);
  }

  public XMLDocument getTargetDocument()
  {
    return targetDoc;
  }

  public void pushCurrentElement(XMLElement element)
  {
    // Each push must be matched by popCurrentElement, or later output lands under the wrong
    // parent.
    currentElementStack.push(element);
  }

  public void popCurrentElement()
  {
    currentElementStack.pop();
  }

  /**
   * Null while the target document itself is current (before the root element is copied).
   */
  public XMLElement getCurrentElement()
  {
    Object top = currentElementStack.peek();
    return top instanceof XMLElement ? (XMLElement)top : null;
  }

  public Object getProperty(Object key)
  {
    if (key == null)
    {
      return null;
    }
    // The null check is needed because Hashtable.get throws NullPointerException on a null key.
    return properties.get(key);
  } 

  public void setProperty(Object key, Object value)
  {
    if (key == null)
    {
      return;
    }
    // Hashtable cannot hold null values, so storing null is treated as removing the key.
    if (value == null)
    {
      properties.remove(key);
      return;
    }
    properties.put(key, value);
  }

  public void setRendererManager(XFormsRendererManager rm )
  {
    this.rm = rm;
  }

  public XFormsRendererManager getRendererManager()
  {
    return this.rm;
  }

  /*
   * Flags whether a new source document has been set for rendering.
   */
  public void setHasNewSourceDocument(boolean torf)
  {
    this.hasNewSourceDocument = torf;
  }

  public boolean getHasNewSourceDocument()
  {
    return this.hasNewSourceDocument;
  }

  public boolean getInPlaceURLAnnotation()
  { return this.inPlaceURLAnnotation; }



  /* Abstract methods */
  public abstract void init() throws XFormsException;

  public abstract void destroy() throws XFormsException;



  public Vector getRepeatIndices()
  {
    // Delegates to ViewUtil, which builds the repeat index list from this context.
    Vector indices = ViewUtil.getRepeatContextStackCopy(this);
    return indices;
  }

}
