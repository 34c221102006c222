package oracle.panama.xhtml.css;

import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.xml.parser.v2.XMLDocument;

import org.apache.batik.css.DOMStyleSheetList;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.css.DocumentCSS;
import org.w3c.dom.stylesheets.StyleSheet;
import org.w3c.dom.stylesheets.StyleSheetList;
import org.w3c.dom.views.AbstractView;
import org.w3c.dom.views.DocumentView;

/*****************************************************************************
 * This class implements the {@link org.w3c.dom.views.DocumentView}
 * interface it provides access to the ViewCSS interface for the document.
 *****************************************************************************/

public class DocumentViewImpl
  implements  DocumentView, DocumentCSS {

  /** The AbstractView returned by getDefaultView() */
  private AbstractView defaultView;
    
  /** The source XMLDocument */
  private XMLDocument sourceDoc;
 
  /** The media type */
  private String mediaType;

  /** The user-agent style sheet */
  private CSSStyleSheet userAgentStyleSheet;

  /** The XDevice object */
  private XDevice device;
  
  /** The list returned by getStyleSheets. */
  private DOMStyleSheetList styleSheets;

  /**
   * Media type and user-agent style sheet are read from the device once, at construction.
   */
  public DocumentViewImpl(AbstractViewRenderingContext context) {
    this.device = context.getXDevice();
    this.sourceDoc = context.getSourceDocument();
    mediaType = device.getMediaType();
    userAgentStyleSheet = device.getCSSStyleSheet();
  }

  //
  // DocumentView interface implementation
  //

  /**
   * Retrieve the default AbstractView for a document.
   */
  public AbstractView getDefaultView() {
    // The view is created on first call and reused afterwards; the user-agent sheet is applied
    // only at that creation, and only when the device supplied one.
    if (defaultView == null) {
        defaultView = new ViewCSSImpl(this, device);
        if (userAgentStyleSheet != null) {
            ((ViewCSSImpl)defaultView).setUserAgentStyleSheet
                (userAgentStyleSheet);
        }
    }
    return defaultView;
  }

  //
  // DocumentCSS interface implementation
  //
    
  /**
   * Return the collection of selected stylesheets.
   * @return The collection of selected stylesheets in the document.
   */
  public StyleSheetList getStyleSheets(){
    // The list is built on first call. addStyleSheets collects nothing, so the list only ever
    // holds sheets passed to addStyleSheet.
    if (styleSheets == null) {
        styleSheets = new DOMStyleSheetList();
        addStyleSheets(sourceDoc);
    }
    return styleSheets;
  }
    
  private void addStyleSheets(Node parent) {
      // No style sheets are collected from the document.
  }

  /**
   * This may run before getStyleSheets. The list is created here if needed, and a later
   * getStyleSheets returns it with these sheets kept.
   */
  public void addStyleSheet(StyleSheet ss) {
    if (styleSheets == null) {
        styleSheets = new DOMStyleSheetList();
    }
    styleSheets.append(ss);
  }

  /** 
   * Used to retrieve the override style information for an element.
   * We currently don't support override style information.
   * @param elt The element
   * @param pseudo The  pseudo-element
   *
   */
  public CSSStyleDeclaration getOverrideStyle(Element elt, 
                                              String pseudo){
    // Always null, for every element and pseudo-element.
    return null;
  }
}
