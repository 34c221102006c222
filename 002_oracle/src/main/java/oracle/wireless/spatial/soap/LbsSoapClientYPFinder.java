/*
 * Sends each yellow-pages request to a SOAP service through makeCall and turns the answer back
 * into model objects. Every business search goes from a public overload to one private area helper
 * (inCity, inState, inPCode, inRadius, inCorridor, nearest or anywhere), then to find, which
 * appends the locale, and then to call, which prepends the three filter parameters. Each search
 * operation therefore receives businessClass, category and keyword, then its area parameters, then
 * locale. The anyBusinesses checks skip find, so they send no locale and cast the raw makeCall
 * result to Boolean. Category lookups go through category() or a direct makeCall, and the answer
 * document is deserialized into one YPCategory or an array of them.
 */
package oracle.wireless.spatial.soap;

import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import oracle.wireless.model.Location;
import oracle.wireless.model.Point;
import oracle.wireless.spatial.yp.YPBusiness;
import oracle.wireless.spatial.yp.YPCategory;
import oracle.wireless.spatial.yp.YPFinder;

import org.w3c.dom.Document;

/**
 * Implements YPFinder by passing each request to makeCall, in the same way as
 * LbsSoapClientGeocoder. Every business search of one area kind is one operation that takes the
 * business class, category and keyword filters (null for none); the overloads without one of
 * them pass null, and the "same area" forms pass the area of the given location.
 */
public class LbsSoapClientYPFinder extends LbsSoapClient implements YPFinder
{
    /**
     * Service URN returned by getUrn; it is final, so every instance of this class uses the same
     * one.
     */
    protected final String m_urn = "urn:LbsSoapServiceYP";

    /**
     * Passes every connection and provider setting unchanged to LbsSoapClient; beyond the URN,
     * this class keeps no state of its own.
     */
    public LbsSoapClientYPFinder(String providerName, String providerImpl,
                                 String url, String userName,
                                 String userPassword, String parameters,
                                 String isoLocales, String corporateURL,
                                 String serviceVersion, String corporateLogoURL)
    {
       super(providerName, providerImpl, url,
             userName, userPassword, parameters, isoLocales,
             corporateURL, serviceVersion, corporateLogoURL);
    }

    protected String getUrn()
    {
        return m_urn;
    }

// calls

    private static final String[] FILTER_NAMES = {"businessClass", "category", "keyword"};

    /**
     * Builds the full parameter arrays for makeCall. Slots 0 to 2 always hold the filters named in
     * FILTER_NAMES: businessClass as a String, category serialized to a Document, and keyword as a
     * String. The caller's names, types and values follow from slot 3. The three caller arrays
     * must be the same length: a longer types or vals array overruns the new arrays and throws,
     * and a shorter one leaves null entries. Example: anyBusinessesInState passes two names,
     * giving businessClass, category, keyword, state, country.
     */
    private Object call(String op, String businessClass, YPCategory category, String keyword,
                        String[] names, Class[] types, Object[] vals)
    {
        String[] n = new String[names.length + 3];
        Class[] t = new Class[n.length];
        Object[] v = new Object[n.length];
        System.arraycopy(FILTER_NAMES, 0, n, 0, 3);
        // The type slots match the value slots index by index, so the category slot is declared as
        // Document because its value is sent serialized.
        t[0] = String.class;
        t[1] = Document.class;
        t[2] = String.class;
        v[0] = businessClass;
        v[1] = serialize(category);
        v[2] = keyword;
        System.arraycopy(names, 0, n, 3, names.length);
        System.arraycopy(types, 0, t, 3, types.length);
        System.arraycopy(vals, 0, v, 3, vals.length);
        return makeCall(op, n, t, v);
    }

