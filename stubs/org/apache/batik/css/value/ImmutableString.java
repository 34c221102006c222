/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.value.ImmutableString): an
 * identifier, string, URI or attr() value.
 */
package org.apache.batik.css.value;

import org.w3c.dom.css.CSSPrimitiveValue;

public class ImmutableString implements ImmutableValue {

    protected short type;

    protected String value;

    public ImmutableString(short type, String value) {
        this.type = type;
        this.value = value;
    }

    public short getPrimitiveType() {
        return type;
    }

    public String getStringValue() {
        return value;
    }

    /** Identifiers give the stored string itself; strings are quoted, URIs wrapped in url(). */
    public String getCssText() {
        switch (type) {
        case CSSPrimitiveValue.CSS_STRING:
            return "\"" + value + "\"";
        case CSSPrimitiveValue.CSS_URI:
            return "url(" + value + ")";
        case CSSPrimitiveValue.CSS_ATTR:
            return "attr(" + value + ")";
        default:
            return value;
        }
    }

    public String toString() {
        return getCssText();
    }
}
