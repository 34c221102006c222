/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.value.ImmutableValueList): a
 * space-separated list of CSS values.
 */
package org.apache.batik.css.value;

import java.util.ArrayList;
import java.util.List;

import org.apache.batik.css.CSSOMValue;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSValue;

public class ImmutableValueList implements ImmutableValue {

    private final List<CSSValue> items = new ArrayList<CSSValue>();

    public ImmutableValueList() {
    }

    public void append(CSSValue v) {
        items.add(v);
    }

    public short getCssValueType() {
        return CSSValue.CSS_VALUE_LIST;
    }

    public short getPrimitiveType() {
        return CSSPrimitiveValue.CSS_UNKNOWN;
    }

    public int getLength() {
        return items.size();
    }

    public CSSValue item(int index) {
        return (index >= 0 && index < items.size()) ? items.get(index) : null;
    }

    public String getCssText() {
        StringBuilder sb = new StringBuilder();
        for (CSSValue v : items) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(v.getCssText());
        }
        return sb.toString();
    }

    public ImmutableValue createReadOnlyCopy() {
        ImmutableValueList copy = new ImmutableValueList();
        for (CSSValue v : items) {
            copy.append((v instanceof CSSOMValue) ? ((CSSOMValue)v).createReadOnlyCopy() : v);
        }
        return copy;
    }

    public String toString() {
        return getCssText();
    }
}