    /**
     * Adds the locale as the last parameter, delegates to call and deserializes the returned
     * document. The cast expects every search operation to answer with a YPBusiness array
     * document. Example: inCity gives three area names, find makes four, and call makes seven:
     * businessClass, category, keyword, city, state, country, locale.
     */
    private YPBusiness[] find(String op, String businessClass, YPCategory category, String keyword,
                              String[] names, Class[] types, Object[] vals, Locale locale)
    {
        String[] n = new String[names.length + 1];
        Class[] t = new Class[n.length];
        Object[] v = new Object[n.length];
        System.arraycopy(names, 0, n, 0, names.length);
        System.arraycopy(types, 0, t, 0, types.length);
        System.arraycopy(vals, 0, v, 0, vals.length);
        n[names.length] = "locale";
        t[names.length] = String.class;
        // A null locale is sent as null, not replaced by a default; otherwise Locale.toString
        // joins language and country with an underscore, for example "en_GB".
        v[names.length] = locale == null ? null : locale.toString();
        return (YPBusiness[]) deserializeDoc((Document) call(op, businessClass, category, keyword, n, t, v));
    }

    /**
     * Maps a city search onto getBusinessesInCity with city, state and country as the area
     * parameters. All public city overloads, the keyword city search and getBusinessesInSameCity
     * arrive here, with the filters they do not take set to null.
     */
    private YPBusiness[] inCity(String businessClass, YPCategory category, String keyword,
                                String city, String state, String country, Locale locale)
    {
        return find("getBusinessesInCity", businessClass, category, keyword,
                    new String[] {"city", "state", "country"},
                    new Class[] {String.class, String.class, String.class},
                    new Object[] {city, state, country}, locale);
    }

    private YPBusiness[] inState(String businessClass, YPCategory category, String keyword,
                                 String state, String country, Locale locale)
    {
        return find("getBusinessesInState", businessClass, category, keyword,
                    new String[] {"state", "country"},
                    new Class[] {String.class, String.class},
                    new Object[] {state, country}, locale);
    }

    private YPBusiness[] inPCode(String businessClass, YPCategory category, String keyword,
                                 String postalCode, String country, Locale locale)
    {
        return find("getBusinessesInPCode", businessClass, category, keyword,
                    new String[] {"postalCode", "country"},
                    new Class[] {String.class, String.class},
                    new Object[] {postalCode, country}, locale);
    }

    /**
     * The centre point is serialized with Point.class as its declared type and sent as a Document.
     * The radius travels boxed as a Double but is declared as primitive double in the types array.
     */
    private YPBusiness[] inRadius(String businessClass, YPCategory category, String keyword,
                                  Point location, double radiusMiles, Locale locale)
    {
        return find("getBusinessesInRadius", businessClass, category, keyword,
                    new String[] {"location", "radiusMiles"},
                    new Class[] {Document.class, double.class},
                    new Object[] {serialize(location, Point.class), new Double(radiusMiles)}, locale);
    }

    /**
     * The whole arc is serialized in one serialize call as a single Document parameter;
     * distanceMiles is boxed the same way as the radius in inRadius.
     */
    private YPBusiness[] inCorridor(String businessClass, YPCategory category, String keyword,
                                    Point[] arc, double distanceMiles, Locale locale)
    {
        return find("getBusinessesInCorridor", businessClass, category, keyword,
                    new String[] {"arc", "distanceMiles"},
                    new Class[] {Document.class, double.class},
                    new Object[] {serialize(arc, Point.class), new Double(distanceMiles)}, locale);
    }

    /**
     * n is passed through unchecked and boxed as an Integer, so zero or negative values reach the
     * service as they are.
     */
    private YPBusiness[] nearest(String businessClass, YPCategory category, String keyword,
                                 Point location, int n, Locale locale)
    {
        return find("getNearestNBusinesses", businessClass, category, keyword,
                    new String[] {"location", "n"},
                    new Class[] {Document.class, int.class},
                    new Object[] {serialize(location, Point.class), new Integer(n)}, locale);
    }

    /**
     * Has no area parameters and never a keyword, so the call carries only businessClass,
     * category, a null keyword and the locale.
     */
    private YPBusiness[] anywhere(String businessClass, YPCategory category, Locale locale)
    {
        return find("getBusinessesAnywhere", businessClass, category, null,
                    new String[0], new Class[0], new Object[0], locale);
    }

