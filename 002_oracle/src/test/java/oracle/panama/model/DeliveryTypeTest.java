/*
 * Tests DeliveryType lookups: a known number or an exact-case name gives the shared constant, and
 * an unknown number or a differently cased name gives null. It also checks that elements lists 14
 * types numbered 1 to 14 in order.
 */
package oracle.panama.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Enumeration;
import org.junit.jupiter.api.Test;

class DeliveryTypeTest {

    @Test
    void lookupsByNumberAndName() {
        assertSame(DeliveryType.SMS, DeliveryType.getDeliveryType(2));
        assertSame(DeliveryType.USSD, DeliveryType.getDeliveryType("USSD"));
        assertNull(DeliveryType.getDeliveryType(15));
        assertNull(DeliveryType.getDeliveryType("Sms"));
    }

    @Test
    void elementsRunInDeclarationOrder() {
        Enumeration e = DeliveryType.elements();
        int count = 0;
        while (e.hasMoreElements()) {
            // The pre-increment makes the first element expected to carry 1, and each following
            // element one more.
            assertEquals(++count, ((DeliveryType) e.nextElement()).getIntValue());
        }
        assertEquals(14, count);
    }
}
