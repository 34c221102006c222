/*
 * Expands the _orcl-sayas-format property into separate date, time, duration and net format
 * properties on a style declaration. createCSSValue either copies 'inherit' to all four, or reads
 * each function in the value and picks the matching format property by the function's name. It
 * then asks that property's own factory in the shared factory map to build the value from the
 * function's first parameter. The results go straight into the declaration with the given
 * priority, so this factory builds no value of its own.
 */
package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.apache.batik.css.CSSOMStyleDeclaration;
import org.apache.batik.css.value.AbstractValueFactory;
import org.apache.batik.css.value.ImmutableValue;
import org.apache.batik.css.value.ValueFactory;
import org.apache.batik.css.value.ValueFactoryMap;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSValue;

/**
 * This factory class implements sayAs Format value.
 */
public class OrclSayAsFormatValueFactory extends AbstractValueFactory
{
    /**
     * Function names recognized in the value, compared case-sensitively with equals, so DATE(...)
     * is rejected.
     */
    public static final String DATE_VALUE     = "date";
    public static final String TIME_VALUE     = "time";
    public static final String DURATION_VALUE = "duration";
    public static final String NET_VALUE      = "net";

    /**
     * The property-name-to-factory map.
     */
    private ValueFactoryMap factories;

    /**
     * Creates a new instance.
     *
     * @param parser the css parser.
     */
    public OrclSayAsFormatValueFactory(Parser parser, ValueFactoryMap factories)
    {
        super(parser);
        // Map that getCSSValue searches for each format property's factory; all four format
        // properties must be registered in it, or parsing fails.
        this.factories = factories;
        
    }

    /**
     * Returns "_orcl-sayas-format".
     *
     * @return the property name.
     */
    public String getPropertyName()
    {
        return "_orcl-sayas-format";
    }

    /**
     * Sets the format properties named by the functions in the value.
     *
     * @param lu the lexical unit.
     * @exception DOMException if the operation cannot be performed.
     */
    public void createCSSValue(LexicalUnit lu, CSSOMStyleDeclaration s, String p) throws DOMException
    {
        // Each of the four property factories is handed the same inherit unit, so each builds its
        // own inherit value; a factory missing from the map raises SYNTAX_ERR.
        if (lu.getLexicalUnitType() == LexicalUnit.SAC_INHERIT)
        {
            // 'inherit' applies to every format property
            s.setPropertyCSSValue("_orcl-date-format", getCSSValue("_orcl-date-format", lu), p);
            s.setPropertyCSSValue("_orcl-time-format", getCSSValue("_orcl-time-format", lu), p);
            s.setPropertyCSSValue("_orcl-duration-format", getCSSValue("_orcl-duration-format", lu), p);
            s.setPropertyCSSValue("_orcl-net-format", getCSSValue("_orcl-net-format", lu), p);

            return;
        }

        do {
            switch (lu.getLexicalUnitType())
            {
            case LexicalUnit.SAC_FUNCTION:
                String functionName = lu.getFunctionName();
                // The function's first parameter is what the format property's factory parses;
                // later parameters are not passed on.
                LexicalUnit lu1 = lu.getParameters();
                lu1.getStringValue();
                    
                String propName = null;
                CSSValue propValue = null;
                    
                if (functionName.equals(DATE_VALUE))
                {
                    propName = "_orcl-date-format";
                    propValue = getCSSValue("_orcl-date-format", lu1);
                }
                else if (functionName.equals(TIME_VALUE))
                {
                    propName = "_orcl-time-format";
                    propValue = getCSSValue("_orcl-time-format", lu1);
                }
                else if (functionName.equals(DURATION_VALUE))
                {
                    propName = "_orcl-duration-format";
                    propValue = getCSSValue("_orcl-duration-format", lu1);
                }
                else if (functionName.equals(NET_VALUE))
                {
                    propName = "_orcl-net-format";
                    propValue = getCSSValue("_orcl-net-format", lu1);
                }
                else
                {
                    // An unrecognized function name is rejected, but the error carries the unit
                    // type code rather than the name.
                    throw CSSDOMExceptionFactory.createDOMException
                        (DOMException.NOT_SUPPORTED_ERR, "invalid.lexical.unit",
                         new Object[] {new Integer(lu.getLexicalUnitType()),
                                       getPropertyName()});
                }

                // Functions are applied in order, so a later function naming the same format sets
                // that property again after the earlier one; formats not named in the value are
                // not touched.
                s.setPropertyCSSValue(propName, propValue, p);

                break;

            default:
                throw CSSDOMExceptionFactory.createDOMException
                    (DOMException.NOT_SUPPORTED_ERR, "invalid.lexical.unit",
                     new Object[] {new Integer(lu.getLexicalUnitType()),
                                   getPropertyName()});
            }

            if(lu != null)
                lu = lu.getNextLexicalUnit();
        } while(lu != null);
    }

    /**
     * Creates a new value.
     *
     * @param lu the lexical unit.
     * @exception DOMException if the operation cannot be performed.
     */
    public ImmutableValue createValue(LexicalUnit lu) throws DOMException
    {
        // No standalone value is built here; createCSSValue writes the format properties into the
        // declaration directly.
        return null;
    }

    /**
     * Get appropriate CSS value.
     *
     */
    private CSSValue getCSSValue(String propertyName, LexicalUnit lu)
    {
        // Looks up the factory registered for the target property; the inherit path and the
        // function path both go through here.
        ValueFactory factory = this.factories.get(propertyName);
        if (factory == null)
        {
            throw CSSDOMExceptionFactory.createDOMException
                (DOMException.SYNTAX_ERR,
                 "invalid.property",
                 new Object[] {propertyName});
        }
 
        // The property's factory parses the unit, and the inherited createCSSValue wraps the
        // immutable result as a CSSValue for the declaration.
        return createCSSValue(factory.createValue(lu));
    }
}
