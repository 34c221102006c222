package oracle.panama.xhtml.css;

import org.apache.batik.css.value.ColorFactory;
import org.apache.batik.css.value.ImmutableValue;
import org.apache.batik.css.value.SystemColorResolver;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.dom.DOMException;

/**
 * This class is sub-classed from Batik's ColorFactory to wrap
 * all RGBColor objects in the ImmutableRGBColor wrapper.
 */
public class ColorValueFactory extends ColorFactory
{
    public ColorValueFactory(Parser parser, String propertyName,
                             SystemColorResolver systemColorResolver)
    {
      super(parser, propertyName, systemColorResolver);
    }
	
    public ImmutableValue createValue(LexicalUnit lu) throws DOMException
    {
      // Exceptions from the Batik color parser propagate unchanged.
      ImmutableValue value = super.createValue(lu);
      //wrap the RGBColor in an ImmutableRGBColor
      if (value instanceof org.apache.batik.css.value.ImmutableRGBColor)
	{
	  // Only Batik RGB colors are re-wrapped, in this package's ImmutableRGBColor. All other
	  // values pass through as they are.
	  value = new ImmutableRGBColor((org.apache.batik.css.value.ImmutableRGBColor)value);
	}
      return value;
    }    
}
