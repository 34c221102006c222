package oracle.panama.mxml.annotation;

import oracle.panama.mxml.MDocumentContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class MAnnotatorsChain is a visitor that visits a document tree
 * top down, calling {@link MAnnotator#annotate(MAnnotatorContext, Element)}
 * and {@link MAnnotator#postAnnotate(MAnnotatorContext, Element)}
 * for every document tag.
 */
public class MAnnotatorsChain {
    /**
     * Shared by all callers; setAnnotators changes the chain for every user of getInstance.
     */
    private static MAnnotatorsChain instance = new MAnnotatorsChain();

    public static MAnnotatorsChain getInstance() {
        return instance;
    }

    /**
     * An array of MAnnotator instances.
     */
    private MAnnotator[] annotators;


    /**
     * Order matters: device filtering first, so removed elements are never rewritten, and relative
     * URLs are made absolute before they are encoded.
     */
    private MAnnotatorsChain() {
        DeviceClassAnnotator deviceClass = new DeviceClassAnnotator();
        AbsHrefAnnotator absHref = new AbsHrefAnnotator();
        IaswHrefAnnotator iaswHref = new IaswHrefAnnotator();
        annotators =
                new MAnnotator[]{deviceClass, absHref, iaswHref};
    }

    /**
     * Sets the annotators in the order they will appear in the chain -
     * annotate calls will be performed on the annotators in that order.
     * postAnnotate calls will be performed in the reversed order.
     */
    public void setAnnotators(MAnnotator[] annotators) {
        // The array is stored as given, so later changes to it alter the chain.
        this.annotators = annotators;
    }

    /**
     * Traverses the Document in MDocumentContext and performs annotation on the document tree.
     *
     * @param context An MDocumentContext
     * @return The annotated tree starting from the SimpleResult element, or null, if that element was removed.
     */
    public Element annotate(MDocumentContext context)
            throws MAnnotationException {
        MAnnotatorContext ctx = new MAnnotatorContext(context);
        for (int i = 0; i < annotators.length; i++) {
            annotators[i].initContext(ctx);
        }

        Document doc = context.getDocument();
        NodeList nodeList =
                doc.getElementsByTagName("SimpleResult");
        // Only the first SimpleResult and its subtree are visited.
        Element element = (Element) nodeList.item(0);

        element = annotate(ctx, element);

        // Reverse order of initContext; not reached when an exception is thrown.
        for (int i = annotators.length - 1; i >= 0; i--) {
            annotators[i].destroyContext(ctx);
        }
        return element;
    }


    /**
     * @param context An MAnnotatorContext that holds the information.
     * @param element Element that is being visited  by the chain.
     * @return the element, or null if it was removed
     */
    private Element annotate(MAnnotatorContext context,
                             Element element)
            throws MAnnotationException {
        // First walk down, calling annotate() on all
        // MAnnotators
        int index = 0;
        boolean keepElement = true;
        // The first false stops the remaining annotators; index ends one past the rejecting
        // annotator, so that annotator still gets postAnnotate.
        while (index < annotators.length && keepElement) {
            try {
                keepElement = annotators[index].annotate(context, element);
                index++;
            } catch (Throwable ex) {
                // Every Throwable is wrapped, including an MAnnotationException, which gets
                // wrapped again.
                throw new MAnnotationException(ex);
            }
        }

        if (keepElement) {
            // Subsequently visit the children
            NodeList nodeList = element.getChildNodes();

            if (nodeList != null) {

                // getLength is re-read each pass because a removed child shrinks the live list.
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);

                    short type = node.getNodeType();

                    if (type == Node.ELEMENT_NODE) {
                        Element el = annotate(context, (Element) node);
                        // a removed child shifts the following ones down by one
                        if (el == null) i--;
                    }

                }

            }
        }
        // index points just past the last annotator
        // that the annotate method was called for;
        // postAnnotate is called from that annotator down to the first one

        int i = index - 1; // post-annotating from here and below
        while (i >= 0) {
            try {
                // Runs after all children have been annotated and possibly removed.
                annotators[i].postAnnotate(context, element);
                i--;
            } catch (Throwable ex) {
                throw new MAnnotationException(ex);
            }
        }
        Element rv = element;

        // Removal comes after postAnnotate, so postAnnotate still sees the element attached to its
        // parent.
        if (!keepElement) {
            // this element is not accepted by one of the annotators;
            // get rid of this element here
            Node parent = element.getParentNode();
            if (parent != null) {
                // parent could be null when root element of the document
                // cannot be annotated
                parent.removeChild(element);
            }
            rv = null;
        }
        return rv;

    }
}
