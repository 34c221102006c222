/*
 * Converts CSS integers into number-typed float values for one named property, rejecting every
 * other lexical unit and every unit code other than CSS_NUMBER. createValue handles parser units
 * and hands integers to createFloatValue, so both paths end in the same unit check.
 */
package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.apache.batik.css.value.AbstractValueFactory;
import org.apache.batik.css.value.ImmutableFloat;
import org.apache.batik.css.value.ImmutableValue;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;

public class NumberValueFactory extends AbstractValueFactory
{
   /**
    * Name returned by getPropertyName and placed in every error's arguments.
    */
   private String property;

    public NumberValueFactory(Parser parser, String propertyName)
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
      switch (lu.getLexicalUnitType())
      {
         // Only integers are accepted, so a real such as 1.5 reaches the default branch. The int
         // is widened to float, so 3 becomes 3.0 under CSS_NUMBER, and integers beyond 2^24 may
         // lose precision.
         case LexicalUnit.SAC_INTEGER:
            return createFloatValue(CSSPrimitiveValue.CSS_NUMBER,
                                    lu.getIntegerValue());

         default:
            // The error arguments are the SAC unit type code and the property name.
            throw CSSDOMExceptionFactory.createDOMException
               (DOMException.INVALID_ACCESS_ERR,
                  "invalid.lexical.unit",
                  new Object[] {new Integer(lu.getLexicalUnitType()),
                                this.getPropertyName()});
      }
   }

   public ImmutableValue createFloatValue(short unit, float value)
      throws DOMException
   {
      switch (unit)
      {
         case CSSPrimitiveValue.CSS_NUMBER:
            return new ImmutableFloat(unit, value);

         default:
            throw CSSDOMExceptionFactory.createDOMException
               (DOMException.INVALID_ACCESS_ERR, "invalid.unit.type",
                       new Object[] {new Integer(unit), this.getPropertyName()});
      }
   }
}
