// Stand-in for the XForms processor library's element base class (the maker's library can't be
// had): every element of an XForms document. It carries a numeric unique id, stable in its
// document, the CSS cache the style walker fills, and renders itself through the context's
// renderer manager.
package oracle.xml.xforms.doc;

import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.RenderableNode;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRenderingContext;

import org.apache.xerces.dom.CoreDocumentImpl;

public class XFormsAbstractElement extends XMLElement implements RenderableNode
{
  private String uniqueId;
  private Object css;
  private Object style;
  private String[] cssPropertyNames;
  private String[] cssPropertyValues;

  public XFormsAbstractElement(CoreDocumentImpl doc, String namespaceURI, String qualifiedName,
                               String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
    uniqueId = doc instanceof XFormsDocument ? ((XFormsDocument)doc).nextUniqueId() : null;
  }

  /** An element adopted from another document gets a new unique id there. */
  protected void setOwnerDocument(CoreDocumentImpl doc)
  {
    boolean moved = doc != ownerDocument;
    super.setOwnerDocument(doc);
    if (moved && doc instanceof XFormsDocument)
      uniqueId = ((XFormsDocument)doc).nextUniqueId();
  }

  /** The number that names this element in its document (the XF&lt;uid&gt; request parameter). */
  public String getUniqueId()
  {
    return uniqueId;
  }

  public XFormsDocument getXFormsDocument()
  {
    return (XFormsDocument)getOwnerDocument();
  }

  public void render(XFormsRenderingContext context) throws XFormsException
  {
    XFormsRenderer renderer =
      context.getRendererManager().getRenderer(getNamespaceURI(), getLocalName());
    if (renderer != null)
      renderer.render(context, this);
  }

  /** The style sheet this element (a style or link element) holds. */
  public void setCSS(Object css)
  {
    this.css = css;
  }

  /** The computed style declaration. */
  public void setStyle(Object style)
  {
    this.style = style;
  }

  public Object getStyle()
  {
    return style;
  }

  public void setCSSPropertyNames(String[] names)
  {
    cssPropertyNames = names;
  }

  public String[] getCSSPropertyNames()
  {
    return cssPropertyNames;
  }

  public void setCSSPropertyValues(String[] values)
  {
    cssPropertyValues = values;
  }

  public String[] getCSSPropertyValues()
  {
    return cssPropertyValues;
  }

  /** The MobileXML mheight hint, or null. */
  public String getMHeight()
  {
    return hint("mheight");
  }

  /** The MobileXML mwidth hint, or null. */
  public String getMWidth()
  {
    return hint("mwidth");
  }

  private String hint(String name)
  {
    String v = getAttributeNS(XFormsConstants.MXML_NAMESPACE_URI, name);
    if (v == null || v.length() == 0)
      v = getAttribute(name);
    return v == null || v.length() == 0 ? null : v;
  }
}
