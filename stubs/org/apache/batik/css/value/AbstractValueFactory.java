/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.value.AbstractValueFactory): the
 * base of the value factories, holding the SAC parser that turns value text into lexical units.
 */
package org.apache.batik.css.value;

import java.io.IOException;
import java.io.StringReader;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.apache.batik.css.CSSOMStyleDeclaration;
import org.apache.batik.css.CSSOMValue;
import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.InputSource;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;

public abstract class AbstractValueFactory implements ValueFactory {

    private Parser parser;

    protected AbstractValueFactory(Parser parser) {
        this.parser = parser;
    }

    public Parser getParser() {
        return parser;
    }

    /** Parses the text of a property value and builds its value. */
    public ImmutableValue createValue(String text) throws DOMException {
        LexicalUnit lu;
        try {
            lu = parser.parsePropertyValue(new InputSource(new StringReader(text)));
        } catch (CSSException | IOException ex) {
            throw CSSDOMExceptionFactory.createDOMException
                (DOMException.SYNTAX_ERR, "property.value", new Object[] { text, ex.getMessage() });
        }
        return createValue(lu);
    }

    public ImmutableValue createStringValue(short type, String value) throws DOMException {
        throw CSSDOMExceptionFactory.createDOMException
            (DOMException.INVALID_ACCESS_ERR, "invalid.lexical.unit",
             new Object[] { Integer.valueOf(type), getPropertyName() });
    }

    public ImmutableValue createFloatValue(short unitType, float floatValue) throws DOMException {
        throw CSSDOMExceptionFactory.createDOMException
            (DOMException.INVALID_ACCESS_ERR, "invalid.unit.type",
             new Object[] { Integer.valueOf(unitType), getPropertyName() });
    }

    /**
     * "inherit" is taken for every property; any other value goes to createValue. A value that
     * createValue makes nothing of is invalid, as one it throws on.
     */
    public void createCSSValue(LexicalUnit lu, CSSOMStyleDeclaration decl, String priority)
        throws DOMException {
        ImmutableValue v = (lu.getLexicalUnitType() == LexicalUnit.SAC_INHERIT)
            ? ValueConstants.INHERIT_VALUE : createValue(lu);
        if (v == null) {
            throw CSSDOMExceptionFactory.createDOMException
                (DOMException.INVALID_ACCESS_ERR, "invalid.lexical.unit",
                 new Object[] { Integer.valueOf(lu.getLexicalUnitType()), getPropertyName() });
        }
        decl.setPropertyCSSValue(getPropertyName(), createCSSValue(v), priority);
    }

    protected CSSOMValue createCSSValue(ImmutableValue v) {
        return new CSSOMValue(this, v);
    }

    /**
     * Builds the quoted-string values of another factory's property.
     */
    protected static class StringFactory extends AbstractValueFactory {

        protected ValueFactory owner;

        public StringFactory(ValueFactory owner, Parser parser) {
            super(parser);
            this.owner = owner;
        }

        public String getPropertyName() {
            return owner.getPropertyName();
        }

        public ImmutableValue createValue(LexicalUnit lu) throws DOMException {
            if (lu.getLexicalUnitType() != LexicalUnit.SAC_STRING_VALUE) {
                throw CSSDOMExceptionFactory.createDOMException
                    (DOMException.INVALID_ACCESS_ERR, "invalid.lexical.unit",
                     new Object[] { Integer.valueOf(lu.getLexicalUnitType()), getPropertyName() });
            }
            return createStringValue(CSSPrimitiveValue.CSS_STRING, lu.getStringValue());
        }

        public ImmutableValue createStringValue(short type, String value) throws DOMException {
            if (type != CSSPrimitiveValue.CSS_STRING) {
                return super.createStringValue(type, value);
            }
            return new ImmutableString(type, value);
        }
    }
}
