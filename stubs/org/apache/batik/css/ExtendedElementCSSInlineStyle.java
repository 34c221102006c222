/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.ExtendedElementCSSInlineStyle):
 * an element that carries a parsed inline style (its style attribute).
 */
package org.apache.batik.css;

import org.w3c.dom.css.ElementCSSInlineStyle;

public interface ExtendedElementCSSInlineStyle extends ElementCSSInlineStyle {

    boolean hasStyle();
}
