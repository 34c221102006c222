package oracle.wireless.spatial.router;

import java.awt.Image;
import java.io.Serializable;
import java.net.URL;

import oracle.wireless.model.Point;

/**
 * Encapsulates the data that is returned by the router for the result of
 * a route. This object is not editable once it is built.<br>
 * This object is used by the Router to return maneuver info, total time distance info,
 * and the overview map for the route.<br>
 *
 * @see         Router
 * @see         Maneuver
 */
public class RoutingResult implements Serializable
{
/**
 * Miles units.
 */
    public static final int MILES         = 1;

/**
 * Kilometers units.
 */
    public static final int KILOMETERS    = 2;

/**
 * Second units.
 */
    public static final int SECOND  = 3;

/**
 * Minutes units.
 */
    public static final int MINUTE   = 4;

/**
 * Hours units.
 */
    public static final int HOUR     = 5;

/**
 * Meters units.
 */
    public static final int METERS     = 6;

/**
 * The distance unit.
 */
    private final int m_distanceUnit;

/**
 * The time unit.
 */
    private final int m_timeUnit;

/**
 * Total trip time, in minutes.
 */
    private final double m_time;

/**
 * Total trip distance, in meters.
 */
    private final double m_distance;

/**
 * The array of maneuvers to reach the destination.
 */
    private final Maneuver[] m_maneuvers;

/**
 * The images that are used for the map in this route computation.
 */
    private final Image[] m_overviewMap;

/**
 * The Url of the maps for this route, can be null.
 */
    private final URL[] m_overviewMapURL;

/**
 * The geometry returned from the router, where each element is a representation
 * of the polyline segment in a list of points.
 */
    private final Point[] m_geometry;  //each point is a segment in (polygon(s))

