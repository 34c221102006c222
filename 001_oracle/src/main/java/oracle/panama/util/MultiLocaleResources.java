package oracle.panama.util;

import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Supports multi-locale access to a collection of resource messages. This
 * implementation takes a lazy approach and caches locale-specific resources
 * as they are requested.
 *
 */
public class MultiLocaleResources {


    /**
     * Maps each base name to its instance. Entries are never removed here, so each instance lives
     * as long as the class.
     */
    private static Hashtable instances = new Hashtable();

    /**
     * Maps each Locale to its LocaleResources. The locale must not be null, because Hashtable
     * rejects null keys.
     */
    private Hashtable resources = new Hashtable();


    private String baseName;


    /**
     * Returns an instance of the <code>MultiLocaleResources</code> class.
     * Each instance will have its own underlying resource bundle tied to
     * the "baseName".
     */
    public static MultiLocaleResources getInstance(String baseName) {

        // Locking around both the get and the put means two threads cannot each create an instance
        // for one name.
        synchronized (instances) {

            MultiLocaleResources instance =
                    (MultiLocaleResources) instances.get(baseName);

            if (instance == null) {
                instance = new MultiLocaleResources(baseName);
                instances.put(baseName, instance);
            }

            return instance;
        }
    }


    protected MultiLocaleResources(String baseName) {
        this.baseName = baseName;
    }


    /**
     * Returns a String representation of the named resource value
     * in the default "Locale".
     */
    public String getString(String key) {
        return getString(key, Locale.getDefault());
    }


    /**
     * Returns a string representation of the named resource value
     * in the specified "Locale".
     */
    public String getString(String key, Locale locale) {

        LocaleResources delegate = null;

        // Creating the entry under the lock keeps one bundle lookup per locale.
        synchronized (resources) {

            delegate = (LocaleResources) resources.get(locale);

            if (delegate == null) {
                delegate = new LocaleResources(baseName, locale);
                resources.put(locale, delegate);
            }
        }

        return delegate.getString(key);
    }


    /**
     * Returns an object representation of the named comma-delimited resource value
     * in the default "Locale".
     */
    public String[] getStringArray(String key) {
        return getStringArray(key, Locale.getDefault());
    }


    /**
     * Returns an object representation of the named comma-delimited resource value
     * in the specified "Locale".
     */
    public String[] getStringArray(String key, Locale locale) {

        LocaleResources delegate = null;

        synchronized (resources) {

            delegate = (LocaleResources) resources.get(locale);

            if (delegate == null) {
                delegate = new LocaleResources(baseName, locale);
                resources.put(locale, delegate);
            }
        }

        return delegate.getStringArray(key);
    }


    /**
     * Returns a boolean representation of the named resource value
     * in the default "Locale".
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, Locale.getDefault());
    }


    /**
     * Returns a boolean representation of the named resource value
     * in the specified "Locale".
     */
    public boolean getBoolean(String key, Locale locale) {
        String value = getString(key, locale);
        // Gives true only for "true" in any case. A missing key or any other text gives false.
        return Boolean.valueOf(value).booleanValue();
    }


    /**
     * Holds one bundle for one locale. A missing key, or a missing bundle, gives null rather than
     * an exception.
     */
    static class LocaleResources {


        private String baseName;

        private ResourceBundle bundle;

        private Locale locale;


        private LocaleResources(String baseName, Locale locale) {

            this.baseName = baseName;
            this.locale = locale;

            try {
                // If no bundle exists, bundle is left null, and every lookup on this locale then
                // returns null.
                this.bundle = ResourceBundle.getBundle(baseName, locale);
            } catch (MissingResourceException mre) {
                this.bundle = null;
            }
        }


        public String getString(String key) {
            String val = null;

            if (bundle != null) {
                try {
                    val = bundle.getString(key);
                } catch (MissingResourceException mre) {
                    // do nothing
                }
            }

            // Values are trimmed, so trailing spaces in the properties file are dropped.
            return val == null ? null : val.trim();
        }


        public String[] getStringArray(String key) {

            String[] arr = null;

            String list = getString(key);
            if (list != null) {
                // Empty entries are skipped, so "a, b,,c" gives {"a","b","c"}. A missing key gives
                // null, not an empty array.
                StringTokenizer st = new StringTokenizer(list, ",", false);
                Vector v = new Vector();
                while (st.hasMoreTokens()) {
                    v.addElement(st.nextToken().trim());
                }
                arr = new String[v.size()];
                v.copyInto(arr);
                v = null;
            }

            return arr;
        }
    }
}
