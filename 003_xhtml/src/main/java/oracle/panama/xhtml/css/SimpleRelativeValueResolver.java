package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSOMReadOnlyStyleDeclaration;
import org.apache.batik.css.CSSOMReadOnlyValue;
import org.apache.batik.css.value.ImmutableValue;
import org.apache.batik.css.value.RelativeValueResolver;
import org.w3c.dom.Element;
import org.w3c.dom.css.ViewCSS;

/**
 * This class represents a property that resolves value by itself
 * relative to style properties not on <code>CSSOMStyleDeclaration</code>.
 *
 */
public class SimpleRelativeValueResolver implements RelativeValueResolver
{
   /**
    * Indicates if the property is inherited.
    */
   private boolean inherited;

   /**
    * The property name.
    */
   private String property;

    private ImmutableValue defaultValue;

   /**
    * The default value given here is wrapped in a new CSSOMReadOnlyValue on every call to
    * getDefaultValue.
    */
   public SimpleRelativeValueResolver(String propertyName,
                                      ImmutableValue immutableValue,
                                      boolean inherited)
   {
      this.inherited = inherited;
      this.property = propertyName;
      this.defaultValue = immutableValue;
   }

   /**
    * Whether a value passes from parent to child depends only on this flag, because resolveValue
    * adds nothing.
    */
   public boolean isInheritedProperty()
   {
      return this.inherited;
   }

   public String getPropertyName()
   {
      return this.property;
   }

   public CSSOMReadOnlyValue getDefaultValue()
   {
      return new CSSOMReadOnlyValue(this.defaultValue);
   }

   /**
    * The computed value is the specified value unchanged. There is no unit conversion and no
    * lookup of the parent element.
    */
   public void resolveValue(Element elt,
                            String pseudo,
                            ViewCSS vcss,
                            CSSOMReadOnlyStyleDeclaration style,
                            CSSOMReadOnlyValue value,
                            String priority,
                            int origin)
   {
       // Values are left as they are.
   }
}
