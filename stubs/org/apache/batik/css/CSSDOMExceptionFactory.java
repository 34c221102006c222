/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.CSSDOMExceptionFactory): makes
 * the DOMException of a CSS error from its code, message key and arguments.
 */
package org.apache.batik.css;

import java.util.Arrays;

import org.w3c.dom.DOMException;

public class CSSDOMExceptionFactory {

    private CSSDOMExceptionFactory() {
    }

    public static DOMException createDOMException(short type, String key, Object[] args) {
        return new DOMException(type, (args == null) ? key : key + " " + Arrays.toString(args));
    }
}
