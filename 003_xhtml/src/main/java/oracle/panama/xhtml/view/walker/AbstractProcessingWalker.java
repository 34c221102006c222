package oracle.panama.xhtml.view.walker;

import oracle.xml.parser.v2.XMLNodeList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Walks the elements of a tree in document order. Each element is first offered to acceptNode:
 * FILTER_ACCEPT processes it, walks its child elements and then post-processes it; FILTER_SKIP
 * walks only its children; FILTER_REJECT leaves out the element and everything under it.
 */
public abstract class AbstractProcessingWalker implements NodeFilter {

    /**
     * Walks the document element and its descendants.
     */
    public void walkDocument(Document doc) {
        Element root = doc.getDocumentElement();
        if (root != null) {
            walkElement(root);
        }
    }

    /**
     * Walks the element and its descendants. The children are listed after the element has been
     * processed, so elements that process adds are walked too.
     */
    public void walkElement(Element e) {
        short accept = acceptNode(e);
        if (accept == FILTER_REJECT) {
            return;
        }
        if (accept == FILTER_ACCEPT) {
            process(e);
        }
        NodeList children = getChildElements(e);
        for (int i = 0; i < children.getLength(); i++) {
            walkElement((Element)children.item(i));
        }
        if (accept == FILTER_ACCEPT) {
            postProcess(e);
        }
    }

    public abstract void process(Element e);

    public abstract void postProcess(Element e);

    /**
     * The element children of e, as they are when called.
     */
    public NodeList getChildElements(Element e) {
        XMLNodeList list = new XMLNodeList();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                list.addNode(n);
            }
        }
        return list;
    }
}
