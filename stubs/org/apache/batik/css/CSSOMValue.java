/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.CSSOMValue): a declared value,
 * with the factory of its property.
 */
package org.apache.batik.css;

import org.apache.batik.css.value.ImmutableValue;
import org.apache.batik.css.value.ValueFactory;

public class CSSOMValue extends CSSOMReadOnlyValue {

    protected ValueFactory factory;

    public CSSOMValue(ValueFactory factory, ImmutableValue value) {
        super(value);
        this.factory = factory;
    }

    public CSSOMReadOnlyValue createReadOnlyCopy() {
        return new CSSOMReadOnlyValue(value.createReadOnlyCopy());
    }
}
