package oracle.wireless.spatial.router;

import java.util.Locale;

import oracle.wireless.model.Location;
import oracle.wireless.model.Point;
import oracle.wireless.spatial.Ranking;

import org.w3c.dom.Document;

/**
 * The main station for computing routes.<br>
 * The Router calculates the best route between the source location and the
 * destination location following any waypoints specified. Along with the best travel route,
 * this operation returns turn-by-turn directions and maneuver maps.<br>
 *
 * @see         oracle.wireless.spatial.router.Maneuver
 * @see         oracle.wireless.spatial.router.RoutingSettings
 * @see         oracle.wireless.spatial.router.RoutingResult
 */
public interface Router
{
/**
 * Calculates a route from a source location to a destination location, passing one or more waypoints.
 *
 * @param src           The source location.
 * @param dst           The destination location.
 * @param wayPt         The array of waypoints to get to the destination.
 * @param settings      The global settings to use during routing.
 * @param responseLocale The locale to use in the response.
 * @return              A RoutingResult object describing the computed route.
 */
    public RoutingResult computeRoute(Point src, Point dst, Point[] wayPt,
                                      RoutingSettings settings, Locale responseLocale);

/**
 * Calculates a route from a source location to a destination location, passing one or more waypoints.
 *
 * @param src           The source location.
 * @param dst           The destination location.
 * @param wayPt         The array of waypoints to get to the destination.
 * @param settings      The global settings to use during routing.
 * @param responseLocale The locale to use in the response.
 * @return              A RoutingResult object describing the computed route.
 */
    public RoutingResult computeRoute(Location src, Location dst, Location[] wayPt,
                                      RoutingSettings settings, Locale responseLocale);

/**
 * Use this method for route calculations to be used in driving direction applications.
 *
 * @param ctr      The center point.
 * @param routees  The points to rank.
 * @return         The ranking of the points by driving distance.
 */
    public Ranking rankByDrivingDistance(Point ctr, Point[] routees);

/**
 * xmlRoute lets you specify in an xml file all the parameters required for the routing operation.
 *
 * @param xmlRequest  The routing request document.
 * @return            The routing response.
 */
    public String xmlRoute (Document xmlRequest);
}
