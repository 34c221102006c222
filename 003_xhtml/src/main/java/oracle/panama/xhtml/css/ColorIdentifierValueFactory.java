package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSDOMExceptionFactory;
import org.apache.batik.css.PropertyMap;
import org.apache.batik.css.value.ImmutableValue;
import org.apache.batik.css.value.SystemColorResolver;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;

/**
 * Color value factory that falls back to a map of identifier values
 * when a value cannot be created as a color.
 */
public class ColorIdentifierValueFactory extends ColorValueFactory implements ValueConstants
{
    private PropertyMap values;

    /**
     * Create the value factory.
     *
     * @param parser the parser used to create string values.
     * @param propertyName the name of the property for this value factory.
     * @param systemColorResolver the resolver for system colors.
     * @param values a <code>PropertyMap</code> containing the valud types
     */
   public ColorIdentifierValueFactory(Parser parser, String propertyName,
                                      SystemColorResolver systemColorResolver,
                                      PropertyMap values)
    {
      super(parser, propertyName, systemColorResolver);
      this.values = values;
    }
	
    public ImmutableValue createValue(LexicalUnit lu) throws DOMException
    {
      ImmutableValue value = null;

      // Any DOMException from color parsing is swallowed so that identifiers not known as colors
      // can still be looked up in the map.
      try
	{
	  //try using super.createValue
	  value = super.createValue(lu);
	}
      catch (DOMException ex)
	{
          //ignore, continue with values map
  	  value = null;
	} 

      if (value == null)
	{
          //super.createValue failed so we try our own value map
	  switch (lu.getLexicalUnitType())
	    {
	    case LexicalUnit.SAC_IDENT:
	      // The identifier is lower-cased before lookup, so matching ignores case. Map keys must
	      // therefore be lower-case.
	      Object v = values.get(lu.getStringValue().toLowerCase().intern());
	      if (v == null)
		{
  		  // An unknown identifier raises INVALID_ACCESS_ERR, naming the identifier and the
  		  // property.
  		  throw CSSDOMExceptionFactory.createDOMException
		    (DOMException.INVALID_ACCESS_ERR,
		     "invalid.identifier",
		     new Object[] { lu.getStringValue(), getPropertyName() });
		}
	      value = (ImmutableValue)v;
	      break;
	    // A non-identifier unit that the color parser rejected yields null, not an exception.
	    default:
	      break;
	    }
	}
      return  value;
    }    
}
