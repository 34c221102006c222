package oracle.panama.xhtml.css;

import org.apache.batik.css.value.ImmutableString;
import org.w3c.dom.css.CSSPrimitiveValue;

/**
 * CSS URI value.
 *
 */

public class ImmutableURI extends ImmutableString {

    /**
     * Creates a new ImmutableURI.
     */
    public ImmutableURI(String v) {
        super(CSSPrimitiveValue.CSS_URI, v);
    }

    /**
     * Returns the CSS text value of this value.
     */
    public String getCssText() {
        // The stored string is returned with no url() wrapper added.
        return value;
    }
}