    /** A category operation; the answer is one YPCategory or an array of them. */
    private Object category(String op, YPCategory category, String name)
    {
        // Unlike the business searches, this goes straight to makeCall with only category and
        // name, and adds no filters or locale. A null category or name is sent as the parameter
        // value. The caller casts the result to one YPCategory or an array according to the
        // operation, so a different answer shape surfaces as a ClassCastException.
        return deserializeDoc((Document) makeCall(op,
                new String[] {"category", "name"},
                new Class[] {Document.class, String.class},
                new Object[] {serialize(category), name}));
    }

// YPFinderSimple: any businesses

    public Boolean anyBusinessesInCity(YPCategory category, String city, String state, String country)
    {
        // The existence checks send no business class, keyword or locale. They return makeCall's
        // result cast straight to Boolean, with no deserialization step.
        return (Boolean) call("anyBusinessesInCity", null, category, null,
                              new String[] {"city", "state", "country"},
                              new Class[] {String.class, String.class, String.class},
                              new Object[] {city, state, country});
    }

    public Boolean anyBusinessesInState(YPCategory category, String state, String country)
    {
        return (Boolean) call("anyBusinessesInState", null, category, null,
                              new String[] {"state", "country"},
                              new Class[] {String.class, String.class},
                              new Object[] {state, country});
    }

    public Boolean anyBusinessesInPCode(YPCategory category, String postalCode, String country)
    {
        return (Boolean) call("anyBusinessesInPCode", null, category, null,
                              new String[] {"postalCode", "country"},
                              new Class[] {String.class, String.class},
                              new Object[] {postalCode, country});
    }

    public Boolean anyBusinessesInRadius(YPCategory category, Point location, double radiusMiles)
    {
        // The point is serialized exactly as in inRadius, so both operations receive the location
        // in the same form.
        return (Boolean) call("anyBusinessesInRadius", null, category, null,
                              new String[] {"location", "radiusMiles"},
                              new Class[] {Document.class, double.class},
                              new Object[] {serialize(location, Point.class), new Double(radiusMiles)});
    }

    public Boolean anyBusinessesInSameCity(YPCategory category, Location location)
    {
        // Reads city, state and country out of location; a null location throws
        // NullPointerException before any call is made.
        return anyBusinessesInCity(category, location.getCity(), location.getState(), location.getCountry());
    }

    public Boolean anyBusinessesInSameState(YPCategory category, Location location)
    {
        return anyBusinessesInState(category, location.getState(), location.getCountry());
    }

    public Boolean anyBusinessesInSamePCode(YPCategory category, Location location)
    {
        return anyBusinessesInPCode(category, location.getPostalCode(), location.getCountry());
    }

// YPFinderSimple: businesses in an area

    public YPBusiness[] getBusinessesInCity(String businessClass, String city, String state, String country, Locale locale)
    {
        return inCity(businessClass, null, null, city, state, country, locale);
    }

    public YPBusiness[] getBusinessesInCity(YPCategory category, String city, String state, String country, Locale locale)
    {
        return inCity(null, category, null, city, state, country, locale);
    }

    public YPBusiness[] getBusinessesInCity(String businessClass, YPCategory category, String city, String state, String country, Locale locale)
    {
        return inCity(businessClass, category, null, city, state, country, locale);
    }

    public YPBusiness[] getBusinessesInState(String businessClass, String state, String country, Locale locale)
    {
        return inState(businessClass, null, null, state, country, locale);
    }

    public YPBusiness[] getBusinessesInState(YPCategory category, String state, String country, Locale locale)
    {
        return inState(null, category, null, state, country, locale);
    }

    public YPBusiness[] getBusinessesInState(String businessClass, YPCategory category, String state, String country, Locale locale)
    {
        return inState(businessClass, category, null, state, country, locale);
    }

    public YPBusiness[] getBusinessesInPCode(String businessClass, String postalCode, String country, Locale locale)
    {
        return inPCode(businessClass, null, null, postalCode, country, locale);
    }

    public YPBusiness[] getBusinessesInPCode(YPCategory category, String postalCode, String country, Locale locale)
    {
        return inPCode(null, category, null, postalCode, country, locale);
    }

    public YPBusiness[] getBusinessesInPCode(String businessClass, YPCategory category, String postalCode, String country, Locale locale)
    {
        return inPCode(businessClass, category, null, postalCode, country, locale);
    }

