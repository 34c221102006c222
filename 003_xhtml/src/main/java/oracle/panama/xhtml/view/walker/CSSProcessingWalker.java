/*
 * Walks an XForms-based XHTML document, collects author CSS from link and style elements, and
 * attaches to each element its computed style plus a filtered list of its CSS property names and
 * values. acceptNode tracks whether the walk is inside head, where style work is off, or inside
 * html or body, where it is on. process registers any stylesheet the element carries with the
 * shared document view and then, when styling is on, computes that element's style. Style
 * computation reads only the stylesheets registered so far, and the property filter compares each
 * element with its parent's stored style. In offline mode only display and _orcl-prefixed
 * properties are kept; otherwise isAnnotateAlways decides.
 */
package oracle.panama.xhtml.view.walker;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import oracle.panama.http.HttpConstants;
import oracle.panama.xhtml.css.BatikElementAdapter;
import oracle.panama.xhtml.css.DocumentViewImpl;
import oracle.panama.xhtml.css.ValueFactoryMapImpl;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNSNode;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;

import org.apache.batik.css.CSSDocumentHandler;
import org.apache.batik.css.CSSOMStyleSheet;
import org.apache.batik.css.DOMMediaList;
import org.apache.batik.css.value.ValueFactoryMap;
import org.w3c.css.sac.Parser;
import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.ViewCSS;

public class CSSProcessingWalker extends AbstractProcessingWalker {

    boolean m_headEncountered;

    AbstractViewRenderingContext m_context;

    /**
     * Holds every stylesheet registered by loadAuthorStyleSheet and supplies the view that
     * computes styles, so sheets found earlier in the walk affect later elements.
     */
    DocumentViewImpl m_docView;

    /**
     * One CSS parser shared by every stylesheet this walker creates; the value factory map gets a
     * separate parser of its own.
     */
    Parser m_parser;

    ValueFactoryMap m_valueFactoryMap;

    /**
     * True while the walk is outside head. It is set on html or body and cleared on head, and
     * process computes and caches styles only while it is true.
     */
    boolean process_css = false;

    /**
     * When set, cacheStyleProperties keeps only display and _orcl-prefixed properties instead of
     * applying isAnnotateAlways.
     */
    boolean offline = false;

    /**
     * Builds the parsing and style machinery once per walker, so all stylesheets and computed
     * styles in one walk share them.
     */
    public CSSProcessingWalker(final AbstractViewRenderingContext context) {
        this.m_context = context;
        this.m_docView = new DocumentViewImpl(context);
        this.m_parser = CSSDocumentHandler.createParser();
        this.m_valueFactoryMap = new ValueFactoryMapImpl(
                CSSDocumentHandler.createParser());
        this.m_headEncountered = false;

        // A missing flag, or one set to false, leaves the walker online.
        Boolean offline_flag = (Boolean)context.getProperty(
                                               ViewConstants.OFFLINE_FLAG);
        if ((offline_flag != null) && offline_flag.booleanValue()) 
            this.offline = true;
    }

    public short acceptNode(final Node n) {
        if(n instanceof Element) {
            final String lname = n.getLocalName();
            // These tests compare by reference, so they match only when the local name is an
            // interned string. In a typical document html turns processing on, head turns it off,
            // and body turns it back on.
            if("body" == lname || "html" == lname)
                process_css = true;
            else if("head" == lname)
                process_css = false;
        }
        // Every node is accepted; this method only tracks the head/body state.
        return FILTER_ACCEPT;
    }

    public void process(final Element e) {
        final XFormsAbstractElement xfae = (XFormsAbstractElement)e;
        // Runs for every element, including those in head, so sheets declared there are registered
        // before body elements compute their styles.
        loadAuthorStyleSheet(xfae);
        if (process_css) {
            // cacheStyle must run first because cacheStyleProperties reads the style it stores.
            cacheStyle(xfae);
            cacheStyleProperties(xfae);
        }
    }

    public void postProcess(final Element e) {

    }

