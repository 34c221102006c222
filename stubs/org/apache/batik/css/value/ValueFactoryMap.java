/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.value.ValueFactoryMap): the
 * value factory of each CSS property name.
 */
package org.apache.batik.css.value;

public interface ValueFactoryMap {

    ValueFactory get(String property);
}
