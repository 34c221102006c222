/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.value.RelativeValueResolver):
 * gives a property's initial value and inheritance, and turns its cascaded value into the
 * computed one (AbstractViewCSS calls it for each element, in the order resolvers were added).
 */
package org.apache.batik.css.value;

import org.apache.batik.css.CSSOMReadOnlyStyleDeclaration;
import org.apache.batik.css.CSSOMReadOnlyValue;
import org.w3c.dom.Element;
import org.w3c.dom.css.ViewCSS;

public interface RelativeValueResolver {

    boolean isInheritedProperty();

    String getPropertyName();

    CSSOMReadOnlyValue getDefaultValue();

    void resolveValue(Element element, String pseudoElement, ViewCSS view,
                      CSSOMReadOnlyStyleDeclaration styleDeclaration,
                      CSSOMReadOnlyValue value, String priority, int origin);
}