    /**
     * Handles two element kinds: a link with rel stylesheet, type text/css and an href, whose
     * sheet is fetched over the network, and a style element of type text/css, whose text content
     * is the sheet. Any other element returns at once. A sheet that fails to load or parse is
     * neither attached to the element nor added to the document view.
     */
    protected void loadAuthorStyleSheet(final XFormsAbstractElement element) {
        final Document doc = m_context.getSourceDocument();
        final String tagName = ((XMLElement) element).getTagName();
        final String relAttr = element.getAttribute("rel");
        final String typeAttr = element.getAttribute("type");
        CSSOMStyleSheet css;

        if ("link".equals(tagName) && "stylesheet".equals(relAttr)
                && "text/css".equals(typeAttr)
                && (((XMLElement) element).hasAttribute("href"))) {

            final String hrefAttr = element.getAttribute("href");
            URL href;
            // The href is resolved against the context's base URI, so a relative path is read
            // relative to the page's location; if resolution throws, the raw attribute is used
            // unchanged.
            try {
                href = new URL(m_context.getBaseURI(), hrefAttr);
            } catch (final Exception ex) {
                href = null;
            }

            final String hrefAttr_new = (href != null) ? href.toExternalForm()
                    : hrefAttr;
            final String titleAttr = element.getAttribute("title");
            final String mediaAttr = element.getAttribute("media");
            final org.apache.batik.css.DOMMediaList mediaList = new org.apache.batik.css.DOMMediaList(
                    mediaAttr);

            css = new CSSOMStyleSheet(doc, null, hrefAttr_new, titleAttr,
                    mediaList, null, m_valueFactoryMap, m_parser);
            try {
                // If the sheet cannot be fetched or parsed, the trace is printed and the sheet is
                // dropped rather than registered. It is fetched with the SDK's own user agent,
                // which the transcoder filter passes through untouched.
                final URLConnection conn = new URL(hrefAttr_new).openConnection();
                conn.setRequestProperty("User-Agent", HttpConstants.PTG_9040_USER_AGENT_PREFIX + ")");
                try (InputStream in = conn.getInputStream()) {
                    // The whole response is read into memory and decoded as UTF-8, whatever
                    // charset the server declares.
                    css.appendRules(new String(in.readAllBytes(), "UTF-8"));
                }
            } catch (final DOMException | IOException ex) {
                ex.printStackTrace(System.out);
                css = null;
            }

        } else if ("style".equalsIgnoreCase(tagName)
                && "text/css".equals(typeAttr)) {
            // Collects the sheet text from the element's character-data children, concatenated in
            // document order; element children are skipped.
            final StringBuffer styleBody = new StringBuffer();
            CharacterData cd;
            for (Node node = ((XMLNSNode) element).getFirstChild(); node != null; node = node
                    .getNextSibling()) {
                if (node instanceof CharacterData) {
                    cd = (CharacterData) node;
                    styleBody.append(cd.getData());
                }
            }

            // Without a base URI the sheet's href is empty.
            final String href;
            final URL base = m_context.getBaseURI();
            if (base != null) {
                href = base.toExternalForm();
            } else {
                href = "";
            }

            final String media;
            final String title = element.getAttribute("title");
            org.apache.batik.css.DOMMediaList mediaList;
            media = "all";
            // Without a media attribute the media list stays null.
            mediaList = null;

            if (((XMLElement)element).hasAttribute("media")) {
                final String mediaAttr = element.getAttribute("media");
                mediaList = new org.apache.batik.css.DOMMediaList(mediaAttr);
            }

            css = new CSSOMStyleSheet(doc, null, href, title, mediaList, null,
                    m_valueFactoryMap, m_parser);
            try {
                css.appendRules(styleBody.toString());
            } catch (final DOMException ex) {
                ex.printStackTrace(System.out);
                css = null;
            }
        } else {
            return;
        }
        // The sheet is registered with the element and with the document view only if it loaded
        // and parsed.
        if (css != null) {
            element.setCSS(css);
            m_docView.addStyleSheet(css);
        }
    }

    /**
     * Computes the element's style through the document view with an empty pseudo-element string
     * and stores it on the element. A null result stores null, which later makes
     * cacheStyleProperties return without doing anything.
     */
    private void cacheStyle(final XFormsAbstractElement node) {
        CSSStyleDeclaration sd = null;
        // Wraps the element together with the value factory map so the style engine can compute
        // its style.
        final BatikElementAdapter eltAdapter = new BatikElementAdapter(node,
                                                m_valueFactoryMap);
        final ViewCSS view = (ViewCSS)m_docView.getDefaultView();
        final CSSStyleDeclaration style = view.getComputedStyle(eltAdapter, "");

        if (style != null) {
            // A computed style that is also a style rule is unwrapped to its declaration.
            if (style instanceof CSSStyleRule) {
                sd = ((CSSStyleRule) style).getStyle();
            } else if (style instanceof CSSStyleDeclaration) {
                sd = style;
            }
        }
        node.setStyle(sd);
    }

