package oracle.wireless.spatial.yp;

import java.util.Locale;

import oracle.wireless.model.Location;
import oracle.wireless.model.Point;

import org.w3c.dom.Document;

/**
 * This class provides access to searching and reterival of a Yellow Pages
 * database, including searching for businesses by category, name, telephone
 * number, distance, and area contained.
 */
public interface YPFinderSimple {

        /**
         * Determines if any Businesses are contained within the specified city
         * @param category YPCategory to lookup in
         * @param city City to limit the businesses to
         * @param state State to which city belongs
         * @param country Country to which city belongs
         * @return true if there are any businesses in that city that belongs to specified category
         * otherwise false
         */
        public Boolean anyBusinessesInCity(YPCategory category, String city, String state, String country);

        /**
         * Determines if any Businesses are contained within the specified
         * state. If city information is used, it comes back as true if
         * the city is contained withing the state. Equivalent to looking
         * through all cities whethr or not that information is used.
         * @param category YPCategory to lookup in
         * @param state State to limit the businesses to
         * @param country Country to which state belongs
         * @return true if there are any businesses in that state that belongs to specified category
         * otherwise false
         */
        public Boolean anyBusinessesInState(YPCategory category, String state, String country);

        /**
         * Determines if any Businesses are contained within the specified
         * postal code. If state or city information is used, it comes back as
         * true if the postal code is contained withing the state or city. Equivalent
         * to looking through all postal codes what ever whethr or not that information
         * is used.
         * @param category YPCategory to lookup in
         * @param postalCode Postal code to which businesses need to be limited to
         * @param country Country to which postal code belongs
         * @return true if there are businesses in that category that belongs to specified category
         * other wise false
         */
        public Boolean anyBusinessesInPCode(YPCategory category, String postalCode, String country);


        /**
         * Determines if any Businesses are contained with the specified radius.
         * @param category YPCategory to lookup in
         * @param location Point representing the center of an area to limit the search
         * @param radiusMiles Radius of area in miles
         * @return true if there are businesses within radiusMiles of location otherwise false
         */
        public Boolean anyBusinessesInRadius(YPCategory category, Point location, double radiusMiles);

        /**
         * Gives businesses in city corresponding to the city and state passed.
         * @param businessClass A String containing the business class.  Null implies all types.
         * @param city City to limit the businesses to
         * @param state State to which city belongs
         * @param country Country to which city belongs
         * @return A YPBusiness array of all businesses contained in the city, or null
         * if none exist.
         */
        public YPBusiness[] getBusinessesInCity(String businessClass, String city, String state, String country, Locale locale);

        /**
         * Gives businesses in state corresponding to the state passed.
         * @param businessClass A String containing the business class.  Null implies all types.
         * @param state State to which businesses need to be limited to
         * @param country Country to which state belongs
         * @return A YPBusiness array of all businesses contained in the state, or null
         * if none exist.
         */
        public YPBusiness[] getBusinessesInState(String businessClass, String state, String country, Locale locale);

        /**
         * Gives businesses in radius specified from argument
         * @param businessClass A String containing the business class.  Null implies all types.
         * @param location Point representing the center of an area to limit the search
         * @param radiusMiles Radius of area in miles
         * @return YPBusiness array of YPBusiness that lie with in radius
         */
        public YPBusiness[] getBusinessesInRadius(String businessClass, Point location, double radiusMiles, Locale locale);

        /**
         * Gives businesses in postal code. Equivalent
         * to looking through all postal codes what ever whethr or not that information
         * is used.
         * @param businessClass A String containing the business class.  Null implies all types.
         * @param postalCode Postal code to which businesses need to be limited to
         * @param country Country to which postal code belongs
         * @return YPBusiness array of businesses thta belong to the requested category
         */
        public YPBusiness[] getBusinessesInPCode(String businessClass, String postalCode, String country, Locale locale);

