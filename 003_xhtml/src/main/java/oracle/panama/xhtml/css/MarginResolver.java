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
 * Class to resolve margins.
 *
 */

public class MarginResolver implements RelativeValueResolver {

    /**
     * The margin property handled by this resolver.
     */
    private String propertyName;

    public MarginResolver(String pName) {
        this.propertyName = pName;
    }

    /**
     * Returns whether the specified property if the margin value is of absolute or relative units is inherted.
     *
     * @return true it's inherited otherwise false.
     */
    public boolean isInheritedProperty() {
        // Margins are not inherited, so each element resolves its own value.
        return false;
    }

    /**
     * Returns the shorthand property for of margin.
     *
     * @return the shorthand name.
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * Returns the defaultValue value of the property for margins.
     *
     * @return the default value.
     */
    public CSSOMReadOnlyValue getDefaultValue() {
        return new CSSOMReadOnlyValue(ValueConstants.NUMBER_0);
    }

    /**
     * Resolves the relative values to absolute values for the specified margin properties.
     *
     * @parm elt The element for which the margin us to be resolved.
     * @parem pseudo The pseudo element.
     * @parem view The view ref to get the computed values of the parent element.
     * @param value the value that needs to be set after resolving the relative values.
     * @param prio The priority of the property.
     * @param org The actual origin of the property.
     */
    public void resolveValue(Element         elt,
                             String          pseudo,
                             ViewCSS         view,
                             CSSOMReadOnlyStyleDeclaration style,
                             CSSOMReadOnlyValue v,
                             String prio, int org) {

        ImmutableValue immutableValue = v.getImmutableValue();

        // Only percentages are rewritten; every other value stays as declared.
        if(immutableValue.getPrimitiveType() != CSSPrimitiveValue.CSS_PERCENTAGE) {
            return;
        }
        Element parent = HiddenChildElementSupport.getParentElement(elt);
        if (parent == null) {

        } else {
            // The percentage applies to the parent's computed value of the same margin and keeps
            // its unit: 50% of a 20px parent margin gives 10px.
            CSSOMReadOnlyStyleDeclaration sd =(CSSOMReadOnlyStyleDeclaration)view.getComputedStyle(parent, null);
            CSSOMReadOnlyValue parentValue = (CSSOMReadOnlyValue)sd.getPropertyCSSValue(getPropertyName());
            // An identifier on the parent has no length to scale, so the result becomes auto.
            if(parentValue.getPrimitiveType() == CSSPrimitiveValue.CSS_IDENT) {
                CSSOMReadOnlyValue val =
                    new CSSOMReadOnlyValue(ValueConstants.AUTO_VALUE);
                style.setPropertyCSSValue(getPropertyName(), val, prio, org);

            } else {
                short t = parentValue.getPrimitiveType();
                float percent = immutableValue.getFloatValue(CSSPrimitiveValue.CSS_PERCENTAGE);
                float f = (parentValue.getFloatValue(t)) * percent / 100;
                CSSOMReadOnlyValue val =
                    new CSSOMReadOnlyValue(new ImmutableFloat(t, f));

                style.setPropertyCSSValue(getPropertyName(), val, prio, org);
            }
        }
    }
}
