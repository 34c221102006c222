package oracle.panama.rt;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A set of all processing context, session, and
 * request parameter names (like the _LOGICAL_DEVICE).
 *
 */
public final class ReservedParameterNames implements RequestParameterNames,
        ProcessingContextParameterNames,
        SessionParameterNames {

    /**
     * Filled by the static block with the values of all public String constants, including those
     * inherited from the three implemented interfaces.
     */
    public static final HashSet SET = new HashSet();

    private ReservedParameterNames() {
        // No instances.
    }

    /**
     * A null name is never reserved.
     */
    public static final boolean isReservedParameterName(String name) {
        boolean rv = name != null && SET.contains(name);
        return rv;
    }

    public static void main(String[] args) {
        Iterator i = SET.iterator();
        while (i.hasNext()) {
            String v = (String) i.next();
            System.out.println(v);
        }
    }

    static Class cachedClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        // Scan this class' fields for parameter names.
        Class clazz = cachedClass == null ?
                (cachedClass = classForName("oracle.panama.rt.ReservedParameterNames")) :
                cachedClass;
        // getFields returns only public fields, so cachedClass is skipped, while interface
        // constants are included.
        Field[] fields = clazz.getFields();
        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();
            try {
                if (!"SET".equals(name)) {
                    // Don't check SET, as it is not a parameter name
                    final String v = (String) fields[i].get(null);
                    SET.add(v);
                }
            } catch (IllegalAccessException ignore) {
            }
        }
    }
}
