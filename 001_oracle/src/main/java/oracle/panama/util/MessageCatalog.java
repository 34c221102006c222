package oracle.panama.util;

import java.text.MessageFormat;
import java.util.Locale;

import oracle.xml.xforms.util.MessageCatalogInt;

/**
 * Simple implementation of a message catalog that defers to a resource bundle.
 *
 */
public class MessageCatalog implements MessageCatalogInt {


    /**
     * Catalog for localized label resources.
     */
    public static MessageCatalog labelCatalog =
        new MessageCatalog("oracle.panama.webtool.common.resources.labels");


    /**
     * Catalog for UI customization resources.
     */
    public static MessageCatalog customizationCatalog =
        new MessageCatalog("oracle.panama.webtool.common.resources.customization");


    /**
     * Catalog for localized timezone resources.
     */
    public static MessageCatalog timezoneCatalog =
        new MessageCatalog("oracle.panama.webtool.common.resources.timezones");


    /**
     * Catalog for general messages.
     */
    public static MessageCatalog messageCatalog =
        new MessageCatalog("messages.messages");


    /**
     * Catalog for error messages.
     */
    public static MessageCatalog errorCatalog =
        new MessageCatalog("messages.MCSErrors");


    /**
     * Catalog for portal messages.
     */
    public static MessageCatalog portalCatalog =
        new MessageCatalog("messages.portal");


    /**
     * Shared with every other catalog built for the same base name, because getInstance hands out
     * one MultiLocaleResources per name.
     */
    private MultiLocaleResources resourceHandler;


    /**
     * Create a new message catalog for a given resource bundle base name.
     */
    public MessageCatalog(String baseName) {
        resourceHandler = MultiLocaleResources.getInstance(baseName);
    }


    /**
     * Look up a message given a key, and without any substitutions.
     */
    public String getMessage(String key) {
        // Uses the JVM default locale as it is at the time of each call.
        return resourceHandler.getString(key);
    }


    /**
     * Look up a message given a key, with substitutions.
     */
    public String getMessage(String key, Object argument) {
        // A null argument still makes a one-element array, so the message is run through
        // MessageFormat.
        return getMessage(key, new Object[]{argument});
    }


    /**
     * Look up a message given a key, with substitutions.
     */
    public String getMessage(String key, Object argument1, Object argument2) {
        return getMessage(key, new Object[]{argument1, argument2});
    }


    /**
     * Look up a message given a key, with substitutions.
     */
    public String getMessage(String key, Object argument1, Object argument2, Object argument3) {
        return getMessage(key, new Object[]{argument1, argument2, argument3});
    }


    /**
     * Look up a message given a key, with substitutions.
     */
    public String getMessage(String key, Object[] arguments) {
        // The default locale is read on each call, so later changes to it take effect.
        return getMessage(key, arguments, Locale.getDefault());
    }


    /**
     * Look up a message given a key, and without any substitutions.
     */
    public String getMessage(String key, Locale locale) {
        return resourceHandler.getString(key, locale);
    }


    /**
     * Look up a message given a key, with substitutions.
     */
    public String getMessage(String key, Object argument, Locale locale) {
        return getMessage(key, new Object[]{argument}, locale);
    }


    /**
     * Look up a message given a key, with substitutions.
     */
    public String getMessage(String key, Object argument1, Object argument2, Locale locale) {
        return getMessage(key, new Object[]{argument1, argument2}, locale);
    }


    /**
     * Look up a message given a key, with substitutions.
     */
    public String getMessage(String key, Object argument1, Object argument2, Object argument3, Locale locale) {
        return getMessage(key, new Object[]{argument1, argument2, argument3}, locale);
    }


    /**
     * Look up a message given a key, with substitutions.
     */
    public String getMessage(String key, Object[] arguments, Locale locale) {
        String msg = resourceHandler.getString(key, locale);
        // With no arguments the pattern skips MessageFormat, so apostrophes and braces come back
        // exactly as stored. With arguments, a lone apostrophe is treated as quoting, so it must
        // be doubled.
        if (arguments != null && arguments.length != 0) {
            return MessageFormat.format(msg, arguments);
        } else {
            return msg;
        }
    }


    /**
     * Return localized url for the specified path and locale.
     * @param urlPath the url path
     * @param iasLocale the locale
     */
    public static String getLocalizedURLPath(String urlPath, Locale iasLocale) {

        // urlPath must not be null, because its length is read below.
        String localizedURL = null;

        // Remove all trailing slashes from the given url path, first.
        int last_char_pos = urlPath.length() - 1;
        // Strips every trailing '/' and '\'. For example "help//" becomes "help", and "///"
        // becomes "", which gives "/fr".
        for (; last_char_pos >= 0 &&
               (urlPath.charAt(last_char_pos) == '/' ||
                urlPath.charAt(last_char_pos) == '\\'); last_char_pos--); 
        urlPath = urlPath.substring(0, last_char_pos + 1);

        String localeExt = null;
        if (iasLocale != null) {

            String countryExt = iasLocale.getCountry();
            // These countries keep the full locale text, so new Locale("pt","BR") gives "pt_BR".
            // Every other locale gives only its language, so Locale.FRANCE gives "fr".
            if (countryExt.equals("ES") || countryExt.equals("CA") ||
                countryExt.equals("BR") || countryExt.equals("CN") ||
                countryExt.equals("TW")) {
                localeExt = iasLocale.toString();
            } else {
                localeExt = iasLocale.getLanguage();
            }
        }

        // Only a null iasLocale reaches this point, so the fallback is used for it.
        if (localeExt == null)
            localeExt = "en_US";

        localizedURL = new StringBuffer().append(urlPath)
                                         .append("/")
                                         .append(localeExt)
                                         .toString();

        return localizedURL;
    }
}
