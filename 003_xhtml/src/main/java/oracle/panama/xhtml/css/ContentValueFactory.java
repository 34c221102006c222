package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.apache.batik.css.CSSOMValue;
import org.apache.batik.css.value.AbstractValueFactory;
import org.apache.batik.css.value.ImmutableValue;
import org.apache.batik.css.value.ImmutableValueList;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;

/** 
 * The content value factory.
 *
 */
public class ContentValueFactory extends AbstractValueFactory {

    /**
     * The factory for the list of string.
     */
    private StringFactory sf =
        new StringFactory(this, getParser());

    /**
     * The name of the property.
     */
    private String propertyName;

    /**
     * Creates a new ContentValueFactory.
     */
    public ContentValueFactory(Parser p,
                               String          pName) {
        super(p);
        propertyName = pName;
    }

    /**
     * Returns the name of the property handled by this factory.
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * Creates a new CSSValue object from the given CSS2 lexical unit.
     */
    public ImmutableValue createValue(LexicalUnit u)  {
        // Each lexical unit in the chain becomes one list entry, in order; a null unit gives an
        // empty list.
        ImmutableValueList result = new ImmutableValueList();
        while (u != null) {
            switch (u.getLexicalUnitType()) {
            // Identifiers are wrapped in single quotes before going to the string factory, so a
            // bare name is stored as a string value.
            case LexicalUnit.SAC_IDENT:
                result.append(new CSSOMValue
                    (sf, sf.createValue("'" + u.getStringValue() + "'")));
                break;

            case LexicalUnit.SAC_STRING_VALUE:
                result.append
                    (new CSSOMValue(sf, sf.createValue(u)));
                break;
            
            // Any other unit type, such as a number or URI, fails the whole value, and the error
            // reports the unit type and property name.
            default:
                throw CSSDOMExceptionFactory.createDOMException
                    (DOMException.INVALID_ACCESS_ERR,
                     "invalid.lexical.unit",
                     new Object[] { new Integer(u.getLexicalUnitType()),
                                    getPropertyName() });
            }
            u = u.getNextLexicalUnit();
        }
        return result;
    }
}
