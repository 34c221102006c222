/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.value.AbstractLengthFactory): a
 * factory of lengths (em, ex, px, cm, mm, in, pt, pc), percentages and plain numbers.
 */
package org.apache.batik.css.value;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;

public abstract class AbstractLengthFactory extends AbstractValueFactory {

    protected AbstractLengthFactory(Parser parser) {
        super(parser);
    }

    public ImmutableValue createValue(LexicalUnit lu) throws DOMException {
        short unit;
        switch (lu.getLexicalUnitType()) {
        case LexicalUnit.SAC_INHERIT:
            return ValueConstants.INHERIT_VALUE;
        case LexicalUnit.SAC_INTEGER:
            return createFloatValue(CSSPrimitiveValue.CSS_NUMBER, lu.getIntegerValue());
        case LexicalUnit.SAC_REAL:        unit = CSSPrimitiveValue.CSS_NUMBER; break;
        case LexicalUnit.SAC_PERCENTAGE:  unit = CSSPrimitiveValue.CSS_PERCENTAGE; break;
        case LexicalUnit.SAC_EM:          unit = CSSPrimitiveValue.CSS_EMS; break;
        case LexicalUnit.SAC_EX:          unit = CSSPrimitiveValue.CSS_EXS; break;
        case LexicalUnit.SAC_PIXEL:       unit = CSSPrimitiveValue.CSS_PX; break;
        case LexicalUnit.SAC_CENTIMETER:  unit = CSSPrimitiveValue.CSS_CM; break;
        case LexicalUnit.SAC_MILLIMETER:  unit = CSSPrimitiveValue.CSS_MM; break;
        case LexicalUnit.SAC_INCH:        unit = CSSPrimitiveValue.CSS_IN; break;
        case LexicalUnit.SAC_POINT:       unit = CSSPrimitiveValue.CSS_PT; break;
        case LexicalUnit.SAC_PICA:        unit = CSSPrimitiveValue.CSS_PC; break;
        default:
            throw CSSDOMExceptionFactory.createDOMException
                (DOMException.INVALID_ACCESS_ERR, "invalid.lexical.unit",
                 new Object[] { Integer.valueOf(lu.getLexicalUnitType()), getPropertyName() });
        }
        return createFloatValue(unit, lu.getFloatValue());
    }

    public ImmutableValue createFloatValue(short unitType, float floatValue) throws DOMException {
        if (unitType < CSSPrimitiveValue.CSS_NUMBER || unitType > CSSPrimitiveValue.CSS_PC) {
            return super.createFloatValue(unitType, floatValue);
        }
        return new ImmutableFloat(unitType, floatValue);
    }
}
