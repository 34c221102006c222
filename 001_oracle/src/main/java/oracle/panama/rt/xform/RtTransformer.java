package oracle.panama.rt.xform;

import java.io.Writer;

import oracle.panama.PanamaException;

import org.w3c.dom.Element;

/**
 * Transforms the given content element and writes the result to the output writer.
 */
public interface RtTransformer {

    /**
     * Writes the transformed content to out_p. Failures reach the caller as PanamaException.
     */
    public void transform(Element content_p, Writer out_p) throws PanamaException;

}
