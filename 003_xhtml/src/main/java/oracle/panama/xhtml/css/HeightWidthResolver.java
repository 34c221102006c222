package oracle.panama.xhtml.css;

import oracle.panama.xhtml.XDevice;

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
 * Class to resolve height and width values.
 *
 */

public class HeightWidthResolver implements RelativeValueResolver {

    /**
     * to store whether the requested property is for height or width.
     */
    private String propertyName;

    /**
     * to store the device and retrieve device specific features.
     */
    private XDevice xDevice;

    /**
     * Used at the root for identifier values and as the default value.
     */
    private ImmutableValue initialValue;

    public HeightWidthResolver(String pName, XDevice dev, ImmutableValue init) {
         this.propertyName = pName;
         this.xDevice= dev;
         this.initialValue = init;
    }

    /**
     * Returns whether the specified property if the height/width value is of absolute or relative units is inherted.
     *
     * @return true it's inherited otherwise false.
     */
    public boolean isInheritedProperty() {
        return true;
    }

    /**
     * Returns the shorthand property for of height/width.
     *
     * @return the shorthand name.
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * Returns the defaultValue value of the property.
     *
     * @return the default value.
     */
    public CSSOMReadOnlyValue getDefaultValue() {
        return new CSSOMReadOnlyValue(initialValue);
    }

