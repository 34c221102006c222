/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.value.SystemColorResolver):
 * gives the colour of a CSS2 system colour keyword (ButtonFace, WindowText, ...).
 */
package org.apache.batik.css.value;

public interface SystemColorResolver {

    /** The colour for the lower-cased keyword, or null when it names no system colour. */
    ImmutableValue resolve(String name);
}
