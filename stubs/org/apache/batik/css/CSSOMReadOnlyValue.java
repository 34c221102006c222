/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.CSSOMReadOnlyValue): the
 * read-only DOM view of an ImmutableValue, as found in computed styles.
 */
package org.apache.batik.css;

import org.apache.batik.css.value.ImmutableValue;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.css.CSSValueList;
import org.w3c.dom.css.Counter;
import org.w3c.dom.css.RGBColor;
import org.w3c.dom.css.Rect;

public class CSSOMReadOnlyValue implements CSSPrimitiveValue, CSSValueList {

    protected ImmutableValue value;

    public CSSOMReadOnlyValue(ImmutableValue value) {
        this.value = value;
    }

    public ImmutableValue getImmutableValue() {
        return value;
    }

    public String getCssText() {
        return value.getCssText();
    }

    public short getCssValueType() {
        return value.getCssValueType();
    }

    public short getPrimitiveType() {
        return value.getPrimitiveType();
    }

    public float getFloatValue(short unitType) throws DOMException {
        return value.getFloatValue(unitType);
    }

    public String getStringValue() throws DOMException {
        return value.getStringValue();
    }

    public RGBColor getRGBColorValue() throws DOMException {
        return value.getRGBColorValue();
    }

    public int getLength() {
        return value.getLength();
    }

    public CSSValue item(int index) {
        return value.item(index);
    }

    /**
     * This getter always throws NO_MODIFICATION_ALLOWED_ERR in this stub. The DOM
     * CSSPrimitiveValue contract instead returns the counter, or raises INVALID_ACCESS_ERR when
     * the value holds none.
     */
    public Counter getCounterValue() throws DOMException {
        throw readOnly();
    }

    /**
     * This getter always throws NO_MODIFICATION_ALLOWED_ERR here, whereas the DOM contract returns
     * the rect or raises INVALID_ACCESS_ERR.
     */
    public Rect getRectValue() throws DOMException {
        throw readOnly();
    }

    public void setCssText(String cssText) throws DOMException {
        throw readOnly();
    }

    public void setFloatValue(short unitType, float floatValue) throws DOMException {
        throw readOnly();
    }

    public void setStringValue(short stringType, String stringValue) throws DOMException {
        throw readOnly();
    }

    private DOMException readOnly() {
        return CSSDOMExceptionFactory.createDOMException
            (DOMException.NO_MODIFICATION_ALLOWED_ERR, "readonly.value", null);
    }

    public String toString() {
        return getCssText();
    }
}
