/*
 * Flattens a space-separated list of CSS functions for the _orcl-aural-props property into one
 * identifier-typed string. createValue walks the lexical units from the first onward, renders each
 * function's first parameter as text and appends it after the function name. It rejects any other
 * kind of unit with NOT_SUPPORTED_ERR.
 */
package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.apache.batik.css.value.AbstractValueFactory;
import org.apache.batik.css.value.ImmutableString;
import org.apache.batik.css.value.ImmutableValue;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;

/**
 * This factory class implements _orcl-aural-props values.
 */
public class OrclAuralPropsValueFactory extends AbstractValueFactory
{
    /**
     * Creates a new instance.
     *
     * @param parser the css parser.
     */
    public OrclAuralPropsValueFactory(Parser parser)
    {
        super(parser);
    }

    /**
     * Returns "_orcl-aural-props".
     *
     * @return the property name.
     */
    public String getPropertyName()
    {
        return "_orcl-aural-props";
    }

    /**
     * Creates a new value made of the functions joined as "name(param) ".
     *
     * @param lu the lexical unit.
     * @exception DOMException if the operation cannot be performed.
     */
    public ImmutableValue createValue(LexicalUnit lu) throws DOMException
    {
        // Accumulates the output. Each function adds its name, its parameter in parentheses and a
        // trailing space, so volume(80) rate("fast") yields 'volume(80) rate(fast) ' with the
        // final space kept.
        StringBuffer buf = new StringBuffer();

        do {
            switch (lu.getLexicalUnitType())
            {
                case LexicalUnit.SAC_FUNCTION:
                    String functionName = lu.getFunctionName();
                    // Only the first parameter is read; any units after it in the parameter list
                    // are not looked at.
                    LexicalUnit lu1 = lu.getParameters();
                    String paramName = null;

                    // A function with no parameters is rejected, and the error reports the
                    // function unit's own type code.
                    if (lu1 == null)
                    {
                        throw CSSDOMExceptionFactory.createDOMException
                            (DOMException.NOT_SUPPORTED_ERR, "invalid.lexical.unit",
                            new Object[] {new Integer(lu.getLexicalUnitType()),
                                          getPropertyName()});
                    }

                    if (lu1.getLexicalUnitType() == LexicalUnit.SAC_STRING_VALUE)
                    {
                        paramName = lu1.getStringValue();
                    }
                    else if (lu1.getLexicalUnitType() == LexicalUnit.SAC_REAL)
                    {
                        // Reals go through Float.toString, so 2.0 gives '2.0' while the integer 2
                        // gives '2' in the output.
                        paramName = Float.toString(lu1.getFloatValue());
                    }
                    else if (lu1.getLexicalUnitType() == LexicalUnit.SAC_INTEGER)
                    {
                        paramName = Integer.toString(lu1.getIntegerValue());
                    }

                    // Any other parameter type, such as an identifier or a length, leaves
                    // paramName null and is rejected with that parameter's type code.
                    if (paramName == null)
                    {
                        throw CSSDOMExceptionFactory.createDOMException
                            (DOMException.NOT_SUPPORTED_ERR, "invalid.lexical.unit",
                            new Object[] {new Integer(lu1.getLexicalUnitType()),
                                          getPropertyName()});
                    }
                    
                    buf.append(functionName);
                    buf.append("(");
                    buf.append(paramName);
                    buf.append(") ");

                    break;

                default:
                    throw CSSDOMExceptionFactory.createDOMException
                        (DOMException.NOT_SUPPORTED_ERR, "invalid.lexical.unit",
                        new Object[] {new Integer(lu.getLexicalUnitType()),
                                      getPropertyName()});
                }

                // Moves to the next top-level unit; the loop ends after the last function in the
                // list.
                if(lu != null)
                    lu = lu.getNextLexicalUnit();
            } while(lu != null);

        // The whole list becomes a single CSS_IDENT string value rather than a list value.
        return new ImmutableString(CSSPrimitiveValue.CSS_IDENT, buf.toString());
    }
}
