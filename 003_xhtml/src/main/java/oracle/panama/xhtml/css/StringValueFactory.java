/*
 * Accepts only quoted CSS strings for one named property and produces CSS_STRING values.
 * Identifiers, numbers and every other lexical unit or unit code are rejected with a DOMException
 * carrying the type code and the property name.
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

public class StringValueFactory extends AbstractValueFactory
   implements ValueConstants
{
   private String property;

    public StringValueFactory(Parser parser, String propertyName)
    {
        super(parser);
        this.property = propertyName;
    }

   public String getPropertyName()
   {
      return this.property;
   }

   public ImmutableValue createValue(LexicalUnit lu) throws DOMException
   {
      // A bare word such as bold arrives as an identifier, not as a string value, so it fails
      // here.
      if (lu.getLexicalUnitType() != LexicalUnit.SAC_STRING_VALUE)
      {
         throw CSSDOMExceptionFactory.createDOMException
            (DOMException.INVALID_ACCESS_ERR,
             "invalid.lexical.unit",
                new Object[] {new Integer(lu.getLexicalUnitType()),
                                this.getPropertyName()});
      }

      return new ImmutableString(CSSPrimitiveValue.CSS_STRING, 
                                 lu.getStringValue());
   }

   public ImmutableValue createStringValue(short unit, String value)
      throws DOMException
   {
      // This entry point takes a unit code with raw text. Only CSS_STRING is accepted, and its
      // failure uses NOT_SUPPORTED_ERR rather than INVALID_ACCESS_ERR.
      if (unit != CSSPrimitiveValue.CSS_STRING)
      {
         throw CSSDOMExceptionFactory.createDOMException
            (DOMException.NOT_SUPPORTED_ERR, "invalid.lexical.unit",
                new Object[] {new Integer(unit), this.getPropertyName()});
      }

      return new ImmutableString(CSSPrimitiveValue.CSS_STRING, value);
   }
}
