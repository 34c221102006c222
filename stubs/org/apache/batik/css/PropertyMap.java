/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.PropertyMap): a map from
 * keyword strings to values.
 */
package org.apache.batik.css;

import java.util.HashMap;

public class PropertyMap {

    private final HashMap<String, Object> table = new HashMap<String, Object>();

    public PropertyMap() {
    }

    public Object get(String key) {
        return table.get(key);
    }

    public Object put(String key, Object value) {
        return table.put(key, value);
    }
}
