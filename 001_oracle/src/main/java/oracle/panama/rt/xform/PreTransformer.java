package oracle.panama.rt.xform;

import org.w3c.dom.Element;

/**
 * The pluggable class used for executing arbitrary pre processing on the
 * content element per device specification.
 */
public interface PreTransformer {

    /**
     * Returns the element to render, working from the content, device and context path held by the
     * context.
     */
    public Element process(PreTransformerContext preTransformerContext_p);

}