    /**
     * Resolves the relative values to absolute values for the specified properties of height/width if the property is other than auto, inherit or initial.
     *
     * @parm elt The element for which the height or width us to be resolved.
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

        // Identifiers are resolved first, by taking the parent's value. Only non-identifier values
        // reach the device-specific conversion below.
        ImmutableValue immutableValue = v.getImmutableValue();
        ImmutableValue resolvedValue = resolveAutoValue(elt, immutableValue, view);

        if(resolvedValue == null) {
            // Grid devices keep ems, percentages and pixels as given and turn absolute lengths
            // into whole ems.
            if(CSSUtil.isGridDevice(xDevice)) {
                if(immutableValue.getPrimitiveType() == CSSPrimitiveValue.CSS_EMS) {
                    resolvedValue = immutableValue;

                } else if (immutableValue.getPrimitiveType() ==CSSPrimitiveValue.CSS_PERCENTAGE) {
                    resolvedValue = immutableValue;

                } else if(immutableValue.getPrimitiveType() == CSSPrimitiveValue.CSS_PX) {
                    resolvedValue = immutableValue;

                } else if(CSSUtil.isAbsoluteValue(immutableValue)) {
                    resolvedValue = getEMValueFromAbsValue(immutableValue);
                }

            } else if(CSSUtil.isBitMapDevice(xDevice)) {
                // Bitmap devices keep pixels and percentages as given and turn ems and absolute
                // lengths into whole pixels.
                if(immutableValue.getPrimitiveType() == CSSPrimitiveValue.CSS_PX) {
                    resolvedValue = immutableValue;

                } else if(immutableValue.getPrimitiveType() == CSSPrimitiveValue.CSS_PERCENTAGE) {
                    resolvedValue = immutableValue;
                }

                if(immutableValue.getPrimitiveType() == CSSPrimitiveValue.CSS_EMS) {
                    resolvedValue = getPixelValueFromEM(immutableValue);

                } else if(CSSUtil.isAbsoluteValue(immutableValue)) {
                    resolvedValue = getPixelValueFromAbsValue(immutableValue);
                }

            } else {
            System.out.println("device type (grid/ bitmap) is not set");
            }
        }

        // When no branch produced a value, for example for an unhandled unit, the style is left
        // unchanged.
        if(resolvedValue != null) {
            CSSOMReadOnlyValue val = new CSSOMReadOnlyValue(resolvedValue);
            style.setPropertyCSSValue(getPropertyName(), val, prio, org);

        } else {
            System.out.println("resolved value is null");
        }
    }

    /** resolve auto values. */
    private ImmutableValue resolveAutoValue(Element elt, ImmutableValue value, ViewCSS view) {
        ImmutableValue retValue = null;

        // Any identifier, auto included, takes the parent's computed value, or the initial value
        // at the root. Other types return null so the caller converts them.
        if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_IDENT) {
            if (value == ValueConstants.AUTO_VALUE) {

            }
            Element parent = HiddenChildElementSupport.getParentElement(elt);
            if (parent == null) {
                retValue = initialValue;
            } else {
                CSSOMReadOnlyStyleDeclaration sd =(CSSOMReadOnlyStyleDeclaration)view.getComputedStyle(parent, null);
                CSSOMReadOnlyValue parentValue = (CSSOMReadOnlyValue)sd.getPropertyCSSValue(getPropertyName());
                retValue = parentValue.getImmutableValue();
            }
        }
        return retValue;
    }

    /** resolve percentage values. */
    private ImmutableValue resolvePercentageValue(Element elt, ImmutableValue value, ViewCSS view) {

        // Scales the parent's computed value by the percentage, keeping the parent's unit: 50% of
        // 200px gives 100px. An identifier on the parent gives auto, and the root gives null.
        ImmutableValue retValue = null;
        Element parent = HiddenChildElementSupport.getParentElement(elt);
        if (parent == null) {
            return null;

        } else {
            CSSOMReadOnlyStyleDeclaration sd =(CSSOMReadOnlyStyleDeclaration)view.getComputedStyle(parent, null);
            CSSOMReadOnlyValue parentValue = (CSSOMReadOnlyValue)sd.getPropertyCSSValue(getPropertyName());
            if(parentValue.getPrimitiveType() == CSSPrimitiveValue.CSS_IDENT) {
                retValue = ValueConstants.AUTO_VALUE;

            } else {
                short t = parentValue.getPrimitiveType();
                float percent = value.getFloatValue(CSSPrimitiveValue.CSS_PERCENTAGE);
                float f = (parentValue.getFloatValue(t)) * percent / 100;
                retValue = new ImmutableFloat(t, f);
            }
        }
        return retValue;
    }

    /** This method calculates the number of pixels from the absolute value in cm, mm etc. */
    private ImmutableValue getPixelValueFromAbsValue(ImmutableValue value) {
        ImmutableValue retValue = value;
        float pixelRatio = CSSUtil.getPixelRatio(xDevice);

        // A zero ratio would divide by zero, so the value is then returned unconverted.
        if(pixelRatio != 0) {
            // The length in millimetres is divided by the ratio and rounded: 10mm at ratio 0.25
            // gives 40px.
            float absValue = value.getFloatValue(CSSPrimitiveValue.CSS_MM);
            int pixels = Math.round(absValue / pixelRatio);
            retValue = new ImmutableFloat(CSSPrimitiveValue.CSS_PX, (float)pixels);
        }

        return retValue;
    }

    /** This method calculates the number of pixels from the font/ EM values. */
    private ImmutableValue getPixelValueFromEM(ImmutableValue value) {
        ImmutableValue retValue = value;
        float fontSize =  CSSUtil.getFontSize(xDevice);
        float pixelRatio = CSSUtil.getPixelRatio(xDevice);

        if(fontSize != 0 && pixelRatio != 0) {
            float noOfEms = value.getFloatValue(CSSPrimitiveValue.CSS_EMS);
            // Font size times ems, divided by the ratio and rounded: font size 4 and ratio 0.5
            // turn 1.5em into 12px.
            float absLength = fontSize * noOfEms;
            int noOfPixels = Math.round(absLength / pixelRatio);
            retValue = new ImmutableFloat(CSSPrimitiveValue.CSS_PX, (float)noOfPixels);
        }

        return retValue;
    }

    /** This method calculates the number of emn values from absoute values. */
    private ImmutableValue getEMValueFromAbsValue(ImmutableValue value) {
        ImmutableValue retValue = value;
        float fontSize =  CSSUtil.getFontSize(xDevice);

        if(fontSize != 0) {
            float absValue = value.getFloatValue(CSSPrimitiveValue.CSS_MM);
            // The result is rounded to whole ems: 10mm with font size 4 gives 3em (2.5 rounded
            // up), and anything under half the font size becomes 0em.
            int noOfEms = Math.round(absValue / fontSize);
            retValue = new ImmutableFloat(CSSPrimitiveValue.CSS_EMS, (float)noOfEms);
        }

        return retValue;
    }
}