        /**
         * Gives businesses that belong to a given category within specified city
         * @param category YPCategory to lookup in
         * @param city City to limit the businesses to
         * @param state State to which city belongs
         * @param country Country to which city belongs
         * @return YPBusiness[] Array of businesses that belongs to specified category in that city
         */
        public YPBusiness[] getBusinessesInCity(YPCategory category, String city, String state, String country, Locale locale);

        /**
         * Gives businesses that belong to a given category within specified state
         * @param category YPCategory to lookup in
         * @param state State to limit the businesses to
         * @param country Country to which state belongs
         * @return YPBusiness[] array of businesses that belongs to specified category
         */
        public YPBusiness[] getBusinessesInState(YPCategory category, String state, String country, Locale locale);

        /**
         * Gives businesses that are with in the given radius of a location
         * @param category YPCategory to lookup in
         * @param location Point representing the center of an area to limit the search
         * @param radiusMiles Radius of area in miles
         * @return YPBusiness[] array of business that are with in radius given and belong to specified category
         */
        public YPBusiness[] getBusinessesInRadius(YPCategory category, Point location, double radiusMiles, Locale locale);

        /**
         * Gives businesses that belongs to given category in given postal code.
         * @param category YPCategory to lookup in
         * @param postalCode Postal code to which businesses need to be limited to
         * @param country Country to which postal code belongs
         * @return YPBusiness[] array of businesses that belongs to specified category
         */
        public YPBusiness[] getBusinessesInPCode(YPCategory category, String postalCode, String country, Locale locale);

        /**
         * Determines if there are businesses in the same city as given location providing the category passed
         * @param category YPCategory to lookup in
         * @param location Location to use area limiking pattern
         * @return Boolean
         */
        public Boolean anyBusinessesInSameCity(YPCategory category, Location location);

        /**
         * Determines if there are businesses in the same state as given location providing the category passed
         * @param category YPCategory to lookup in
         * @param location Location to use area limiking pattern
         * @return Boolean
         */
        public Boolean anyBusinessesInSameState(YPCategory category, Location location);

        /**
         * Determines if there are businesses in the same postal code as given location providing the category passed
         * @param category YPCategory to lookup in
         * @param location Location to use area limiking pattern
         * @return Boolean
         */
        public Boolean anyBusinessesInSamePCode(YPCategory category, Location location);

        /**
         * Gives businesses in same city as the given location
         * @param businessClass A String containing the business class.  Null implies all types.
         * @param location to be used use area limiking pattern
         * @return YPBusiness array of businesses in that city
         */
        public YPBusiness[] getBusinessesInSameCity(String businessClass, Location location, Locale locale);

        /**
         * Gives businesses in same state as the given location
         * @param businessClass A String containing the business class.  Null implies all types.
         * @param location to be used use area limiking pattern
         * @return YPBusiness array of businesses in that state
         */
        public YPBusiness[] getBusinessesInSameState(String businessClass, Location location, Locale locale);

        /**
         * Gives businesses in same postal code as the given location
         * @param businessClass A String containing the business class.  Null implies all types.
         * @param location to be used use area limiking pattern
         * @return YPBusiness array of businesses in that postal code
         */
        public YPBusiness[] getBusinessesInSamePCode(String businessClass, Location location, Locale locale);

        /**
         * Gives businesses in same city as the given location providing business class
         * @param category YPCategory to lookup in
         * @param location to be used use area limiking pattern
         * @return YPBusiness array of businesses in that city
         */
        public YPBusiness[] getBusinessesInSameCity(YPCategory category, Location location, Locale locale);

        /**
         * Gives businesses in same state as the given location providing business class
         * @param category YPCategory to lookup in
         * @param location to be used use area limiking pattern
         * @return YPBusiness array of businesses in that state
         */
        public YPBusiness[] getBusinessesInSameState(YPCategory category, Location location, Locale locale);

