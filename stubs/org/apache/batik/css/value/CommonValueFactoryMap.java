/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.value.CommonValueFactoryMap): a
 * table of value factories by lower-cased property name, which subclasses fill.
 */
package org.apache.batik.css.value;

import java.util.HashMap;
import java.util.Map;

import org.w3c.css.sac.Parser;

public class CommonValueFactoryMap implements ValueFactoryMap {

    protected Map<String, ValueFactory> table = new HashMap<String, ValueFactory>();

    public CommonValueFactoryMap(Parser p) {
    }

    public ValueFactory get(String property) {
        return table.get(property.toLowerCase());
    }
}
