/*
 * Defines a fixed set of delivery channels, each with an integer code and a display name, created
 * once during static initialization. Each constructor call appends its instance to a linked list
 * held by first and last, so the list follows declaration order. elements() walks that list, and
 * both getDeliveryType lookups scan it in order, returning the first match or null.
 */
package oracle.panama.model;

import java.util.Enumeration;

public class DeliveryType {
    /**
     * These must stay declared before the constants: static initializers run in textual order, so
     * placed after them their null initializers would wipe the list the constants built.
     */
    private static DeliveryType first = null;
    private static DeliveryType last  = null;
    public static DeliveryType WAP_PUSH = new DeliveryType(1, "Wap Push");
    public static DeliveryType SMS = new DeliveryType(2, "SMS");
    public static DeliveryType VOICE = new DeliveryType(3, "Voice");
    public static DeliveryType EMAIL = new DeliveryType(4, "Email");
    public static DeliveryType FAX = new DeliveryType(5, "Fax");
    public static DeliveryType TWO_WAY_PAGER = new DeliveryType(6, "Two Way Pager");
    public static DeliveryType ONE_WAY_PAGER = new DeliveryType(7, "One way Pager");
    public static DeliveryType DEVICE_BROWSER = new DeliveryType(8, "Device Browser");
    public static DeliveryType MMS = new DeliveryType(9, "MMS");
    public static DeliveryType EMS = new DeliveryType(10, "EMS");
    public static DeliveryType IM = new DeliveryType(11, "IM");
    public static DeliveryType HTTP = new DeliveryType(12, "Http");
    public static DeliveryType HTTPS = new DeliveryType(13, "Https");
    public static DeliveryType USSD = new DeliveryType(14, "USSD");

    
    private int deliveryType;
    private String name;
    private DeliveryType next;

    /**
     * The first instance becomes both head and tail; each later one is linked after the current
     * tail.
     */
    private DeliveryType(int deliveryType, String name) {
        this.deliveryType = deliveryType;
        this.name = name;
        if (first == null) {
            first = this;
            last = this;
        } else {
            last.next = this;
            last = this;
        }
    }

    public int getIntValue() {
        return deliveryType;
    }

    public String getName() {
        return name;
    }

    public static Enumeration elements() {
        return (new Enumeration() {
            private DeliveryType current = first;

            public boolean hasMoreElements() {
                return current != null;
            }
            
            // Throws NullPointerException if called after hasMoreElements() returns false, because
            // current is then null.
            public Object nextElement() {
                DeliveryType tmp = current;
                current = current.next;
                return tmp;
            }
        });
    }

    public static DeliveryType getDeliveryType(int deliveryType) {
        Enumeration enumration = elements();
        while (enumration.hasMoreElements()) {
            DeliveryType obj = (DeliveryType)enumration.nextElement();
            if( obj.getIntValue() == deliveryType )
                return obj;
        }
        return null;
    }

    /**
     * Matching is exact and case-sensitive: "Wap Push" finds WAP_PUSH, but "wap push" or a null
     * name returns null.
     */
    public static DeliveryType getDeliveryType(String name) {
        Enumeration enumration = elements();
        while (enumration.hasMoreElements()) {
            DeliveryType obj = (DeliveryType)enumration.nextElement();
            if( obj.getName().equals(name))
                return obj;
        }
        return null;
    }
}
