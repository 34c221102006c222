/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.value.AbstractIdentifierFactory):
 * a factory whose values are the keywords of a map, matched without regard to case.
 */
package org.apache.batik.css.value;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.apache.batik.css.PropertyMap;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;

public abstract class AbstractIdentifierFactory extends AbstractValueFactory {

    protected AbstractIdentifierFactory(Parser parser) {
        super(parser);
    }

    /** The keywords (lower case) and the shared value of each. */
    protected abstract PropertyMap getIdentifiers();

    public ImmutableValue createValue(LexicalUnit lu) throws DOMException {
        switch (lu.getLexicalUnitType()) {
        case LexicalUnit.SAC_INHERIT:
            return ValueConstants.INHERIT_VALUE;
        case LexicalUnit.SAC_IDENT:
            return createStringValue(CSSPrimitiveValue.CSS_IDENT, lu.getStringValue());
        default:
            throw CSSDOMExceptionFactory.createDOMException
                (DOMException.INVALID_ACCESS_ERR, "invalid.lexical.unit",
                 new Object[] { Integer.valueOf(lu.getLexicalUnitType()), getPropertyName() });
        }
    }

    public ImmutableValue createStringValue(short type, String value) throws DOMException {
        Object v = (type == CSSPrimitiveValue.CSS_IDENT)
            ? getIdentifiers().get(value.toLowerCase().intern()) : null;
        if (v == null) {
            throw CSSDOMExceptionFactory.createDOMException
                (DOMException.INVALID_ACCESS_ERR, "invalid.identifier",
                 new Object[] { value, getPropertyName() });
        }
        return (ImmutableValue)v;
    }
}
