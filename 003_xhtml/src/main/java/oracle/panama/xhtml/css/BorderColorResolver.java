/*
 * Resolves a non-inherited border color property for an element. The default value is a sentinel
 * identifier. When resolution finds that sentinel still in place, it replaces the border color
 * with the value of the element's "color" property in the same declaration. Any other value is
 * left as it is.
 */
package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSOMReadOnlyStyleDeclaration;
import org.apache.batik.css.CSSOMReadOnlyValue;
import org.apache.batik.css.value.ImmutableString;
import org.apache.batik.css.value.ImmutableValue;
import org.apache.batik.css.value.RelativeValueResolver;
import org.w3c.dom.Element;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.ViewCSS;

/**
 * Class that impelements the <code>RelativeValueResolver</code> interface for
 * Mosaic <i>border-color</i> properties.
 */
public class BorderColorResolver implements RelativeValueResolver {
    /**
     * A single shared sentinel. resolveValue finds it by reference identity, so only this exact
     * instance triggers the fallback. A parsed identifier with the same text would be a different
     * object.
     */
    private static ImmutableString defaultBorderColorPropertyValue = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "default_border_color_value");
    private String propertyName;

    /**
     * Creates a resolver for the given border color property.
     */
    public BorderColorResolver(String propertyName) {
        this.propertyName = propertyName;
    }

    /**
     * <b>DOM</b>: Implements {@link
     * org.apache.batik.css.RelativeValueResolver#isInheritedProperty()}.
     */
    public boolean isInheritedProperty() {
        // Returning false means an element does not take this property from its parent.
        return false;
    }

    /**
     * <b>DOM</b>: Implements {@link
     * org.apache.batik.css.RelativeValueResolver#getPropertyName()}.
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * <b>DOM</b>: Implements {@link
     * org.apache.batik.css.RelativeValueResolver#getDefaultValue()}.
     */
    public CSSOMReadOnlyValue getDefaultValue() {
        // Each call returns a new wrapper, but every wrapper holds the same sentinel instance,
        // which the identity check in resolveValue relies on.
        return new CSSOMReadOnlyValue(defaultBorderColorPropertyValue);
    }

    /**
     * <b>DOM</b>: Implements
     * org.apache.batik.css.RelativeValueResolver#resolveValue.
     */
    public void resolveValue(Element element,
                             String pseudoElement,
                             ViewCSS view,
                             CSSOMReadOnlyStyleDeclaration styleDeclaration,
                             CSSOMReadOnlyValue value,
                             String priority,
                             int origin) {
        ImmutableValue immutableValue;
        immutableValue = value.getImmutableValue();
        // This compares references (==), not string contents.
        if (immutableValue == defaultBorderColorPropertyValue) {
            // Set the value of the property to be the value of the element's color
            // property.

            CSSOMReadOnlyValue val;
            // The resolved "color" value is stored under this resolver's property name, keeping
            // the caller's priority and origin.
            val = (CSSOMReadOnlyValue)styleDeclaration.getPropertyCSSValue("color");
            styleDeclaration.setPropertyCSSValue(getPropertyName(),
                                                 val,
                                                 priority,
                                                 origin);
        }
    }
}
