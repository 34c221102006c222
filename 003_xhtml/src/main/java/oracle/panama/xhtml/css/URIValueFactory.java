/*
 * Turns url(...) units, or text given with the CSS_URI unit code, into ImmutableURI values for one
 * named property. All other units are rejected with a DOMException naming the type code and the
 * property.
 */
package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.apache.batik.css.value.AbstractValueFactory;
import org.apache.batik.css.value.ImmutableValue;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;

public class URIValueFactory extends AbstractValueFactory
   implements ValueConstants
{
   private String property;

   public URIValueFactory(Parser parser, String propertyName)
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
      // Only url(...) units pass; a quoted string is a different lexical type and is rejected.
      if (lu.getLexicalUnitType() != LexicalUnit.SAC_URI)
      {
         throw CSSDOMExceptionFactory.createDOMException
            (DOMException.INVALID_ACCESS_ERR,
             "invalid.lexical.unit",
                new Object[] {new Integer(lu.getLexicalUnitType()),
                                this.getPropertyName()});
      }

      // For a url unit, the parser's string value is the text inside url(...).
      return new ImmutableURI(lu.getStringValue());
   }

   public ImmutableValue createStringValue(short unit, String value)
      throws DOMException
   {
      if (unit != CSSPrimitiveValue.CSS_URI)
      {
         throw CSSDOMExceptionFactory.createDOMException
            (DOMException.NOT_SUPPORTED_ERR, "invalid.lexical.unit",
                new Object[] {new Integer(unit), this.getPropertyName()});
      }

      return new ImmutableURI(value);
   }
}
