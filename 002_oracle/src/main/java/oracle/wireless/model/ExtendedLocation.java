package oracle.wireless.model;

/**
 * This represents extended information of a location, extending the basic definition
 * of <code>Location</code>.
 *
 */
public interface ExtendedLocation extends Location
{

    /**
     * Returns names of the streets that intersect the street that this location is located on.
     * If there are no intersecting streets, then returns <code>null</code>.
     * @return an array of street names
     */
    public String[] getStreetNames();

    /**
     * Returns the street number that this location is on.
     * @return a house number
     */
    public String getHouseNumber();
}
