package oracle.panama.util;

import java.util.Locale;

/**
 * Defines the base functionality for resource reading.
 *
 */
public interface LocalResources {
    /**
     * Returns a String representation of the named resource value.
     */
    public String getString(String resourceKey);


    /**
     * Returns a String representation of the named resource value.
     */
    public String getString(String resourceKey, String defaultValue);


    /**
     * Returns a String representation of the named resource value.
     * Returns the resource key, enclosed in text, if isMissing=true.
     */
    public String getString(String resourceKey, boolean isMissing);


    /**
     * Returns a String array representation of the named resource value.
     */
    public String[] getStringArray(String resourceKey);


    /**
     * Returns an object representation of the named resource value.
     */
    public Object getObject(String resourceKey);


    /**
     * Returns the currently selected Locale.
     */
    public Locale getCurrentLocale();
}
