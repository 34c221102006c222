/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.value.ImmutableValue, Batik
 * 1.0/1.1), which no registry serves: the unchangeable value behind a CSS value object.
 */
package org.apache.batik.css.value;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.css.RGBColor;

public interface ImmutableValue {

    /** CSSValue.CSS_PRIMITIVE_VALUE, or CSS_VALUE_LIST for a list. */
    default short getCssValueType() {
        return CSSValue.CSS_PRIMITIVE_VALUE;
    }

    short getPrimitiveType();

    String getCssText();

    default float getFloatValue(short unitType) throws DOMException {
        throw CSSDOMExceptionFactory.createDOMException
            (DOMException.INVALID_ACCESS_ERR, "invalid.value.access", new Object[] { getCssText() });
    }

    default String getStringValue() throws DOMException {
        throw CSSDOMExceptionFactory.createDOMException
            (DOMException.INVALID_ACCESS_ERR, "invalid.value.access", new Object[] { getCssText() });
    }

    default RGBColor getRGBColorValue() throws DOMException {
        throw CSSDOMExceptionFactory.createDOMException
            (DOMException.INVALID_ACCESS_ERR, "invalid.value.access", new Object[] { getCssText() });
    }

    /** Number of items of a list value; 0 for any other value. */
    default int getLength() {
        return 0;
    }

    default CSSValue item(int index) {
        return null;
    }

    /** A copy whose parts are read-only; values without parts are their own copy. */
    default ImmutableValue createReadOnlyCopy() {
        return this;
    }
}