    public YPBusiness[] getBusinessesInRadius(String businessClass, Point location, double radiusMiles, Locale locale)
    {
        return inRadius(businessClass, null, null, location, radiusMiles, locale);
    }

    public YPBusiness[] getBusinessesInRadius(YPCategory category, Point location, double radiusMiles, Locale locale)
    {
        return inRadius(null, category, null, location, radiusMiles, locale);
    }

    public YPBusiness[] getBusinessesInRadius(String businessClass, YPCategory category, Point location, double radiusMiles, Locale locale)
    {
        return inRadius(businessClass, category, null, location, radiusMiles, locale);
    }

    public YPBusiness[] getBusinessesInSameCity(String businessClass, Location location, Locale locale)
    {
        // The two-filter same-area forms chain to the three-filter form with the missing filter
        // set to null, so only that form reads the Location.
        return getBusinessesInSameCity(businessClass, null, location, locale);
    }

    public YPBusiness[] getBusinessesInSameCity(YPCategory category, Location location, Locale locale)
    {
        return getBusinessesInSameCity(null, category, location, locale);
    }

    public YPBusiness[] getBusinessesInSameCity(String businessClass, YPCategory category, Location location, Locale locale)
    {
        // State and country are copied from the same Location as the city, so all three area
        // parameters describe one place.
        return inCity(businessClass, category, null, location.getCity(), location.getState(), location.getCountry(), locale);
    }

    public YPBusiness[] getBusinessesInSameState(String businessClass, Location location, Locale locale)
    {
        return getBusinessesInSameState(businessClass, null, location, locale);
    }

    public YPBusiness[] getBusinessesInSameState(YPCategory category, Location location, Locale locale)
    {
        return getBusinessesInSameState(null, category, location, locale);
    }

    public YPBusiness[] getBusinessesInSameState(String businessClass, YPCategory category, Location location, Locale locale)
    {
        return inState(businessClass, category, null, location.getState(), location.getCountry(), locale);
    }

    public YPBusiness[] getBusinessesInSamePCode(String businessClass, Location location, Locale locale)
    {
        return getBusinessesInSamePCode(businessClass, null, location, locale);
    }

    public YPBusiness[] getBusinessesInSamePCode(YPCategory category, Location location, Locale locale)
    {
        return getBusinessesInSamePCode(null, category, location, locale);
    }

    public YPBusiness[] getBusinessesInSamePCode(String businessClass, YPCategory category, Location location, Locale locale)
    {
        return inPCode(businessClass, category, null, location.getPostalCode(), location.getCountry(), locale);
    }

    /**
     * N is forwarded to nearest as the number of businesses to ask for.
     */
    public YPBusiness[] getNearestNBusinesses(String businessClass, Point location, int N, Locale locale)
    {
        return nearest(businessClass, null, null, location, N, locale);
    }

    public YPBusiness[] getNearestNBusinesses(YPCategory category, Point location, int N, Locale locale)
    {
        return nearest(null, category, null, location, N, locale);
    }

    public YPBusiness[] getNearestNBusinesses(String businessClass, YPCategory category, Point location, int N, Locale locale)
    {
        return nearest(businessClass, category, null, location, N, locale);
    }

    public String xmlYP(Document uischema)
    {
        return null;
    }

    public YPBusiness[] getBusinessesInCorridor(String businessClass, Point arc[], double distanceMiles, Locale locale)
    {
        return inCorridor(businessClass, null, null, arc, distanceMiles, locale);
    }

    public YPBusiness[] getBusinessesInCorridor(String businessClass, YPCategory category, Point arc[], double distanceMiles, Locale locale)
    {
        return inCorridor(businessClass, category, null, arc, distanceMiles, locale);
    }

    public YPBusiness[] getBusinessesInCorridor(YPCategory category, Point arc[], double distanceMiles, Locale locale)
    {
        return inCorridor(null, category, null, arc, distanceMiles, locale);
    }

    public YPBusiness[] getBusinessesAnywhere(String businessClass, Locale locale)
    {
        // anywhere takes no keyword, so this search has no keyword-related form.
        return anywhere(businessClass, null, locale);
    }

    public YPBusiness[] getBusinessesAnywhere(String businessClass, YPCategory category, Locale locale)
    {
        return anywhere(businessClass, category, locale);
    }

