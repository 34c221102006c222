/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.CSSOMReadOnlyStyleDeclaration):
 * the computed style of an element, as AbstractViewCSS builds it.
 */
package org.apache.batik.css;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSValue;

public class CSSOMReadOnlyStyleDeclaration implements CSSStyleDeclaration {

    /** Name to {value, priority, origin}, in the order the properties were first set. */
    private final Map<String, Object[]> properties = new LinkedHashMap<String, Object[]>();

    private List<String> names;

    public CSSOMReadOnlyStyleDeclaration() {
    }

    public void setPropertyCSSValue(String name, CSSOMReadOnlyValue value, String priority,
                                    int origin) {
        properties.put(name, new Object[] { value, (priority == null) ? "" : priority,
                                            Integer.valueOf(origin) });
        names = null;
    }

    public CSSValue getPropertyCSSValue(String propertyName) {
        Object[] p = properties.get(propertyName);
        return (p == null) ? null : (CSSValue)p[0];
    }

    public String getPropertyValue(String propertyName) {
        CSSValue v = getPropertyCSSValue(propertyName);
        return (v == null) ? "" : v.getCssText();
    }

    public String getPropertyPriority(String propertyName) {
        Object[] p = properties.get(propertyName);
        return (p == null) ? "" : (String)p[1];
    }

    public int getLength() {
        return properties.size();
    }

    public String item(int index) {
        if (names == null) {
            names = new ArrayList<String>(properties.keySet());
        }
        return (index >= 0 && index < names.size()) ? names.get(index) : "";
    }

    public String getCssText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < getLength(); i++) {
            sb.append(item(i)).append(": ").append(getPropertyValue(item(i))).append("; ");
        }
        return sb.toString().trim();
    }

    public CSSRule getParentRule() {
        return null;
    }

    public void setCssText(String cssText) throws DOMException {
        throw readOnly();
    }

    public String removeProperty(String propertyName) throws DOMException {
        throw readOnly();
    }

    public void setProperty(String propertyName, String value, String priority)
        throws DOMException {
        throw readOnly();
    }

    private DOMException readOnly() {
        return CSSDOMExceptionFactory.createDOMException
            (DOMException.NO_MODIFICATION_ALLOWED_ERR, "readonly.declaration", null);
    }

    public String toString() {
        return getCssText();
    }
}
