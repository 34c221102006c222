/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.CSSOMStyleDeclaration): the
 * declarations of a style rule or of a style attribute, each value built by the property's factory.
 */
package org.apache.batik.css;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.batik.css.value.ValueFactoryMap;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSValue;

public class CSSOMStyleDeclaration implements CSSStyleDeclaration {

    /** Name to {value, priority}, in declaration order. */
    private final Map<String, Object[]> properties = new LinkedHashMap<String, Object[]>();

    private ValueFactoryMap valueFactoryMap;

    private CSSRule parentRule;

    public CSSOMStyleDeclaration() {
    }

    CSSOMStyleDeclaration(CSSRule parentRule, ValueFactoryMap valueFactoryMap) {
        this.parentRule = parentRule;
        this.valueFactoryMap = valueFactoryMap;
    }

    public void setValueFactoryMap(ValueFactoryMap valueFactoryMap) {
        this.valueFactoryMap = valueFactoryMap;
    }

    public ValueFactoryMap getValueFactoryMap() {
        return valueFactoryMap;
    }

    /** Replaces the declarations by those of the text; invalid declarations are dropped. */
    public void setCssText(String cssText) throws DOMException {
        properties.clear();
        CSSDocumentHandler.parseDeclarations(this, cssText);
    }

    public String getCssText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < getLength(); i++) {
            String name = item(i);
            String prio = getPropertyPriority(name);
            sb.append(name).append(": ").append(getPropertyValue(name))
                .append(prio.length() > 0 ? " !" + prio : "").append("; ");
        }
        return sb.toString().trim();
    }

    public void setPropertyCSSValue(String name, CSSValue value, String priority) {
        properties.put(name, new Object[] { value, (priority == null) ? "" : priority });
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

    public String removeProperty(String propertyName) throws DOMException {
        String old = getPropertyValue(propertyName);
        properties.remove(propertyName);
        return old;
    }

    /** Sets one property from its value text, through its factory. */
    public void setProperty(String propertyName, String value, String priority)
        throws DOMException {
        // A value that the property's factory rejects is dropped here without any exception. The
        // DOM CSSStyleDeclaration contract raises SYNTAX_ERR for a value that cannot be parsed.
        CSSDocumentHandler.parseDeclarations
            (this, propertyName + ":" + value
             + ("important".equalsIgnoreCase(priority) ? " !important" : ""));
    }

    public int getLength() {
        return properties.size();
    }

    public String item(int index) {
        List<String> names = new ArrayList<String>(properties.keySet());
        return (index >= 0 && index < names.size()) ? names.get(index) : "";
    }

    public CSSRule getParentRule() {
        return parentRule;
    }

    public String toString() {
        return getCssText();
    }
}
