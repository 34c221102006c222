/*
 * Turns font-weight keywords into numeric weights in a computed style declaration. resolveValue
 * checks the declared value. "bolder" and "lighter" are worked out from the parent element's
 * computed font-weight, or from 400 when there is no parent. "bold" and "normal" become 700 and
 * 400, and any other value is left as it is. The two private helpers move one step up or down the
 * nine-step 100–900 scale, and createFontWeight maps the resulting number back to the matching
 * shared constant.
 */
package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSOMReadOnlyStyleDeclaration;
import org.apache.batik.css.CSSOMReadOnlyValue;
import org.apache.batik.css.HiddenChildElementSupport;
import org.apache.batik.css.value.ImmutableValue;
import org.apache.batik.css.value.RelativeValueResolver;
import org.apache.batik.css.value.ValueConstants;
import org.w3c.dom.Element;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.ViewCSS;

/**
 * Class to resolve bolder, lighter, normal and bold values.
 *
 */

public class FontWeightResolver implements RelativeValueResolver {

    /**
     * Inherited, so an element with no font-weight declaration takes its parent's computed weight.
     */
    public boolean isInheritedProperty() {
        return true;
    }

    public String getPropertyName() {
        return "font-weight";
    }

    public CSSOMReadOnlyValue getDefaultValue() {
        return new CSSOMReadOnlyValue(ValueConstants.NUMBER_400);
    }

    public void resolveValue(Element elt,
                             String pseudo,
                             ViewCSS view,
                             CSSOMReadOnlyStyleDeclaration style,
                             CSSOMReadOnlyValue v,
                             String prio, int org) {
        ImmutableValue im = v.getImmutableValue();
        // Values are compared by identity, because keyword values are shared constants.
        boolean bolder = (im == ValueConstants.BOLDER_VALUE);
        if (bolder || im == ValueConstants.LIGHTER_VALUE) {
            Element pe = HiddenChildElementSupport.getParentElement(elt);
            CSSOMReadOnlyValue val;
            // With no parent element, the keyword is resolved against 400, so "bolder" gives 500
            // and "lighter" gives 300.
            if (pe == null) {
                val = new CSSOMReadOnlyValue
                    ((bolder
                      ? createFontWeight(getBolderFontWeight
                                         (400f))
                      : createFontWeight(getLighterFontWeight
                                         (400f))));
            } else {
                // The parent's computed font-weight is read back. If it is still an identifier,
                // "normal" counts as 400 and any other identifier counts as 700; for example, a
                // parent of "bold" makes "bolder" give 800.
                CSSOMReadOnlyStyleDeclaration sd =
                    (CSSOMReadOnlyStyleDeclaration)view.
                    getComputedStyle(pe, null);
                CSSOMReadOnlyValue prop = (CSSOMReadOnlyValue)sd.
                    getPropertyCSSValue(getPropertyName());
                im = prop.getImmutableValue();
                if (im.getPrimitiveType() == CSSPrimitiveValue.CSS_IDENT) {
                    if (im == ValueConstants.NORMAL_VALUE) {
                        val = new CSSOMReadOnlyValue
                            ((bolder
                              ? createFontWeight(getBolderFontWeight
                                ( 400f))
                              : createFontWeight(getLighterFontWeight
                                ( 400f))));
                    } else {
                        val = new CSSOMReadOnlyValue
                            ((bolder
                              ? createFontWeight(getBolderFontWeight
                                ( 700f))
                              : createFontWeight(getLighterFontWeight
                                ( 700f))));
                    }
                } else {
                    // A numeric parent weight is stepped directly, so 600 with "lighter" gives
                    // 500. A weight that is not one of the nine steps makes the helper throw
                    // IllegalArgumentException.
                    float f = im.getFloatValue(CSSPrimitiveValue.CSS_NUMBER);
                    val = new CSSOMReadOnlyValue
                        ((bolder
                          ? createFontWeight(getBolderFontWeight(f))
                          : createFontWeight(getLighterFontWeight(f))));
                }
            }
            // The relative keyword is replaced by the resolved number, keeping the original
            // priority and origin.
            style.setPropertyCSSValue(getPropertyName(), val, prio, org);
        } else if (im == ValueConstants.BOLD_VALUE ||
                   im == ValueConstants.NORMAL_VALUE) {
            CSSOMReadOnlyValue val;
            if (im == ValueConstants.BOLD_VALUE) {
                val = new CSSOMReadOnlyValue(ValueConstants.NUMBER_700);
            } else {
                val = new CSSOMReadOnlyValue(ValueConstants.NUMBER_400);
            }
            style.setPropertyCSSValue(getPropertyName(), val, prio, org);
        }
    }

    /**
     * The float is cast to int, so 400.9 is treated as 400. Anything outside the nine steps ends
     * in InternalError.
     */
    protected ImmutableValue createFontWeight(float f) {
        switch ((int)f) {
        case 100: return ValueConstants.NUMBER_100;
        case 200: return ValueConstants.NUMBER_200;
        case 300: return ValueConstants.NUMBER_300;
        case 400: return ValueConstants.NUMBER_400;
        case 500: return ValueConstants.NUMBER_500;
        case 600: return ValueConstants.NUMBER_600;
        case 700: return ValueConstants.NUMBER_700;
        case 800: return ValueConstants.NUMBER_800;
        case 900: return ValueConstants.NUMBER_900;
        }
        throw new InternalError();
    }

    private float getBolderFontWeight(float f) {
        switch ((int)f) {
        case 100: return 200;
        case 200: return 300;
        case 300: return 400;
        case 400: return 500;
        case 500: return 600;
        case 600: return 700;
        case 700: return 800;
        case 800: return 900;
        // The top step is clamped, so "bolder" on 900 stays at 900.
        case 900: return 900;
        default: throw new IllegalArgumentException(""+f);
        }
    }

    private float getLighterFontWeight(float f) {
        switch ((int)f) {
        // The bottom step is clamped, so "lighter" on 100 stays at 100.
        case 100: return 100;
        case 200: return 100;
        case 300: return 200;
        case 400: return 300;
        case 500: return 400;
        case 600: return 500;
        case 700: return 600;
        case 800: return 700;
        case 900: return 800;
        default: throw new IllegalArgumentException(""+f);
        }
    }
}