    public YPBusiness[] getBusinessesAnywhere(YPCategory category, Locale locale)
    {
        return anywhere(null, category, locale);
    }

// YPFinderSimple: keyword searches

    public YPBusiness[] getKeywordRelatedBusinessesInCity(String keyword, String city, String state, String country, Locale locale)
    {
        // Keyword searches set only the keyword filter; businessClass and category are sent as
        // null.
        return inCity(null, null, keyword, city, state, country, locale);
    }

    public YPBusiness[] getKeywordRelatedBusinessesInState(String keyword, String state, String country, Locale locale)
    {
        return inState(null, null, keyword, state, country, locale);
    }

    public YPBusiness[] getKeywordRelatedBusinessesInRadius(String keyword, Point location, double radiusMiles, Locale locale)
    {
        return inRadius(null, null, keyword, location, radiusMiles, locale);
    }

    public YPBusiness[] getKeywordRelatedBusinessesInCorridor(String keyword, Point arc[], double distanceMiles, Locale locale)
    {
        return inCorridor(null, null, keyword, arc, distanceMiles, locale);
    }

    public YPBusiness[] getKeywordRelatedBusinessesInPCode(String keyword, String postalCode, String country, Locale locale)
    {
        return inPCode(null, null, keyword, postalCode, country, locale);
    }

    public YPBusiness[] getNearestNKeywordRelatedBusinesses(String keyword, Point location, int N, Locale locale)
    {
        return nearest(null, null, keyword, location, N, locale);
    }

// YPFinder: categories

    public YPCategory getCategoryAtRoot()
    {
        // The root lookup needs neither a category nor a name, so both parameters go as null.
        return (YPCategory) category("getCategoryAtRoot", null, null);
    }

    /**
     * Walks down from the root with one getSubCategory call per path element, so a path of n names
     * costs n + 1 service calls. The loop stops as soon as a step returns null and then returns
     * null; an empty path returns the root itself. Example: {"Food", "Pizza"} asks for the root,
     * then its "Food" child, then that child's "Pizza" child.
     */
    public YPCategory getCategoryAtPath(String[] categoryPath)
    {
        YPCategory cat = getCategoryAtRoot();
        for (int i = 0; cat != null && i < categoryPath.length; i++)
            cat = getSubCategory(cat, categoryPath[i]);
        return cat;
    }

    /**
     * Returns the first category in the order getCategoriesByID gives, or null when none matched;
     * any further matches are dropped.
     */
    public YPCategory getCategoryByID(String id, String type)
    {
        Vector cats = getCategoriesByID(id, type);
        return cats.isEmpty() ? null : (YPCategory) cats.elementAt(0);
    }

    /**
     * A result that deserializes to null becomes an empty Vector, so getCategoryByID can test
     * isEmpty without a null check. Otherwise the Vector holds the categories in the order they
     * were returned.
     */
    public Vector getCategoriesByID(String id, String type)
    {
        YPCategory[] cats = (YPCategory[]) deserializeDoc((Document) makeCall("getCategoriesByID",
                new String[] {"id", "type"},
                new Class[] {String.class, String.class},
                new Object[] {id, type}));
        return cats == null ? new Vector() : new Vector(Arrays.asList(cats));
    }

    public YPCategory getParentCategory(YPCategory category)
    {
        return (YPCategory) category("getParentCategory", category, null);
    }

    public YPCategory[] getSubCategories(YPCategory category)
    {
        return (YPCategory[]) category("getSubCategories", category, null);
    }

    public YPCategory getSubCategory(YPCategory category, String name)
    {
        return (YPCategory) category("getSubCategory", category, name);
    }

    public YPCategory[] getCategoriesMatchingName(YPCategory topLevel, String name)
    {
        return (YPCategory[]) category("getCategoriesMatchingName", topLevel, name);
    }

    /**
     * The whole name goes in the name slot with a null category, so the service resolves the
     * category from the string alone.
     */
    public YPCategory fromFullyQualifiedName(String fullyQualifiedName)
    {
        return (YPCategory) category("fromFullyQualifiedName", null, fullyQualifiedName);
    }
}
