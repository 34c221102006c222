/*
 * Builds values for a property that accepts lengths and percentages, handled by the parent length
 * factory, and also a fixed set of keywords held in a PropertyMap. Keyword lookups lowercase and
 * intern the text, so "AUTO" finds the key "auto". An unknown keyword raises a DOMException with
 * INVALID_ACCESS_ERR and the "invalid.identifier" message, naming the text and the property.
 */
package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.apache.batik.css.PropertyMap;
import org.apache.batik.css.value.ImmutableValue;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;

/**
 * A class to compute identifier values.
 *
 */

public class LengthPercentageIdentifierValueFactory 
    extends LengthPercentageValueFactory
    implements ValueConstants {

    /**
     * The map of strings to identifiers.
     */
    private PropertyMap values;

    /** The property name. */
    String property;

    /**
     * Creates a new LengthPercentageIdentifierValueFactory object.
     */
    public LengthPercentageIdentifierValueFactory(Parser p,
                                                  String property, 
                                                  PropertyMap values) {
        // The property name is passed to the parent class, which supplies the name that
        // getPropertyName reports in error messages.
        super(p, property);
        this.values = values;
    }

    /**
     * Creates a new CSSValue object from the given CSS2 lexical unit.
     */
    public ImmutableValue createValue(LexicalUnit v)  throws DOMException {
        switch (v.getLexicalUnitType()) {
        case LexicalUnit.SAC_IDENT:
            // Lowercasing lets the lookup ignore case, so "Auto" and "auto" find the same mapped
            // value.
            Object O = values.get(v.getStringValue().toLowerCase().intern());
            if (O == null) {
                throw CSSDOMExceptionFactory.createDOMException
                    (DOMException.INVALID_ACCESS_ERR,  
                     "invalid.identifier",
                     new Object[] { v.getStringValue(), getPropertyName() });
            } else
                return (ImmutableValue)O;

        default:
            // Every lexical unit other than an identifier, such as a length or a percentage, is
            // handled by the length factory.
            return super.createValue(v);
        }
    }

    /**
     * Creates a new CSSValue object from a String object.
     */
    public ImmutableValue createStringValue(short type, String v)
        throws DOMException {
        // Only identifiers are accepted here; any other string type is rejected before the map is
        // consulted.
        if (type != CSSPrimitiveValue.CSS_IDENT) {
            throw CSSDOMExceptionFactory.createDOMException
                (DOMException.INVALID_ACCESS_ERR,
                 "invalid.identifier",
                 new Object[] { v,  getPropertyName() });
        }

        Object O = values.get(v.toLowerCase().intern());
        if (O == null) {
            throw CSSDOMExceptionFactory.createDOMException
                (DOMException.INVALID_ACCESS_ERR,
                 "invalid.identifier",
                 new Object[] { v,  getPropertyName() });
        } else
            return (ImmutableValue)O;
    }

}
