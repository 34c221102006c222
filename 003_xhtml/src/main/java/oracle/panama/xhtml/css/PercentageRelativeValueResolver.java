/*
 * Resolves a property whose specified value may be a percentage of the parent element's computed
 * value for the same property. resolveValue leaves non-percentage values alone. For a percentage,
 * it asks the view for the parent's computed style, scales that value and writes the result back
 * into this element's style with the original priority and origin. The default value and the
 * inheritance flag are fixed at construction.
 */
package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSOMReadOnlyStyleDeclaration;
import org.apache.batik.css.CSSOMReadOnlyValue;
import org.apache.batik.css.HiddenChildElementSupport;
import org.apache.batik.css.value.ImmutableFloat;
import org.apache.batik.css.value.ImmutableValue;
import org.apache.batik.css.value.RelativeValueResolver;
import org.w3c.dom.Element;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.ViewCSS;

/**
 * This class represents a property that resolves value by itself
 * relative to style properties not on <code>CSSOMStyleDeclaration</code>.
 *
 */
public class PercentageRelativeValueResolver implements RelativeValueResolver
{
   /**
    * Indicates if the property is inherited.
    */
   private boolean inherited;

   /**
    * The property name.
    */
   private String property;

    /**
     * Value reported as the property's default; it is supplied at construction and never changed
     * here.
     */
    private ImmutableValue defaultValue;

   public PercentageRelativeValueResolver(String propertyName,
                                          ImmutableValue immutableValue,
                                          boolean inherited)
   {
      this.inherited = inherited;
      this.property = propertyName;
      this.defaultValue = immutableValue;
   }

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
      // A new wrapper is made on each call, so callers do not share one CSSOMReadOnlyValue.
      return new CSSOMReadOnlyValue(this.defaultValue);
   }

   public void resolveValue(Element elt,
                            String pseudo,
                            ViewCSS vcss,
                            CSSOMReadOnlyStyleDeclaration style,
                            CSSOMReadOnlyValue value,
                            String priority,
                            int origin)
   {
       ImmutableValue immutableValue = value.getImmutableValue();
       if (immutableValue.getPrimitiveType() == CSSPrimitiveValue.CSS_PERCENTAGE)
       {
           // Resolve against parent value. However, if element has no parent
           // (ex: top element in the document), do nothing.
           Element parentElt = HiddenChildElementSupport.getParentElement(elt);
       
           if (parentElt != null)
           {
               CSSOMReadOnlyStyleDeclaration decl =
                   (CSSOMReadOnlyStyleDeclaration)vcss.getComputedStyle(parentElt, null);

               // Reads the parent's computed value of this same property; its unit becomes the
               // unit of the result.
               CSSOMReadOnlyValue val = (CSSOMReadOnlyValue)decl.getPropertyCSSValue(getPropertyName());

               short pType = val.getPrimitiveType();

               float newValue = immutableValue.getFloatValue(CSSPrimitiveValue.CSS_PERCENTAGE);
               // Scales by the parent value in its own unit: a child of 50% under a parent of
               // 200ms gives 50 * 200 / 100 = 100, stored as 100ms.
               newValue = newValue * val.getFloatValue(pType) / 100f;
       
               val = new CSSOMReadOnlyValue(new ImmutableFloat(pType, newValue));

               // Replaces the percentage in this element's computed style, keeping the priority
               // and origin passed in; at the top element the percentage is left as it is.
               style.setPropertyCSSValue(getPropertyName(), val, priority, origin);
           }
       }
   }
}
