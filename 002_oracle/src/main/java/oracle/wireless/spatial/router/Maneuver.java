package oracle.wireless.spatial.router;

import java.awt.Image;
import java.io.Serializable;
import java.net.URL;

import oracle.wireless.model.Point;

/**
 * Encapsulates the data that is returned by the router for the maneuver info
 * of the route.<br>
 * This object is not editable once it is built.<br>
 * This object is used by the Router to return route or sub-route information.<br>
 *
 * @see         Router
 * @see         RoutingResult
 */
public class Maneuver implements Serializable
{

/**
 * Text describing the maneuver.
 */
    private final String m_narrative;

/**
 * Maneuver distance represented in meters.
 */
    private final double m_distance;

/**
 * The image that is used for the map for this maneuver.
 */
    private final Image m_mapImg;

/**
 * The URL of the map image for this maneuver.
 */
    private final URL m_mapImgURL;

/**
 * The geometry for the maneuver in a Point array, where each element is a representation
 * of the polyline segment in a list of points.
 */
    private final Point[] m_geometry;  //each point is a segment in (polyline(s))

    /**
     * Stores the distance in meters. distUnit must be MILES, KILOMETERS or METERS; for example,
     * 2.5 miles is stored as 4022.5. Narrative, image, URL and geometry are kept as passed.
     */
    public Maneuver(String narrative,
                    double distance,
                    int distUnit,
                    Image mapImg,
                    URL mapImgURL,
                    Point[] geometry)
    {
        m_narrative = narrative;
        switch (distUnit)
        {
          case RoutingResult.MILES:
              // Uses 1609 meters per mile, so 2 miles becomes 3218.0.
              m_distance = distance * 1609;
              break;
          case RoutingResult.KILOMETERS:
              m_distance = distance * 1000;
              break;
          case RoutingResult.METERS:
              m_distance = distance;
              break;
          // Any other code is rejected before the object exists, including the RoutingResult time
          // units SECOND, MINUTE and HOUR.
          default:
              throw new RuntimeException("invalid maneuver distance unit");
        }
        m_mapImg = mapImg;

        m_mapImgURL = mapImgURL;
        // May be null; toString(…, true) then prints "geometry N/A" instead of points.
        m_geometry = geometry;
    }

/**
 * Gets the text describing the maneuver, such as following directions.
 * @return The maneuver description.
 */

    public String getNarrative()
    {
        return m_narrative;
    }

/**
 * Gets the maneuver distance represented in meters.
 * @return The distance of this maneuver.
 */
    public double getDistance()
    {
        // The constructor always normalizes to meters, so this returns the same value as
        // getDistanceInMeters.
        return m_distance;
    }

/**
 * Gets the maneuver distance represented in meters.
 * @return The distance of this maneuver.
 */
    public double getDistanceInMeters()
    {
        return m_distance;
    }

/**
 * Gets the Image that is used for the map for this maneuver.
 * @return The image that represents the map for this maneuver.
 */
    public Image getManeuverMap()
    {
        return m_mapImg;
    }

/**
 * Gets the URL that is used for the map for this maneuver.
 * @return The URL of the image that represents the map for this maneuver.
 */
    public URL getManeuverMapURL()
    {
        return m_mapImgURL;
    }

/**
 * Gets the geometry for the maneuver in a Point array, where each element
 * is a representation of the polyline segment in a list of points.
 * @return The Point array representing the polygon for the maneuver.
 */
    public Point[] getManeuverGeometry()
    {
        return m_geometry;
    }

	public String toString()
	{
	    return toString(true, false);
	}

    /**
     * The distance and narrative lines are always printed. reqMapURL adds the map URL line, and
     * reqGeometry adds one lon/lat line per point.
     */
    public String toString (boolean reqMapURL, boolean reqGeometry)
    {
        String resultStr = "  --- Maneuver --- \n"
                + "  Distance:    " + getDistance() + "\n"
          + "  Narrative: " + "  " + getNarrative() + "\n";
        if (reqMapURL)
            resultStr += "  Map URL:     " + getManeuverMapURL() + "\n";
        if (reqGeometry)
        {
            resultStr += "  Map geom:  \n";
            // A null geometry prints a placeholder line rather than failing.
            if (m_geometry != null)
            {
                for (int i=0; i < m_geometry.length; i++)
                {
                    resultStr += "lon: " + m_geometry[i].getLongitude() + " " ;
                    resultStr += "lat: " + m_geometry[i].getLatitude() + " " ;
                    resultStr += "\n";
                }
            }
            else
                resultStr += "geometry N/A\n";
        }
        return(resultStr);
    }
}
