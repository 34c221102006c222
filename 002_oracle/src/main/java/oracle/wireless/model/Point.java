package oracle.wireless.model;

import java.io.Serializable;

/**
 * A <code>Point</code> represents a location, typically defined by a latitude and longitude.  It may
 * include additional information, which is typically available if the location represents a finite-sized
 * geometric shape, or if the location is estimated to lie within some range.  This is the root
 * interface for location definition with basic information for describing it.
 *
 */
public interface Point extends Serializable
{
    /**
     * Get a label associated with this location.  Most locations have no associated label and
     * in those cases, this value is set to be <code>null</code>.
     *
     * @return label Label associated with this location.
     */
    public String getLabel();

    /**
     * Set a label associated with this location.
     *
     * @param label Label.
     */
    public void setLabel(String label);

    /**
     * Get the latitude of this point, or the latitude of the centre point of this
     * location if it represents a finite-sized geometric shape.
     *
     * @return latitude Latitude.
     */
    public double getLatitude();

    /**
     * Set the latitude of this point, or the latitude of the centre point of this
     * location if it represents a finite-sized geometric shape.
     *
     * @param latitude Latitude.
     */
    public void setLatitude(double latitude);

    /**
     * Get the longitude of this point, or the longitude of the centre point of this
     * location if it represents a finite-sized geometric shape.
     *
     * @return longitude Longitude.
     */
    public double getLongitude();

    /**
     * Set the longitude of this point, or the longitude of the centre point of this
     * location if it represents a finite-sized geometric shape.
     *
     * @param longitude Longitude.
     */
    public void setLongitude(double longitude);

    /**
     * Get the radius of error (or radius containing uncertainty), if any.
     *
     * @return radius Radius in meters.
     */
    public double getRadius();

    /**
     * Set the radius of error (or radius containing uncertainty), if any.
     *
     * @param radius Radius in meters.
     */
    public void setRadius(double radius);

    /**
     * Compute the distance from this location to the one specified.
     *
     * @param other Another Location.
     *
     * @return double distance value
     */
    public double getDistance(Point other);
}
