/*
 * Tracks the effective xml:base URL while the view is rendered. It keeps a stack of node and URL
 * pairs in the context under KEY and mirrors the top URL in the xml:base context property that
 * other processors read. init seeds the stack with the document base, taken from the first XHTML
 * html/head/base href or else from the context's base URI. process pushes a new entry for any
 * element carrying an xml:base attribute, and postProcess pops it when that same element is
 * finished, restoring the enclosing base. init must run before the other two, since they read the
 * stack it creates.
 */
package oracle.panama.xhtml.view.processors;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Stack;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLBaseProcessor extends AbstractViewProcessor {

    public static final Class KEY = XMLBaseProcessor.class;
    private static XMLBaseProcessor instance = new XMLBaseProcessor();

    public static XMLBaseProcessor getInstance() {
        return instance;
    }

    private XMLBaseProcessor() {
    }

    public void init(AbstractViewRenderingContext context) throws XFormsException {

        Stack stack = new Stack();
        context.setProperty(KEY, stack);

        URL docBase = null;

        // First see if we can find the 'base' element in the 'head' of the 'html' root element.
        // If we do find it, then we pick up the 'href' attribute value from here as the doc base.
        XFormsDocument sourceDoc = context.getSourceDocument();
        NodeList htmlNL = ((XMLDocument) sourceDoc).getElementsByTagNameNS(ViewConstants.XHTML_NS_URI, "html");
        if ((htmlNL != null) && (htmlNL.getLength() > 0)) {
            Element htmlEl = (Element) htmlNL.item(0);
            NodeList headNL = htmlEl.getElementsByTagNameNS(ViewConstants.XHTML_NS_URI, "head");
            if ((headNL != null) && (headNL.getLength() > 0)) {
                Element headEl = (Element) headNL.item(0);
                NodeList baseNL = headEl.getElementsByTagNameNS(ViewConstants.XHTML_NS_URI, "base");
                if ((baseNL != null) && (baseNL.getLength() > 0)) {
                    Element baseEl = (Element) baseNL.item(0);
                    String hrefAttr = baseEl.getAttribute("href");
                    try {
                        // An href that is not an absolute URL throws here, leaving docBase null so
                        // that the context base URI is used below.
                        docBase = new URL(hrefAttr);
                    }
                    catch (Exception ex) {
                        docBase = null;
                    }
                }
            }
        }

        // If the base element couldn't be found, then we pick up the doc uri from the context
        if (docBase == null) {
            docBase = context.getBaseURI();
        }

        XMLDocument targetDoc = context.getTargetDocument();
        // The bottom entry belongs to the target document, which no source element can equal, so
        // postProcess never pops it.
        saveBaseURI(context, targetDoc, docBase);
    }

    public void process(AbstractViewRenderingContext context,
                        XFormsAbstractElement source) throws XFormsException {
        try {
            // First see if we can find an 'xml:base' attribute on this node. If so then
            // the base URI is then reset
            String baseAttr = source.getAttributeNS(ViewConstants.XML_NS_URI, "base");
            if ((baseAttr != null) && (baseAttr.length() > 0)) {
                URL newBase = new URL(getBaseURI(context), baseAttr);
                saveBaseURI(context, source, newBase);
            }
        }
        catch (MalformedURLException ex) {
            throw new XFormsException(ex.getLocalizedMessage());
        }
    }

    public void postProcess(
            AbstractViewRenderingContext context, XFormsAbstractElement source) throws XFormsException {

        Stack stack = (Stack) context.getProperty(KEY);
        StackItem item = (StackItem) stack.peek();
        // Only the element that pushed the top entry pops it, so elements without xml:base leave
        // the stack and the property alone.
        if (source == item.node) {
            item = (StackItem) stack.pop();
            item = (StackItem) stack.peek();
            context.setProperty("xml:base", item.url);
        }
    }

    private static URL getBaseURI(AbstractViewRenderingContext context) {
        URL url = (URL) context.getProperty("xml:base");
        return url;
    }

    private static void saveBaseURI(
            AbstractViewRenderingContext context, Node node, URL url) {

        // StackItem rejects a null node or URL, so init throws IllegalArgumentException if neither
        // a base element nor the context supplies a base.
        StackItem item = new StackItem(node, url);
        Stack stack = (Stack) context.getProperty(KEY);
        stack.push(item);
        context.setProperty("xml:base", item.url);
    }

    public static class StackItem {
        public Node node;
        public URL url;

        public StackItem(Node node, URL url) {
            if (node == null) {
                throw new IllegalArgumentException("node == null");
            }
            if (url == null) {
                throw new IllegalArgumentException("url == null");
            }
            this.node = node;
            this.url = url;
        }
    }

}
