package oracle.panama.mxml.annotation;

import java.util.HashMap;

import oracle.panama.mxml.MDocumentContext;

import org.w3c.dom.Document;

/**
 * An MAnnotatorContext holds information that
 * {@link MAnnotator} implementations work with.
 * It is created by {@link MAnnotatorsChain} and made available for
 * any {@link MAnnotator}.<br>
 * It extends HashMap allowing for any kind of data to be stored and withdrawn by
 * MAnnotator implementations.
 *
 */
public class MAnnotatorContext extends HashMap {

    /**
     * The underlying MDocumentContext
     */
    private MDocumentContext context;

    /**
     * The chain creates one context per document pass, so map entries last only for that pass.
     */
    public MAnnotatorContext(MDocumentContext context) {
        this.context = context;
    }

    public MDocumentContext getDocumentContext() {
        return context;
    }

    public Document getDocument() {
        return context.getDocument();
    }
}
