package oracle.panama.util;

import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Caches localized resource bundles by base name, with the "Locale"
 * resolution left to the internal "Java" code.
 *
 */
public class ResourceLoader {


    /**
     * Created once by getInstance and never replaced.
     */
    private static volatile ResourceLoader instance;

    private Hashtable resources = new Hashtable();


    /**
     * Prevents direct object instantiation.
     */
    private ResourceLoader() {
    }


    /**
     * Returns the current instance of the <code>ResourceLoader</code> class.
     */
    public static ResourceLoader getInstance() {

        // The unlocked check avoids taking the lock once the instance exists. The second check
        // under the lock stops two threads from each creating one.
        if (instance == null) {
            // The lock is this class's Class object, loaded by name on first use and then cached
            // in resourceLoaderClass.
            synchronized (resourceLoaderClass == null ?
                        resourceLoaderClass =
                                loadClass("oracle.panama.util.ResourceLoader") :
                        resourceLoaderClass) {

                if (instance == null) {
                    instance = new ResourceLoader();
                }
            }
        }

        return instance;
    }


    /**
     * Returns an instance of the requested LocalResources class based
     * on the specified resource bundle name.
     */
    public LocalResources getLocalResources(String baseName) {

        // Hashtable.get is itself synchronized, so this first read needs no extra lock. The read
        // is repeated under the lock so that only one thread creates the entry for a name.
        LocalResources lr = (LocalResources) resources.get(baseName);

        if (lr == null) {
            synchronized (resources) {

                lr = (LocalResources) resources.get(baseName);
                if (lr == null) {
                    lr = new LocalResourcesImpl(baseName);
                    resources.put(baseName, lr);
                }
            }
        }

        return lr;
    }


    /**
     * Loads the specified class, turning a missing class into
     * a NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        
        Class requestedClass = null;
        
        try {
            requestedClass = Class.forName(className);
        } catch (ClassNotFoundException cnf) {
            // Turns the checked exception into an error, so this method can be called inside the
            // synchronized expression above.
            throw new NoClassDefFoundError(cnf.getMessage());
        }

        return requestedClass;
    }
    
    
    static Class resourceLoaderClass;


    /**
     * The locale is fixed to the JVM default when the object is created. Entries are cached per
     * base name, so later changes to the default do not affect them.
     */
    static class LocalResourcesImpl implements LocalResources {


        private ResourceBundle delegate;

        private Locale currentLocale;


        public LocalResourcesImpl(String baseName) {
            this(baseName, Locale.getDefault());
        }


        private LocalResourcesImpl(String baseName, Locale locale) {
            this.currentLocale = locale;

            try {
                this.delegate = ResourceBundle.getBundle(baseName, locale);
            } catch (MissingResourceException mre) {
                // A missing bundle leaves delegate null, so every lookup returns null instead of
                // throwing.
                this.delegate = null;
            }
        }


        /**
         * Returns the String corresponding to the given key.
         */
        public String getString(String resourceKey) {

            String val = null;

            if (delegate != null) {
                try {
                    val = delegate.getString(resourceKey);
                } catch (MissingResourceException ex) {
                    // do nothing
                }
            }

            return val == null ? null : val.trim();
        }

        /**
         * Returns the String corresponding to the given key.
         * Returns the specified defaultValue if the resource bundle
         * contains no entry for the given key.
         */
        public String getString(String resourceKey, String defaultValue) {

            String val = getString(resourceKey);

            // A defaultValue that is used is returned untrimmed, as given.
            return (val == null) ? defaultValue : val.trim();
        }


        /**
         * Returns the given resourceKey, enclosed within text, if
         * no entry is found for the key and isMissing=true.
         */
        public String getString(String resourceKey, boolean isMissing) {

            if (isMissing) {
                // For a missing key this returns the key wrapped in text, for example Missing
                // Resource: "title".
                return getString(resourceKey,
                                 new StringBuffer().append("Missing Resource: \"")
                                 .append(resourceKey)
                                 .append("\"")
                                 .toString());
            } else {
                return getString(resourceKey);
            }
        }


        /**
         * Returns a String array corresponding to the given key.
         */
        public String[] getStringArray(String resourceKey) {

            String[] val = null;

            if (delegate != null) {
                try {
                    // Strings are not split here, so the bundle entry must itself hold a String[].
                    // Otherwise ResourceBundle throws ClassCastException, and that exception is
                    // not caught.
                    val = delegate.getStringArray(resourceKey);
                } catch (MissingResourceException ex) {
                    // do nothing
                }
            }

            return val;
        }


        /**
         * Returns the Object corresponding to the given key.
         */
        public Object getObject(String resourceKey) {

            Object val = null;

            if (delegate != null) {
                try {
                    val = delegate.getObject(resourceKey);
                } catch (MissingResourceException ex) {
                    // do nothing
                }
            }

            return val;
        }


        /**
         * Returns the currently selected Locale.
         */
        public Locale getCurrentLocale() {
            return currentLocale;
        }

    }
}
