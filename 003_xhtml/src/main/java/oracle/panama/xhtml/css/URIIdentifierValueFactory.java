/*
 * Builds URI-valued CSS properties that also accept keywords, so a value may be url(...) or a word
 * from the map. Identifier units are resolved through the map given at construction and fail if
 * absent. Every other unit passes to URIValueFactory, which accepts only url(...) units.
 * createValue and createStringValue share this keyword-first order.
 */
package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.apache.batik.css.PropertyMap;
import org.apache.batik.css.value.ImmutableValue;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;

public class URIIdentifierValueFactory extends URIValueFactory
   implements ValueConstants
{
   private PropertyMap values;

    public URIIdentifierValueFactory(Parser parser, String propertyName, PropertyMap values)
    {
        super(parser, propertyName);
        this.values = values;
    }

   public ImmutableValue createValue(LexicalUnit lu) throws DOMException
   {

      switch (lu.getLexicalUnitType())
      {
         case LexicalUnit.SAC_IDENT:
            Object v;

            // Lowercased before lookup; the error below reports the text as written, not the
            // lowercased key.
            v = this.values.get(lu.getStringValue().toLowerCase().intern());

            if (v == null)
            {
               throw CSSDOMExceptionFactory.createDOMException
                   (DOMException.INVALID_ACCESS_ERR,
                "invalid.identifier",
                                                  new Object[] {lu.getStringValue(), this.getPropertyName()});
            }

            return (ImmutableValue) v;

         default:
            return super.createValue(lu);
      }
   }

   public ImmutableValue createStringValue(short unit, String value)
      throws DOMException
   {
      if (unit == CSSPrimitiveValue.CSS_IDENT)
      {
         // The same keyword lookup serves the unit-code path when CSS_IDENT is given with raw
         // text.
         Object v = this.values.get(value.toLowerCase().intern());

         if (v == null)
         {
            throw CSSDOMExceptionFactory.createDOMException
               (DOMException.INVALID_ACCESS_ERR, "invalid.identifier",
                       new Object[] {value, this.getPropertyName()});
         }

         return (ImmutableValue) v;
      }

      return super.createStringValue(unit, value);
   }
}