    /**
     * Normalizes time to minutes and distance to meters. Afterwards the stored units are always
     * MINUTE and METERS, whatever units were passed in.
     */
    public RoutingResult(double time,
                         int timeUnit,
                         double distance,
                         int distUnit,
                         Point[] geometry,
                         Maneuver[] maneuvers,
                         Image[] overviewMaps,
                         URL[] overviewMapURLs)
    {

        // timeUnit must be SECOND, MINUTE or HOUR. For example, 90 seconds becomes 1.5 minutes and
        // 2 hours becomes 120.
        switch (timeUnit) // first from time unit to minute
        {
          case RoutingResult.SECOND:
              m_time = time / 60;
              break;
          case RoutingResult.MINUTE:
              m_time = time;
              break;
          case RoutingResult.HOUR:
              m_time = time * 60;
              break;
          // Distance codes such as MILES or METERS are rejected here, because the time and
          // distance constants share one numbering.
          default:
              throw new RuntimeException("invalid route time unit");
        }

        // The unit is set after conversion, so getTimeUnit reports MINUTE, never the caller's
        // unit.
        m_timeUnit = RoutingResult.MINUTE; //then in minutes

        // Uses the same factors as Maneuver; for example, 3 km becomes 3000.0 and 1 mile becomes
        // 1609.0.
        switch (distUnit)
        {
          case RoutingResult.MILES:
              m_distance = distance * 1609;
              break;
          case RoutingResult.KILOMETERS:
              m_distance = distance * 1000;
              break;
          case RoutingResult.METERS:
              m_distance = distance;
              break;
          default:
              throw new RuntimeException("invalid route distance unit");
        }

        m_distanceUnit = METERS; //then in meters

        m_geometry = geometry;
        m_maneuvers = maneuvers;
        m_overviewMap = overviewMaps;
        m_overviewMapURL = overviewMapURLs;
    }

/**
 * Gets the total time to get to the destination, in minutes.
 * @return The time to reach the destination.
 */
    public double getTime()
    {
        return m_time;
    }

/**
 * Gets the total time to get to the destination, in minutes.
 * @return The time to reach the destination in Minutes.
 */
    public double getTimeInMinutes()
    {
        // The constructor only ever sets MINUTE, so this check holds and the method returns the
        // same value as getTime.
        if (m_timeUnit != MINUTE) throw new RuntimeException();
        return m_time;
    }

/**
 * Gets the distance to reach the destination, in meters.
 * @return The distance to travel to the destination.
 */
    public double getDistance()
    {
        return m_distance;
    }

/**
 * Gets the distance to reach the destination, in meters.
 * @return The distance to travel to the destination.
 */
    public double getDistanceInMeters()
    {
        if (m_distanceUnit != METERS) throw new RuntimeException();
        return m_distance;
    }

/**
 * Gets the time unit type (Second, Minute or Hour) of the RoutingResult object.
 * @return The time unit
 */
    public int getTimeUnit()
    {
        return m_timeUnit;
    }

/**
 * Gets the time unit label (Second, Minute or Hour) of the RoutingResult object.
 * @return The time unit label
 */
    public String getTimeUnitString()
    {
        // Unknown codes give an empty label. With the fixed minute unit this yields "Minutes".
        return (  (getTimeUnit() == RoutingResult.SECOND)  ?
                  "Seconds":
                  (getTimeUnit() == RoutingResult.HOUR)    ?
                  "Hours" :
                  (getTimeUnit() == RoutingResult.MINUTE)  ?
                  "Minutes" : "");
    }

/**
 * Gets the distance unit type (Miles, Kilometers or Meters) of the RoutingResult object.
 * @return The distance unit
 */
    public int getDistanceUnit()
    {
        return m_distanceUnit;
    }

/**
 * Gets the distance unit label (Miles, Kilometers or Meters) of the RoutingResult object.
 * @return The distance unit label
 */
    public  String getDistanceUnitString()
    {
        // Any code other than KILOMETERS or METERS falls through to "Miles". With distances
        // normalized to meters it yields "M".
        return ( (getDistanceUnit() == RoutingResult.KILOMETERS) ?
                 "KM" :
                 (getDistanceUnit() == RoutingResult.METERS)            ?
                 "M":"Miles");
    }

/**
 * Gets the array of maneuvers to reach the destination.
 * @return The array of maneuvers to reach the destination.
 */
    public Maneuver[] getManeuvers()
    {
        return m_maneuvers;
    }

/**
 * Gets the URL of the image that is used for the map in this route computation.
 * @return The URL of the image that is used for the map in this route computation.
 */
public URL[] getOverviewMapURL()
    {
        return m_overviewMapURL;
    }

/**
 * Gets the image that is used for the map in this route computation.
 * @return The image that is used for the map in this route computation.
 */
public Image[] getOverviewMap()
    {
        return m_overviewMap;
    }

/**
 * Gets the geometry returned from the router, where each element is a representation
 * of the polyline segment in a list of points.
 * @return The geometry returned from the router.
 */
    public Point[] getOverviewGeometry()
    {
        return m_geometry;
    }

	public String toString()
	{
	    return toString(true, false);
	}

    /**
     * Both flags are passed on to every maneuver's toString. The overview geometry is printed only
     * when reqGeometry is set and geometry is present.
     */
    public String toString (boolean reqMapURL, boolean reqGeometry)
    {
        String resultStr =
          "Total distance: " + getDistance() + " " + getDistanceUnitString() +  "\n"
          + "Total time:     " + getTime() + " " + getTimeUnitString() +  "\n";

          URL[] overViewURLs = getOverviewMapURL();
          // A null URL array prints no URL lines. Numbering starts at OverviewMapURL0.
          if (overViewURLs != null)
          {
              int num = overViewURLs.length;
              for (int i = 0; i < num; i++)
              {
                  resultStr +=  "OverviewMapURL" + i + ": " + overViewURLs[i] + "\n";
              }
          }

        resultStr += "Maneuvers: " + "\n";

        // Requires a non-null maneuver array with non-null elements.
        for (int i=0; i < m_maneuvers.length; i++)
        {
            resultStr += m_maneuvers[i].toString(reqMapURL, reqGeometry);
        }

            // Unlike Maneuver, missing geometry prints nothing here rather than "geometry N/A".
            if (reqGeometry && m_geometry != null)
            {
                for (int i=0; i < m_geometry.length; i++)
                {
                    resultStr += "lon: " + m_geometry[i].getLongitude() + " " ;
                    resultStr += "lat: " + m_geometry[i].getLatitude() + " " ;
                    resultStr += "\n";
                }
            }
        return(resultStr);
    }
}
