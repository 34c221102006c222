/*
 * Parses pause-style values that are either a time in seconds or milliseconds or one of the
 * keywords none, small, medium or large. Time units become float values kept in their original
 * unit. Any other unit goes to the base identifier factory, which resolves keywords through the
 * static map returned by getIdentifiers.
 */
package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.apache.batik.css.PropertyMap;
import org.apache.batik.css.value.AbstractIdentifierFactory;
import org.apache.batik.css.value.ImmutableFloat;
import org.apache.batik.css.value.ImmutableValue;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;

public class PauseFactory extends AbstractIdentifierFactory
   implements ValueConstants
{
   /**
    * Shared by all instances whatever their property name; filled once in the static block with
    * the library's standard keyword values.
    */
   protected final static PropertyMap values = new PropertyMap();

    private String property;

   static
   {
      values.put("none",
                 org.apache.batik.css.value.ValueConstants.NONE_VALUE);
      values.put("small",
                 org.apache.batik.css.value.ValueConstants.SMALL_VALUE);
      values.put("medium",
                 org.apache.batik.css.value.ValueConstants.MEDIUM_VALUE);
      values.put("large",
                 org.apache.batik.css.value.ValueConstants.LARGE_VALUE);
   }

   public PauseFactory(Parser parser, String propertyName)
   {
      super(parser);
      this.property = propertyName;
   }

   public String getPropertyName()
   {
      return this.property;
   }

   protected PropertyMap getIdentifiers()
   {
      return values;
   }

   public ImmutableValue createValue(LexicalUnit lu) throws DOMException
   {
      switch (lu.getLexicalUnitType())
      {
         // No conversion between units takes place: 2s stays 2 under CSS_S and 500ms stays 500
         // under CSS_MS.
         case LexicalUnit.SAC_SECOND:
            return createFloatValue(CSSPrimitiveValue.CSS_S,
                                    lu.getFloatValue());

     case LexicalUnit.SAC_MILLISECOND:
            return createFloatValue(CSSPrimitiveValue.CSS_MS,
                                    lu.getFloatValue());

         default:
            return super.createValue(lu);
      }
   }

   public ImmutableValue createFloatValue(short unit, float value)
      throws DOMException
   {
      switch (unit)
      {
    case CSSPrimitiveValue.CSS_S:
    case CSSPrimitiveValue.CSS_MS:
        return new ImmutableFloat(unit, value);

    // Any unit other than seconds or milliseconds, plain numbers included, is rejected with the
    // unit code and the property name.
    default:
        throw CSSDOMExceptionFactory.createDOMException
        (DOMException.INVALID_ACCESS_ERR, "invalid.unit.type", new Object[] {new Integer(unit), this.getPropertyName()});
      }
   }
}
