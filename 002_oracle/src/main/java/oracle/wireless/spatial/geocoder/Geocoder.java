package oracle.wireless.spatial.geocoder;

import oracle.wireless.model.Location;
import oracle.wireless.model.Point;

import org.w3c.dom.Document;

/**
 * This interface provides capabilities for geocoding addresses, telephone numbers and
 * XML documents, and for reverse geocoding points and telephone numbers.
 * Address geocoding takes a match mode -- "normal", "standard", "tight" or "relaxed" --
 * and may return more than one candidate result for an address.
 * 
 * @see Location
 * @see Point
 */
public interface Geocoder
{
    
    /**
     * Normal match mode.
     */
    public final static String MATCH_MODE_NORMAL = "normal";
    
    /**
     * Standard match mode.
     */
    public final static String MATCH_MODE_STANDARD = "standard";
    
    /**
     * Tight match mode.
     */
    public final static String MATCH_MODE_TIGHT = "tight";
    
    /**
     * Relaxed match mode.
     */
    public final static String MATCH_MODE_RELAXED = "relaxed";
    
    /**
     * Geocodes a single street address, given a default Location
     * @param location default Location
     * @param streetAddress street address to be geocoded
     * @return array of candidate addresses
     * @see Location
     */
    public Location[] geocodeAddress(Location location, String streetAddress);
    
    /**
     * Geocodes multiple locations, given a street address
     * @param locations array of default locations
     * @param streetAddress street address
     * @return array of arrays of candidate addresses
     * @see Location
     */
    public Location[][] geocodeAddresses(Location[] locations, String streetAddress);

    /**
     * Reverse geocodes a single point
     * @param point Point
     * @return array of candidate locations
     * @see Point
     * @see Location
     */
    public Location[] reverseGeocodePoint(Point point);
    
    /**
     * Reverse geocodes array of Point's
     * @param points array of points
     * @return array of arrays of candidate addresses -- one for each point being reverse geocoded
     * @see Point
     */
    public Location[][] reverseGeocodePoints(Point[] points);
  
    /**
     * Geocoding with XML Request and Response.
     *
     * @param xmlRequest is a geocoding request in XML format represented using W3C DOM API
     * @return  XML response
     * @see Location
     * @see Point
     */
    public String xmlGeocode(Document xmlRequest);
    
    
    /**
     * Geocodes a single telephone number.
     * @param telephoneNumber telephone number
     * @param onlyUnlisted flag for unlisted numbers
     * @return Location
     * @see Location
     */
    public Location geocodeTelephone(String telephoneNumber, boolean onlyUnlisted);
    
    /**
     * Geocodes multiple telephone numbers.
     * @param telephoneNumbers telephone numbers
     * @param onlyUnlisted flag for unlisted numbers
     * @return array of geocoded locations
     * @see Location
     */
    public Location[] geocodeTelephones(String[] telephoneNumbers, boolean onlyUnlisted);
    
    /**
     * Identifies telephone numbers based on the given location.
     * @param location location
     * @return array of phone numbers
     * @see Location
     */
    public String[] reverseGeocodeTelephone(Location location);
    
    /**
     * Identifies telephone numbers for each of the given locations.
     * @param locations locations
     * @return array of arrays of phone numbers -- one for each location
     * @see Location
     */
    public String[][] reverseGeocodeTelephones(Location[] locations);
    
}
