/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.value.ImmutableFloat): a number
 * with its unit; absolute lengths (cm, mm, in, pt, pc) convert into one another.
 */
package org.apache.batik.css.value;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;

public class ImmutableFloat implements ImmutableValue {

    /** Unit suffixes, indexed by primitive type (CSS_NUMBER .. CSS_DIMENSION). */
    private static final String[] UNITS = { "", "", "%", "em", "ex", "px", "cm", "mm", "in",
        "pt", "pc", "deg", "rad", "grad", "ms", "s", "Hz", "kHz", "" };

    protected short unitType;

    protected float floatValue;

    public ImmutableFloat(short unitType, float floatValue) {
        this.unitType = unitType;
        this.floatValue = floatValue;
    }

    public short getPrimitiveType() {
        return unitType;
    }

    public float getFloatValue(short unit) throws DOMException {
        if (unit == unitType) {
            return floatValue;
        }
        float from = millimetres(unitType);
        float to = millimetres(unit);
        if (from == 0 || to == 0) {
            throw CSSDOMExceptionFactory.createDOMException
                (DOMException.INVALID_ACCESS_ERR, "invalid.unit.conversion",
                 new Object[] { getCssText(), Integer.valueOf(unit) });
        }
        return floatValue * from / to;
    }

    /** The length of one unit in millimetres, or 0 for a unit that is not an absolute length. */
    private static float millimetres(short unit) {
        switch (unit) {
        case CSSPrimitiveValue.CSS_MM: return 1f;
        case CSSPrimitiveValue.CSS_CM: return 10f;
        case CSSPrimitiveValue.CSS_IN: return 25.4f;
        case CSSPrimitiveValue.CSS_PT: return 25.4f / 72f;
        case CSSPrimitiveValue.CSS_PC: return 25.4f / 6f;
        default: return 0f;
        }
    }

    /** Whole numbers are written without a fraction: 12px, 400, 1.5em. */
    public String getCssText() {
        String number = (floatValue == (int)floatValue)
            ? Integer.toString((int)floatValue) : Float.toString(floatValue);
        return (unitType >= 0 && unitType < UNITS.length) ? number + UNITS[unitType] : number;
    }

    public String toString() {
        return getCssText();
    }
}
