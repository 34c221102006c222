package oracle.panama.xhtml.css;

import org.apache.batik.css.CSSOMValue;
import org.apache.batik.css.value.ImmutableValue;
import org.w3c.dom.css.CSSPrimitiveValue;

/**
 * CSS RGBColor value.
 *
 */

public class ImmutableRGBColor extends org.apache.batik.css.value.ImmutableRGBColor {

    /**
     * Creates a new ImmutableRGBColor.
     * @param r The red component.
     * @param g The green component.
     * @param b The blue component.
     */
    public ImmutableRGBColor(CSSPrimitiveValue r,
                             CSSPrimitiveValue g,
                             CSSPrimitiveValue b) {
        super(r, g, b);
    }

    /**
     * Creates a new ImmutableRGBColor.
     */
    public ImmutableRGBColor(org.apache.batik.css.value.ImmutableRGBColor c) {
        super(c.getRed(), c.getGreen(), c.getBlue());
    }

    /**
     * Returns the CSS text value of this value.
     */
    public String getCssText() {
        // Components are truncated to int and written as two hex digits each, so 255 gives ff and
        // 10 gives 0a. Values outside 0..255 do not give exactly two digits.
        int r = (int)getRed().getFloatValue(CSSPrimitiveValue.CSS_NUMBER);
        int g = (int)getGreen().getFloatValue(CSSPrimitiveValue.CSS_NUMBER);
        int b = (int)getBlue().getFloatValue(CSSPrimitiveValue.CSS_NUMBER);
        StringBuffer buf = new StringBuffer();
        buf.append
            ("#").append(Integer.toHexString(r/16)).append(Integer.toHexString(r%16))
            .append(Integer.toHexString(g/16)).append(Integer.toHexString(g%16))
            .append(Integer.toHexString(b/16)).append(Integer.toHexString(b%16));

        return buf.toString();
    }

    /**
     * Creates a read only copy of this value.
     */
    public ImmutableValue createReadOnlyCopy() {
        // Each component must be a CSSOMValue, or the cast fails. The copy is built from read-only
        // copies of the components.
        return new ImmutableRGBColor(((CSSOMValue)red).createReadOnlyCopy(),
                                   ((CSSOMValue)green).createReadOnlyCopy(),
                                   ((CSSOMValue)blue).createReadOnlyCopy());
    }
}
