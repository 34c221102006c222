/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.HiddenChildElementSupport): the
 * element a style inherits from.
 */
package org.apache.batik.css;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HiddenChildElementSupport {

    private HiddenChildElementSupport() {
    }

    /** The parent node when it is an element, else null (the document element has none). */
    public static Element getParentElement(Element e) {
        Node n = e.getParentNode();
        return (n instanceof Element) ? (Element)n : null;
    }
}
