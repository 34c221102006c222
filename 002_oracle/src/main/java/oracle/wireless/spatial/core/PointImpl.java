package oracle.wireless.spatial.core;

import java.io.Serializable;

import oracle.wireless.model.Point;

/**
 * This implements a position in space, defined by latitude/longitude.
 *
 */
public class PointImpl implements Point, Serializable
{
// attributes
    protected double m_lat;
    protected double m_lon;
    protected String m_label;
    protected double m_radiusInMeters;

// constructors

/**
 * Construct a PointImpl object with a specified point and no radius information.
 *
 * @param longitude Longitude of this point.
 * @param latitude Latitude of this point.
 */
    public PointImpl( double longitude, double latitude )
    {
        // Constructors take longitude first but latitude is stored first, so keep the argument
        // order when adding overloads.
        this.m_lat = latitude;
        this.m_lon = longitude;
        // The two-argument constructor labels the point "-". The no-argument and radius-only forms
        // use null.
        this.m_label = "-";
        // NaN marks an unknown radius. Test it with Double.isNaN, because NaN == NaN is false.
        this.m_radiusInMeters = Double.NaN;
    }

/**
 * Construct a point with a specified point and label and no radius information.
 *
 * @param longitude Longitude of this point.
 * @param latitude Latitude of this point.
 * @param label Label associated with this point.
 */
    public PointImpl( double longitude, double latitude, String label )
    {
        this.m_lat = latitude;
        this.m_lon = longitude;
        this.m_label = label;
        this.m_radiusInMeters = Double.NaN;
    }

/**
 * Construct a point with a specified point and label and radius information.
 *
 * @param longitude Longitude of this point.
 * @param latitude Latitude of this point.
 * @param label Label associated with this point.
 * @param radiusInMeters Radius in meters of this point.
 */
    public PointImpl( double longitude, double latitude, String label, double radiusInMeters )
    {
        this.m_lat = latitude;
        this.m_lon = longitude;
        this.m_label = label;
        this.m_radiusInMeters = radiusInMeters;
    }

/**
 * Null constructor (coordinates and radius are <code>NaN</code>, the label is <code>null</code>).
 */
    public PointImpl()
    {
        // A point built this way has NaN coordinates, so getDistance from or to it returns NaN.
        this.m_lat = Double.NaN;
        this.m_lon = Double.NaN;
        this.m_label = null;
        this.m_radiusInMeters = Double.NaN;
    }

// public methods

/**
 * Set the longitude, latitude, label, and radius of this point.
 *
 * @param longitude Longitude of this point.
 * @param latitude Latitude of this point.
 * @param label Label associated with this point.
 * @param radiusInMeters Radius in meters representing the uncertainty associated with this point.
 */
    public synchronized void set( double longitude, double latitude, String label, double radiusInMeters )
    {
        this.m_lat = latitude;
        this.m_lon = longitude;
        this.m_label = label;
        this.m_radiusInMeters = radiusInMeters;
    }

/**
 * Set the position of this point to be equal to another one.
 *
 * @param other Another point.
 */
    public synchronized void set( Point other )
    {
        // A null argument resets this point to the no-argument constructor's state instead of
        // throwing.
        if( other == null )
        {
            this.m_lat = Double.NaN;
            this.m_lon = Double.NaN;
            this.m_label = null;
            this.m_radiusInMeters = Double.NaN;
        }
        else
        {
            // Only this point's lock is held. The four values are read by separate calls on other,
            // so a concurrent change to other can mix old and new values.
            this.m_lat = other.getLatitude();
            this.m_lon = other.getLongitude();
            this.m_label = other.getLabel();
            this.m_radiusInMeters = other.getRadius();
        }
    }

/**
 * Construct a point with a specified point and radius information and no label.
 *
 * @param longitude Longitude of this point.
 * @param latitude Latitude of this point.
 * @param radiusInMeters Uncertainty radius (in meters) of this point.
 */
    public PointImpl( double longitude, double latitude, double radiusInMeters )
    {
        this.m_lat = latitude;
        this.m_lon = longitude;
        this.m_label = null;
        this.m_radiusInMeters = radiusInMeters;
    }

/**
 * Get the label associated with this point. If the point is not labelled, returns
 * <code>null</code>.
 *
 * @return String Label associated with this point.  Returns <code>null</code> if point is not labelled.
 */
    public synchronized String getLabel()
    {
        return this.m_label;
    }

/**
 * Get the radius of error (or radius containing uncertainty), if any.
 *
 * @return double Radius in meters. Returns <code>NaN</code> if
 * the radius is undefined/unspecified.
 */
    public synchronized double getRadius()
    {
        return this.m_radiusInMeters;
    }

/**
 * Get the latitude corresponding to this position.
 *
 * @return double The latitude of this point.
 */
    public synchronized double getLatitude()
    {
        return this.m_lat;
    }

/**
 * Get the longitude corresponding to this position.
 *
 * @return double The longitude of this point.
 */
    public synchronized double getLongitude()
    {
        return this.m_lon;
    }

/**
 * Computes the distance from this point to the one specified.
 *
 * @param other Another point.
 *
 * @return double The distance from this point to other.
 */
    public synchronized double getDistance(Point other)
    {
/* --- Computes the distance from two points on a sphere  ---*/
     double lat1 = this.getLatitude()*(Math.PI/180.0);
     // other must not be null. Degrees are converted to radians, because Math.sin and Math.cos
     // take radians.
     double lat2 = other.getLatitude()*(Math.PI/180.0);
     double lon1 = this.getLongitude()*(Math.PI/180.0);
     double lon2 = other.getLongitude()*(Math.PI/180.0);

     // This is the spherical law of cosines. Two equator points 1 degree apart give c =
     // cos(0.017453), acos gives 0.017453 rad, and times 6378137 that is about 111319 m.
     double c = Math.sin(lat1)*Math.sin(lat2) + Math.cos(lat1)*Math.cos(lat2)*
                Math.cos(lon2-lon1);
     c = Math.acos(Math.max(-1.0, Math.min(1.0, c)));
     // The radius is in meters, so the result is in meters, matching getRadius.
     c = c*6378137.0; //Earth radius

     return c;
    }

/**
 * Format the values of this point as "(lon <i>longitude</i>, lat <i>latitude</i>)" for debug/printing purposes.
 *
 * @return String Longitude value followed by latitude value.
 */
    public synchronized String toString()
    {
        // Longitude is printed before latitude, and unset coordinates print as NaN.
        return (new StringBuffer()).append("(lon ").append(this.m_lon).append(", lat ").append(this.m_lat).append(")").
               toString();
    }

/**
 * Set the label for this point to be <i>name</i>.
 *
 * @param name New label for this point.
 */
    public synchronized void setLabel(String name)
    {
        this.m_label = name;
    }

/**
 * Set the latitude for this point to be <i>latitude</i>.
 *
 * @param latitude New latitude for this point.
 */
    public synchronized void setLatitude(double latitude)
    {
        this.m_lat = latitude;
    }

/**
 * Set the longitude for this point to be <i>longitude</i>.
 *
 * @param longitude New longitude for this point.
 */
    public synchronized void setLongitude(double longitude)
    {
        this.m_lon = longitude;
    }

/**
 * Set the uncertainty radius (in meters) for this point to be <i>radius</i>.
 *
 * @param radius New radius for this point.
 */
    public synchronized void setRadius(double radius)
    {
        this.m_radiusInMeters = radius;
    }

}