        /**
         * Gives businesses in same postal code as the given location providing business class
         * @param category YPCategory to lookup in
         * @param location to be used use area limiking pattern
         * @return YPBusiness array of businesses in that postal code
         */
        public YPBusiness[] getBusinessesInSamePCode(YPCategory category, Location location, Locale locale);

        /**
         * Gives businesses in same city as the given location providing business class
         * @param businessClass A String containing the business class.  Null implies all types.
         * @param category YPCategory to lookup in
         * @param location to be used use area limiking pattern
         * @return YPBusiness array of businesses in that city
         */
        public YPBusiness[] getBusinessesInSameCity(String businessClass, YPCategory category, Location location, Locale locale);

        /**
         * Gives businesses in same state as the given location providing business class
         * @param businessClass A String containing the business class.  Null implies all types.
         * @param category YPCategory to lookup in
         * @param location to be used use area limiking pattern
         * @return YPBusiness array of businesses in that state
         */
        public YPBusiness[] getBusinessesInSameState(String businessClass, YPCategory category, Location location, Locale locale);

        /**
         * Gives businesses in same postal code as the given location providing business class
         * @param businessClass A String containing the business class.  Null implies all types.
         * @param category YPCategory to lookup in
         * @param location to be used use area limiking pattern
         * @return YPBusiness array of businesses in that postal code
         */
        public YPBusiness[] getBusinessesInSamePCode(String businessClass, YPCategory category, Location location, Locale locale);

        /**
         * Gives businesses in the designated city, state, postal code with in a category
         * @param businessClass A String containing the business class.  Null implies all types.
         * @param category A YPCategory
         * @param city City to limit the businesses to
         * @param state State to which city belongs
         * @param country Country to which city belongs
         * @return YPBusiness[] YPBusiesses that match above criteria
         */
        public YPBusiness[] getBusinessesInCity(String businessClass, YPCategory category, String city, String state, String country, Locale locale);

        /**
         * Gives businesses in the designated city, state, postal code with in a category
         * @param businessClass A String containing the business class.  Null implies all types.
         * @param category A YPCategory
         * @param state State to which businesses need to be limited to
         * @param country Country to which state belongs
         * @return YPBusiness[] YPBusiesses that match above criteria
         */
        public YPBusiness[] getBusinessesInState(String businessClass, YPCategory category, String state, String country, Locale locale);

        /**
         * Gives businesses in the designated radius with in a category
         * @param businessClass A String containing the business class.  Null implies all types.
         * @param category A YPCategory
         * @param location Point representing the center of an area to limit the search
         * @param radiusMiles Radius of area in miles
         * @return YPBusiness[] YPBusiesses that match above criteria
         */
        public YPBusiness[] getBusinessesInRadius(String businessClass, YPCategory category, Point location, double radiusMiles, Locale locale);

        /**
         * Gives businesses in the designated city, state, postal code with in a category
         * @param businessClass A String containing the business class.  Null implies all types.
         * @param category A YPCategory
         * @param postalCode Postal code to which businesses need to be limited to
         * @param country Country to which postal code belongs
         * @return YPBusiness[] businesses matching the above given criteria
         */
        public YPBusiness[] getBusinessesInPCode(String businessClass, YPCategory category, String postalCode, String country, Locale locale);

        /**
         * Gives n businesses that match the given category nearest to the given location
         * @param businessClass A String containing the business class.  Null implies all types.
         * @param location Point from which businesses are to measured
         * @param N no of businesses needed
         * @return YPBusiness array of of nearest n businesses.Returns null incase of failure to find and less than n businesses will be returned if limit is set it would cap to that limit
         */
        public YPBusiness[] getNearestNBusinesses(String businessClass, Point location, int N, Locale locale);

        /**
         * Gives n businesses that match the given category nearest to the given location
         * @param category Category to lookup in
         * @param location Point from which businesses are to measured
         * @param N no of businesses needed
         * @return YPBusiness array of of nearest n businesses.Returns null incase of failure to find and less than n businesses will be returned if limit is set it would cap to that limit
         */
        public YPBusiness[] getNearestNBusinesses(YPCategory category, Point location, int N, Locale locale);