    /**
     * Builds two parallel arrays on the element, with names[i] paired to values[i], holding only
     * the properties that pass the filter; if nothing passes, both arrays are empty.
     */
    private void cacheStyleProperties(final XFormsAbstractElement source) {
        String pValue;
        final CSSStyleDeclaration sd = (CSSStyleDeclaration) source.getStyle();
        if (sd == null) {
            return;
        }
        // The parent's stored style is the baseline for the inherited-value comparison. A parent
        // that is neither an XForms element nor the document leaves it null, so no property passes
        // on a difference alone.
        final Node parent = ((XMLNode)source).getParentNode();
        CSSStyleDeclaration sdParent = null;
        if (parent instanceof XFormsAbstractElement) {
            final XFormsAbstractElement parentElem = (XFormsAbstractElement) parent;      
            final CSSStyleDeclaration style = (CSSStyleDeclaration)parentElem.getStyle();
            sdParent = style;
        } else if (parent instanceof XFormsDocument) {
                final XFormsDocument parentDoc = (XFormsDocument) parent;
                sdParent = (CSSStyleDeclaration)parentDoc.getStyle();
        }
        final Vector<String> pNameVec = new Vector<String>(sd.getLength());
        final Vector<String> pValueVec = new Vector<String>(sd.getLength());
        String pName;
        boolean shouldAddStyle;
        for (int i = 0; i < sd.getLength(); i++) {
            // Interned so that the reference comparisons here and in isAnnotateAlways match the
            // string literals.
            pName = sd.item(i).toString().intern();
            pValue = sd.getPropertyValue(pName);

            // Offline, display and _orcl-grid-cells are kept while color is dropped; online,
            // isAnnotateAlways decides.
            shouldAddStyle = (offline ?
                       (pName != null && 
                       (pName.startsWith("_orcl") || pName == "display")) :
                       isAnnotateAlways(source, pName, pValue, sdParent));

            if (shouldAddStyle) {
                pNameVec.add(pName);
                pValueVec.add(pValue);
            }
        }
        String[] pNames = new String[ pNameVec.size() ];
        pNameVec.copyInto(pNames);
        source.setCSSPropertyNames(pNames);
        String[] pValues = new String[ pValueVec.size() ];
        pValueVec.copyInto(pValues);
        source.setCSSPropertyValues(pValues);
    }

/* Decides whether a CSS property of the element is annotated on it:
 * layout properties always, box and border properties only when they
 * take effect, others when they differ from the parent's value. */
    private boolean isAnnotateAlways(final XFormsAbstractElement elem,
                            final String name, final String value,
                            final CSSStyleDeclaration sdParent) {
        if (((CSSStyleDeclaration)elem.getStyle()) == null) 
            return false;
        // A _null value is dropped before any name is tested.
        if ("_null".equals(value)) 
            return false;
        if (name == "display" || name == "_orcl-grid-cells" || 
               name == "_orcl-grid-cellspan" ||
               name == "_orcl-label-side" ||
               name == "page-break-before" ||
               name == "page-break-inside" ||
               name == "page-break-after") 
                return true;        
        // Spacing properties count only when their text does not start with zero: 0 or 0px is
        // dropped, 12px is kept.
        if (name == "margin-top" || name == "margin-bottom" ||
               name == "margin-left" ||
               name == "margin-right" ||
               name == "padding-top" ||
               name == "padding-bottom" ||
               name == "padding-left" ||
               name == "padding-right" ||
               name == "text-indent") 
                return !value.startsWith("0");
        if (name == "border-left-style" ||
                name == "border-right-style" ||
                name == "border-top-style" ||
                name == "border-bottom-style") 
                return !("none".equals(value) || "hidden".equals(value));  

        // A side's border colour and width matter only when that side's own border style is
        // visible; for example, border-left-width 2px is dropped when border-left-style is none.
        if (name == "border-left-color" ||
               name == "border-left-width") {
                String style = ((CSSStyleDeclaration)elem.getStyle()).
                                 getPropertyValue("border-left-style"); 
                style = style.intern();
                return (style != null && style != "none" && style != "hidden");
        }
        if (name == "border-right-color" ||
                name == "border-right-width") {
                String style = ((CSSStyleDeclaration)elem.getStyle()).
                                 getPropertyValue("border-right-style"); 
                style = style.intern();
                return (style != null && style != "none" && style != "hidden");
        }
        if (name == "border-top-color" ||
              name == "border-top-width") { 
                String style = ((CSSStyleDeclaration)elem.getStyle()).
                                 getPropertyValue("border-top-style"); 
                style = style.intern();
                return (style != null && style != "none" && style != "hidden");
        }
        if (name == "border-bottom-color" ||
              name == "border-bottom-width") {
                String style = ((CSSStyleDeclaration)elem.getStyle()).
                                 getPropertyValue("border-bottom-style");
                style = style.intern();
                return (style != null && style != "none" && style != "hidden");
        }
        // Any other property is kept when its value differs from the parent's, such as color red
        // under a parent with color blue; equal values count as inherited and are skipped.
        if ((sdParent != null) && !value.equals(sdParent.getPropertyValue(name)))
            return true;
        
        final String lname = ((XMLElement)elem).getLocalName();
        final String ns = ((XMLElement)elem).getNamespaceURI();
        final String nsi = ns == null ? "" : ns;

        // An XForms label keeps its text, font and colour properties even when they equal the
        // parent's. The namespace falls back to empty, so this comparison needs no null check.
        if (lname == XFormsConstants.LABEL && nsi == ViewConstants.XFORMS_NS_URI && 
                (name == "vertical-align"    || name == "text-align" || 
                 name == "text-decoration"   || name == "text-transform"   ||
                 name == "font-family"       || name == "font-size"        ||
                 name == "font-style"        || name == "font-variant"     ||
                 name == "font-weight"       || name == "background-color" ||
                 name == "color")) {
                return true;
        }
        return false;
    }

}
