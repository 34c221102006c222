/*
 * Sends routing and ranking requests to a SOAP service. Both public computeRoute overloads feed
 * one private method. That method serializes the endpoints, way points and settings into
 * Documents, passes them to makeCall by parameter name, and turns the reply Document back into an
 * object with deserializeDoc. rankByDrivingDistance follows the same path and wraps the returned
 * points in a Ranking. getUrn overrides the base class's hook with this router's URN.
 */
package oracle.wireless.spatial.soap;

import java.util.Locale;

import oracle.wireless.model.Location;
import oracle.wireless.model.Point;
import oracle.wireless.spatial.Ranking;
import oracle.wireless.spatial.router.Router;
import oracle.wireless.spatial.router.RoutingResult;
import oracle.wireless.spatial.router.RoutingSettings;

import org.w3c.dom.Document;

/**
 * Implements Router by passing each request to makeCall, in the same way as LbsSoapClientGeocoder.
 */
public class LbsSoapClientRouter extends LbsSoapClient implements Router
{
    protected final String m_urn = "urn:LbsSoapServiceRouter";

    public LbsSoapClientRouter(String providerName, String providerImpl,
                               String url, String userName,
                               String userPassword, String parameters,
                               String isoLocales, String corporateURL,
                               String serviceVersion, String corporateLogoURL)
    {
       super(providerName, providerImpl, url,
             userName, userPassword, parameters, isoLocales,
             corporateURL, serviceVersion, corporateLogoURL);
    }

    public RoutingResult computeRoute(Point src, Point dst, Point[] wayPt,
                                      RoutingSettings settings, Locale responseLocale)
    {
        return computeRoute(src, dst, wayPt, Point.class, settings, responseLocale);
    }

    /**
     * Location arguments fit the Point parameters because Location is a subtype of Point; defClass
     * keeps the caller's type for serialize.
     */
    public RoutingResult computeRoute(Location src, Location dst, Location[] wayPt,
                                      RoutingSettings settings, Locale responseLocale)
    {
        return computeRoute(src, dst, wayPt, Location.class, settings, responseLocale);
    }

    private RoutingResult computeRoute(Point src, Point dst, Point[] wayPt, Class defClass,
                                       RoutingSettings settings, Locale responseLocale)
    {
        // The three arrays are parallel, so names, classes and values must stay in the same order.
        // A null locale is sent as null, otherwise as its toString, e.g. Locale.US as "en_US".
        return (RoutingResult) deserializeDoc((Document) makeCall("computeRoute",
                new String[] {"src", "dst", "wayPts", "settings", "locale"},
                new Class[] {Document.class, Document.class, Document.class, Document.class, String.class},
                new Object[] {serialize(src, defClass), serialize(dst, defClass), serialize(wayPt, defClass),
                              serialize(settings), responseLocale == null ? null : responseLocale.toString()}));
    }

    public Ranking rankByDrivingDistance(Point ctr, Point[] routees)
    {
        Point[] ranked = (Point[]) deserializeDoc((Document) makeCall("rankByDrivingDistance",
                new String[] {"ctr", "routees"},
                new Class[] {Document.class, Document.class},
                new Object[] {serialize(ctr, Point.class), serialize(routees, Point.class)}));
        // A null reply from the service gives a null Ranking rather than an empty one.
        return ranked == null ? null : new Ranking(ranked);
    }

    public String xmlRoute(Document xmlRequest)
    {
        return null;
    }

    protected String getUrn()
    {
        return m_urn;
    }
}