        /**
         * Gives n busineses belonging to class that match the given category nearest to the given location
         * @param businessClass A String containing the business class.  Null implies all types.
         * @param category Category to lookup in
         * @param location Point from which businesses are to measured
         * @param N no of businesses needed
         * @return YPBusiness array of of nearest n businesses.Returns null incase of failure to find and less than n businesses will be returned if limit is set it would cap to that limit
         
         */
        public YPBusiness[] getNearestNBusinesses(String businessClass, YPCategory category, Point location, int N, Locale locale);

        /**
         * Convert a YP object into the list of XML nodes required to render it appropriate to the
         * given XMLSchema for UIGen.  The return value from this method can be passed as the ondemandInfoXML
         * in any method that does rendering, including getMap, and will cause it to be interpreted
         * based on the passed in schema.
         * @param uischema document containing the uiGen schema to apply for rendering.
         * @return the actual string that represents this on demand XML data that complies with the passed in schema.
         */
        public String xmlYP(Document uischema);


        /**
         * Gives businesses that are with in the specified distance corridor of the given arc.
         * @param businessClass A String containing the business class.  Null implies all types.
         * @param arc The points representing the shape of an easement to limit the search
         * @param distanceMiles Radius of the corridor measured in miles
         * @return YPBusiness array of business that are with in radius given and belong to specified category
         */
        public YPBusiness[] getBusinessesInCorridor(String businessClass, Point arc[], double distanceMiles, Locale locale);

    /**
     * Corridor search filtered by both business class and category. The arc is an ordered array of
     * points tracing the path, and distanceMiles is the distance in miles from that path that
     * still counts as inside the corridor. As with the other overloads here, a null businessClass
     * means all types. The locale is the language used to resolve references within the business
     * records, as in the keyword searches. The single-filter forms are the overload before this
     * one, which takes only the business class, and the one after, which takes only the category.
     */
    public YPBusiness[] getBusinessesInCorridor(String businessClass, YPCategory category, Point arc[], double distanceMiles, Locale locale);
    
    /**
     * Corridor search limited by category alone, with no business-class filter. The arc and
     * distanceMiles have the same meaning as in the overload taking businessClass: points in order
     * tracing the path, and a distance in miles from it.
     */
    public YPBusiness[] getBusinessesInCorridor(YPCategory category, Point arc[], double distanceMiles, Locale locale);

        /**
         * Gives businesses in the designated category throughout the entire database.
         * @param businessClass A String containing the business class.  Null implies all types.
         * @param category A YPCategory
         * @return YPBusiness[] YPBusiesses that match above criteria
         */
        public YPBusiness[] getBusinessesAnywhere(String businessClass, Locale locale);
        /**
         * Area-free search over the whole database, filtered by business class and category
         * together. The javadoc just above describes this overload, since it is the only one of
         * the three with both parameters. With no area limit the result size depends only on the
         * data, so an array covering every business in a category is possible.
         */
        public YPBusiness[] getBusinessesAnywhere(String businessClass, YPCategory category, Locale locale);
        /**
         * Area-free search by category alone, with no business-class filter. Like the other
         * anywhere forms, it has no area or count limit.
         */
        public YPBusiness[] getBusinessesAnywhere(YPCategory category, Locale locale);

        /**
         * Get all the businesses with related wording to the keyword given in the city given
         *
         * Key words are not part of category search, it is used to querry in the same way
         * getCategoriesMatchingName does, it doesn't have a category like service nor can you do selections
         * based on name. It is used mostly to search using key words in the business description.
         *
         * Null for keyword gives all the businesses in the specified location
         * @param keyword Keyword to be matched
         * @param city City to limit the businesses to
         * @param state State to which city belongs
         * @param country Country to which city belongs
         * @param locale the locale whose language is used for resolving references within the business records.
         * @return YPBusiness[] YPBusinesses
         */
        public YPBusiness[] getKeywordRelatedBusinessesInCity(String keyword, String city, String state, String country, Locale locale);

