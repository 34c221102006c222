/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.value.ImmutableRGBColor): an
 * rgb() colour made of three number components.
 */
package org.apache.batik.css.value;

import org.apache.batik.css.CSSOMValue;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.RGBColor;

public class ImmutableRGBColor implements ImmutableValue, RGBColor {

    protected CSSPrimitiveValue red;

    protected CSSPrimitiveValue green;

    protected CSSPrimitiveValue blue;

    public ImmutableRGBColor(CSSPrimitiveValue r, CSSPrimitiveValue g, CSSPrimitiveValue b) {
        red = r;
        green = g;
        blue = b;
    }

    public CSSPrimitiveValue getRed() {
        return red;
    }

    public CSSPrimitiveValue getGreen() {
        return green;
    }

    public CSSPrimitiveValue getBlue() {
        return blue;
    }

    public short getPrimitiveType() {
        return CSSPrimitiveValue.CSS_RGBCOLOR;
    }

    public RGBColor getRGBColorValue() {
        return this;
    }

    public String getCssText() {
        return "rgb(" + red.getCssText() + ", " + green.getCssText() + ", "
            + blue.getCssText() + ")";
    }

    /** The components must be CSSOMValue objects, as the colour factory makes them. */
    public ImmutableValue createReadOnlyCopy() {
        return new ImmutableRGBColor(((CSSOMValue)red).createReadOnlyCopy(),
                                     ((CSSOMValue)green).createReadOnlyCopy(),
                                     ((CSSOMValue)blue).createReadOnlyCopy());
    }

    public String toString() {
        return getCssText();
    }
}
