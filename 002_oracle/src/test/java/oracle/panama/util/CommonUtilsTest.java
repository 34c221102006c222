/*
 * Tests getClassInstance: a class name yields the object that class's getInstance returns, a null
 * name yields null, and an unknown class or one without such a method raises
 * ClassNotFoundException.
 */
package oracle.panama.util;

import static org.junit.jupiter.api.Assertions.*;

import oracle.panama.http.HttpClientFactory;

import org.junit.jupiter.api.Test;

class CommonUtilsTest {

    @Test
    void classInstanceComesFromItsGetInstance() throws Exception {
        assertSame(HttpClientFactory.getInstance(),
                   CommonUtils.getClassInstance(this, "oracle.panama.http.HttpClientFactory"));
        assertNull(CommonUtils.getClassInstance(this, null));
        assertThrows(ClassNotFoundException.class, () -> CommonUtils.getClassInstance(this, "no.such.Type"));
        assertThrows(ClassNotFoundException.class, () -> CommonUtils.getClassInstance(this, "java.lang.String"));
    }
}
