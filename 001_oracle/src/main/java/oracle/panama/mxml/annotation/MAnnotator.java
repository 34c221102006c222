package oracle.panama.mxml.annotation;

import org.w3c.dom.Element;

/**
 * Annotates a Panama XML document tree node.
 * An
 * MAnnotatorsChain class implements the visitor pattern. At the begining
 * MAnnotatorsChain calls {@link #initContext(MAnnotatorContext)}.
 * At the end, it calls {@link #destroyContext(MAnnotatorContext)}. MAnnotatorsChain
 * traverses the root document
 * tree node, and calls {@link #annotate(MAnnotatorContext,Element)} method for each
 * tag, and then {@link #postAnnotate(MAnnotatorContext,Element)} method
 * - walking up the
 * parse tree again.<br>
 * Be aware of the fact that some tags may be indefinitely removed from the document
 * tree by an MAnnotator by simply returning false without
 * adding them back again to the tree.
 */
public abstract class MAnnotator {

    /**
     * Called once per chain run, in chain order, before any element is visited; per-run state
     * belongs in the context map.
     */
    public void initContext(MAnnotatorContext context)
            throws MAnnotationException {
    }

    /**
     * @param context an MAnnotatorContext
     * @param element an Element in the document tree being visited
     * @return boolean value indicating if this element is accepted and
     *         stays on the document tree for further processing or
     *         is discarded. if false - no further processing
     *         is executed on this particular node in the document parse tree.
     */
    public abstract boolean annotate(MAnnotatorContext context,
                                     Element element)
            throws MAnnotationException;

    /**
     * Called in reverse chain order, after the children, only for annotators whose annotate ran on
     * this element, including the one that rejected it.
     */
    public void postAnnotate(MAnnotatorContext context,
                             Element element)
            throws MAnnotationException {
    }

    /**
     * Called in reverse chain order after the traversal; skipped if an exception escapes.
     */
    public void destroyContext(MAnnotatorContext context)
            throws MAnnotationException {
    }
}
