/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.value.ValueFactory): builds the
 * values of one CSS property from the SAC parser's lexical units.
 */
package org.apache.batik.css.value;

import org.apache.batik.css.CSSOMStyleDeclaration;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.dom.DOMException;

public interface ValueFactory {

    String getPropertyName();

    ImmutableValue createValue(LexicalUnit lu) throws DOMException;

    ImmutableValue createStringValue(short type, String value) throws DOMException;

    ImmutableValue createFloatValue(short unitType, float floatValue) throws DOMException;

    /** Sets the property (or properties) that the declaration "name: lu" stands for. */
    void createCSSValue(LexicalUnit lu, CSSOMStyleDeclaration decl, String priority)
        throws DOMException;
}