        /**
         * Get all the businesses with related wording to the keyword given in the state given
         *
         * Key words are not part of category search, it is used to querry in the same way
         * getCategoriesMatchingName does, it doesn't have a category like service nor can you do selections
         * based on name. It is used mostly to search using key words in the business description.
         *
         * Null for keyword gives all the businesses in the specified location
         * @param keyword Keyword to be matched
         * @param state State to which businesses need to be limited to
         * @param country Country to which state belongs
         * @param locale the locale whose language is used for resolving references within the business records.
         * @return A YPBusiness array of all businesses contained in the state and related with the given keyword, or null
         * if none exist.
         *
         */
        public YPBusiness[] getKeywordRelatedBusinessesInState(String keyword, String state, String country, Locale locale);

        /**
         * Get all the businesses with related wording to the keyword given with in a radius
         *
         * Key words are not part of category search, it is used to querry in the same way
         * getCategoriesMatchingName does, it doesn't have a category like service nor can you do selections
         * based on name. It is used mostly to search using key words in the business description.
         *
         * Null for keyword gives all the businesses in the specified location
         * @param keyword
         * @param location Point representing the center of an area to limit the search
         * @param radiusMiles Radius of area in miles
         * @param locale the locale whose language is used for resolving references within the business records.
         * @return YPBusiness array
         */
        public YPBusiness[] getKeywordRelatedBusinessesInRadius(String keyword, Point location, double radiusMiles, Locale locale);

        /**
         * Get all the businesses with related wording to the keyword given in the distance corridor of the given arc.
         *
         * Key words are not part of category search, it is used to querry in the same way
         * getCategoriesMatchingName does, it doesn't have a category like service nor can you do selections
         * based on name. It is used mostly to search using key words in the business description.
         *
         * Null for keyword gives all the businesses in the specified location
         * @param keyword
         * @param arc The points representing the shape of an easement to limit the search
         * @param distanceMiles Radius of the corridor measured in miles
         * @param locale the locale whose language is used for resolving references within the business records.
         * @return YPBusiness array of business that are with in radius given and belong to specified category
         */
        public YPBusiness[] getKeywordRelatedBusinessesInCorridor(String keyword, Point arc[], double distanceMiles, Locale locale);

        /**
         * Get all the businesses with related wording to the keyword given in the postal code
         *
         * Key words are not part of category search, it is used to querry in the same way
         * getCategoriesMatchingName does, it doesn't have a category like service nor can you do selections
         * based on name. It is used mostly to search using key words in the business description.
         *
         * Null for keyword gives all the businesses in the specified location
         * @param keyword
         * @param postalCode Postal code to which businesses need to be limited to
         * @param country Country to which postal code belongs
         * @param locale the locale whose language is used for resolving references within the business records.
         * @return YPBusiness array
         */
        public YPBusiness[] getKeywordRelatedBusinessesInPCode(String keyword, String postalCode, String country, Locale locale);

        /**
         * Gives n businesses related to a keyword nearest to the given location
         *
         * Key words are not part of category search, it is used to querry in the same way
         * getCategoriesMatchingName does, it doesn't have a category like service nor can you do selections
         * based on name. It is used mostly to search using key words in the business description.
         *
         * Null for keyword gives all the businesses in the specified location
         * @param keyword
         * @param location Point from which businesses are to measured
         * @param N no of businesses needed
         * @param locale the locale whose language is used for resolving references within the business records.
         * @return YPBusiness array of of nearest n businesses. Returns null incase of failure to find and less than n businesses will be returned if limit is set it would cap to that limit
         */
        public YPBusiness[] getNearestNKeywordRelatedBusinesses(String keyword, Point location, int N, Locale locale);

}
