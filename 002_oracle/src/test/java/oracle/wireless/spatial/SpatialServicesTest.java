/*
 * Tests the geocoder, mapper, router and yellow-pages finder that SpatialManager hands out. They
 * run against a loopback SOAP location server started on a free port and loaded from a data file,
 * so every expected name, number and coordinate comes from that data. SpatialManager.set points
 * the shared services at the server once, before any test. Map tests download each image URL and
 * decode it to check its size.
 */
package oracle.wireless.spatial;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Locale;

import javax.imageio.ImageIO;

import oracle.wireless.imagex.ImageFormats;
import oracle.wireless.model.ExtendedLocation;
import oracle.wireless.model.Location;
import oracle.wireless.model.Point;
import oracle.wireless.spatial.mapper.BoundingBox;
import oracle.wireless.spatial.mapper.Map;
import oracle.wireless.spatial.mapper.MapScale;
import oracle.wireless.spatial.router.Maneuver;
import oracle.wireless.spatial.router.RoutingResult;
import oracle.wireless.spatial.router.RoutingSettings;
import oracle.wireless.spatial.server.LbsSoapServer;
import oracle.wireless.spatial.yp.YPBusiness;
import oracle.wireless.spatial.yp.YPCategory;
import oracle.wireless.spatial.yp.YPFinder;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The spatial services as SpatialManager hands them out, against the loopback LBS server and
 * its data set (stubs/oracle/wireless/spatial/server/lbs-data.txt).
 */
class SpatialServicesTest
{
    /**
     * Shared by all tests; started before the first and stopped after the last.
     */
    static LbsSoapServer server;

    @BeforeAll
    static void start() throws Exception
    {
        // Port 0 picks a free port; the data file path is resolved against the working directory.
        server = new LbsSoapServer(0, new File("stubs/oracle/wireless/spatial/server/lbs-data.txt"));
        // Set once before any test asks for a service, so every getter below talks to this server.
        SpatialManager.set(server.getURL(), "user", "secret");
    }

    @AfterAll
    static void stop()
    {
        server.stop();
    }

    static Location address(String line1, String city, String state)
    {
        // Only the first address line, city, state and country US are filled in; every other field
        // is null.
        return SpatialManager.createLocation(null, null, line1, null, city, state, null, null, "US");
    }

    static BufferedImage image(String url) throws Exception
    {
        // ImageIO.read downloads and decodes the image; it returns null when no reader fits, which
        // would make the size checks throw.
        return ImageIO.read(new URL(url));
    }

    @Test
    void geocodesAddressesByHouseNumberAlongTheStreet()
    {
        // Lower-case "main street" still matches, and the result is written in the data's form as
        // "Main St".
        Location[] found = SpatialManager.getGeocoder().geocodeAddress(address("150 main street", "Riverton", "MN"), "normal");
        assertEquals(1, found.length);
        assertEquals("150 Main St", found[0].getAddressLine1());
        assertEquals("55401", found[0].getPostalCode());
        assertEquals("150", ((ExtendedLocation) found[0]).getHouseNumber());
        // The longitude is interpolated along the street: 50/98 of 0.01 degrees east of -93.27,
        // about -93.2649.
        assertEquals(-93.27 + 0.01 * 50 / 98, found[0].getLongitude(), 1e-9);
        assertEquals(44.97, found[0].getLatitude(), 1e-9);

        Location[][] both = SpatialManager.getGeocoder().geocodeAddresses(new Location[] {
            address("120 Shore Dr", "Lakeside", null), address("7 Nowhere Rd", "Riverton", "MN")}, "normal");
        assertEquals("Lakeside", both[0][0].getCity());
        // An address that is not found gives a null row in the batch result while the other rows
        // are still filled.
        assertNull(both[1]);
    }

    @Test
    void geocodedLocationKeepsBothCrossStreets()
    {
        Location[] found = SpatialManager.getGeocoder().geocodeAddress(address("130 Oak St", "Riverton", "MN"), "normal");
        assertArrayEquals(new String[] {"1st Ave", "2nd Ave"}, ((ExtendedLocation) found[0]).getStreetNames());
    }

    @Test
    void addressMissingFromTheGazetteerHasNoCandidates()
    {
        assertNull(SpatialManager.getGeocoder().geocodeAddress(address("999 Main St", "Riverton", "MN"), "normal"));
        assertNull(SpatialManager.getGeocoder().geocodeAddress(address("150 Main St", "Hudson", "WI"), "normal"));
        // When no address in the batch is found, the whole result is null rather than an array of
        // null rows.
        assertNull(SpatialManager.getGeocoder().geocodeAddresses(new Location[] {
            address("999 Main St", "Riverton", "MN"), address("7 Nowhere Rd", "Riverton", "MN")}, "normal"));
    }

    @Test
    void reverseGeocodesPointsToTheNearestAddress()
    {
        Location[] at = SpatialManager.getGeocoder().reverseGeocodePoint(SpatialManager.createPoint(-93.2655, 44.9702));
        assertEquals("144 Main St", at[0].getAddressLine1());
        Location[][] both = SpatialManager.getGeocoder().reverseGeocodePoints(new Point[] {
            SpatialManager.createPoint(-93.2655, 44.9702), SpatialManager.createPoint(-93.1001, 44.9690)});
        assertEquals("144 Main St", both[0][0].getAddressLine1());
        // The house number is stripped before comparing, so only the street name and the state are
        // checked.
        assertEquals("Front St", both[1][0].getAddressLine1().replaceAll("^\\d+ ", ""));
        assertEquals("WI", both[1][0].getState());
    }

    @Test
    void geocodesTelephoneNumbers()
    {
        // Parentheses and spaces in the number are accepted; with true the result carries
        // coordinates.
        Location ann = SpatialManager.getGeocoder().geocodeTelephone("(612) 555-0150", true);
        assertEquals("Ann Smith", ann.getCompanyName());
        assertEquals("130 Oak St", ann.getAddressLine1());
        assertEquals(44.98, ann.getLatitude(), 1e-9);
        // With false the location comes back without coordinates, so its latitude is NaN.
        assertTrue(Double.isNaN(SpatialManager.getGeocoder().geocodeTelephone("612-555-0150", false).getLatitude()));

        Location[] two = SpatialManager.getGeocoder().geocodeTelephones(new String[] {"715-555-0301", "000"}, true);
        assertEquals("Hudson Auto Repair", two[0].getCompanyName());
        // An unknown number gives a null entry in the batch.
        assertNull(two[1]);
    }

    @Test
    void reverseGeocodesTelephoneNumbers()
    {
        assertArrayEquals(new String[] {"612-555-0150"},
                          SpatialManager.getGeocoder().reverseGeocodeTelephone(address("130 Oak St", "Riverton", "MN")));
        String[][] both = SpatialManager.getGeocoder().reverseGeocodeTelephones(new Location[] {
            address("150 Main St", "Riverton", null), address("160 Lake Rd", "Lakeside", null)});
        assertArrayEquals(new String[] {"612-555-0101"}, both[0]);
        assertArrayEquals(new String[] {"651-555-0250"}, both[1]);
    }

    @Test
    void mapsForPointsWithSizeBoxAndScale() throws Exception
    {
        Point a = SpatialManager.createPoint(-93.265, 44.975), b = SpatialManager.createPoint(-93.19, 44.98);
        Map one = SpatialManager.getMapper().getMap(a, ImageFormats.GIF, 200, 100, true);
        BufferedImage img = image(one.getMapUrl());
        assertEquals(200, img.getWidth());
        assertEquals(100, img.getHeight());
        // The upper corners bound the point's longitude and the left corners bound its latitude,
        // so the point lies inside the map.
        assertTrue(one.getUpperLeftCorner().getLongitude() < a.getLongitude() && a.getLongitude() < one.getUpperRightCorner().getLongitude());
        assertTrue(one.getLowerLeftCorner().getLatitude() < a.getLatitude() && a.getLatitude() < one.getUpperLeftCorner().getLatitude());

        img = image(SpatialManager.getMapper().getMapURL(new Point[] {a, b}, ImageFormats.BMP, -93.3, -93.1, 44.9, 45.0, 300, 150, false));
        assertEquals(300, img.getWidth());

        // 64 square metres per square pixel: 8 m a pixel, so 100 pixels span 800 m.
        Map scaled = SpatialManager.getMapper().getMap(new Point[] {a, b}, ImageFormats.GIF, MapScale.SCALE_64_SQ_METERS_PER_SQ_PIXEL, 100, 50, false);
        // 100 pixels at 8 m a pixel span 800 m, and 50 pixels span 400 m; the tolerances are 1%.
        assertEquals(800, scaled.getLowerLeftCorner().getDistance(scaled.getLowerRightCorner()), 8);
        assertEquals(400, scaled.getLowerLeftCorner().getDistance(scaled.getUpperLeftCorner()), 4);

        BoundingBox box = new BoundingBox(-93.27, -93.25, 44.97, 44.98);
        img = image(SpatialManager.getMapper().getMapURL(a, ImageFormats.WBMP, box.minLon, box.maxLon, box.minLat, box.maxLat, MapScale.SCALE_64_SQ_METERS_PER_SQ_PIXEL, false));
        // With a fixed scale the image size follows from the box: each side's distance in metres
        // divided by 8 and rounded.
        assertEquals(Math.round(box.getHorizontalDist() / 8), img.getWidth());
        assertEquals(Math.round(box.getVerticalDist() / 8), img.getHeight());

        // A count of 2 gives a 2 by 2 grid of tile URLs, each tile of the size requested.
        String[][] tiles = SpatialManager.getMapper().getMapURLs(new Point[] {a, b}, ImageFormats.GIF, 120, 80, 2, false);
        assertEquals(2, tiles.length);
        assertEquals(2, tiles[1].length);
        assertNotEquals(tiles[0][0], tiles[1][1]);
        assertEquals(120, image(tiles[1][1]).getWidth());
        // A count of 1 gives a single row of tiles.
        assertEquals(1, SpatialManager.getMapper().getMapURLs(a, ImageFormats.GIF, box.minLon, box.maxLon, box.minLat, box.maxLat, 50, 50, 1, false).length);
    }

    static RoutingResult route(boolean withWaypoint)
    {
        // Passing null instead of an array means a route with no waypoint.
        Location[] way = withWaypoint ? new Location[] {address("290 Elm St", "Riverton", "MN")} : null;
        return SpatialManager.getRouter().computeRoute(address("110 Main St", "Riverton", "MN"),
                address("120 Shore Dr", "Lakeside", "MN"), way, new RoutingSettings(true, true), Locale.US);
    }

    @Test
    void computesRoutesBetweenLocationsThroughWaypoints()
    {
        RoutingResult direct = route(false), around = route(true);
        // The waypoint detour must add more than a kilometre to the direct route.
        assertTrue(around.getDistanceInMeters() > direct.getDistanceInMeters() + 1000);
        double sum = 0;
        for (Maneuver m : around.getManeuvers())
            sum += m.getDistanceInMeters();
        // The maneuver distances add up to the route distance, within 1e-6.
        assertEquals(around.getDistanceInMeters(), sum, 1e-6);
        assertTrue(around.getTimeInMinutes() > direct.getTimeInMinutes());
        assertTrue(around.getManeuvers()[0].getNarrative().startsWith("Start out on"));
        assertTrue(around.getManeuvers()[around.getManeuvers().length - 1].getNarrative().endsWith("Route 7"));
        Point[] geom = around.getOverviewGeometry();
        // The overview geometry starts at the start longitude and ends at the destination
        // longitude.
        assertEquals(-93.27, geom[0].getLongitude(), 1e-9);
        assertEquals(-93.19, geom[geom.length - 1].getLongitude(), 1e-9);
        assertNotNull(around.getOverviewMapURL()[0]);
    }

    @Test
    void ranksPointsByDrivingDistance()
    {
        Point hudson = SpatialManager.createPoint(-93.1, 44.965), lakeside = SpatialManager.createPoint(-93.19, 44.982);
        Point riverton = SpatialManager.createPoint(-93.25, 44.99);
        // The result is ordered nearest first, whatever the order of the input points.
        Point[] ranked = SpatialManager.getRouter().rankByDrivingDistance(SpatialManager.createPoint(-93.27, 44.97),
                new Point[] {hudson, lakeside, riverton}).getRankedPoints();
        assertEquals(-93.25, ranked[0].getLongitude());
        assertEquals(-93.19, ranked[1].getLongitude());
        assertEquals(-93.1, ranked[2].getLongitude());
    }

    @Test
    void routeAndManeuverMapUrls() throws Exception
    {
        RoutingResult r = route(false);
        Maneuver first = r.getManeuvers()[0];
        // The route map comes back 320 pixels wide.
        assertEquals(320, image(SpatialManager.getMapper().getMapURL(r, true)).getWidth());
        assertNotNull(image(SpatialManager.getMapper().getMapURL(first, false)));
        String[][] routeTiles = SpatialManager.getMapper().getMapURLs(r, 2, false);
        String[][] maneuverTiles = SpatialManager.getMapper().getMapURLs(first, 2, false);
        assertEquals(2, routeTiles.length);
        // Tiles for the whole route and for its first maneuver have different URLs.
        assertNotEquals(routeTiles[0][0], maneuverTiles[0][0]);
        assertNotNull(image(routeTiles[1][0]));
    }

    /**
     * Joins the company names with commas; a null or empty array gives an empty string, so an
     * empty result compares equal to "".
     */
    static String names(YPBusiness[] found)
    {
        StringBuilder s = new StringBuilder();
        // The null check sits in the loop condition, so a null array simply runs no iterations.
        for (int i = 0; found != null && i < found.length; i++)
            s.append(i > 0 ? "," : "").append(found[i].getCompanyName());
        return s.toString();
    }

    @Test
    void findsBusinesses()
    {
        YPFinder yp = SpatialManager.getYPFinder();
        YPCategory pizza = YPCategory.fromFullyQualifiedName("Food/Restaurants/Pizza");
        // Both answers are Boolean objects; either call could also return null, which these checks
        // would catch.
        assertEquals(Boolean.TRUE, yp.anyBusinessesInCity(pizza, "Riverton", "MN", null));
        assertEquals(Boolean.FALSE, yp.anyBusinessesInState(pizza, "WI", "US"));
        YPBusiness[] inCity = yp.getBusinessesInCity(pizza, "Lakeside", "MN", null, Locale.US);
        assertEquals("Shore Pizza", names(inCity));
        assertEquals("651-555-0202", inCity[0].getTelephone());
        Point c1 = SpatialManager.createPoint(-93.25, 44.97);
        assertEquals("Fresh Market,Route 7 Fuel", names(yp.getBusinessesInRadius("Retail", c1, 1.0, Locale.US)));
        Point[] route7 = {c1, SpatialManager.createPoint(-93.22, 44.97), SpatialManager.createPoint(-93.19, 44.972)};
        // The cast picks the String-category overload for a null category.
        assertEquals("Route 7 Fuel", names(yp.getBusinessesInCorridor((String) null, route7, 0.1, Locale.US)));
        // The two nearest businesses are listed nearest first.
        assertEquals("Shore Pizza,Luigi's Pizza", names(yp.getNearestNBusinesses(pizza, SpatialManager.createPoint(-93.19, 44.972), 2, null)));
        assertEquals("Luigi's Pizza,Golden Wok,Corner Cafe", names(yp.getBusinessesInSameCity("Restaurant", address("1 Main St", "Riverton", "MN"), null)));
    }

    @Test
    void navigatesCategories()
    {
        YPFinder yp = SpatialManager.getYPFinder();
        YPCategory root = yp.getCategoryAtRoot();
        assertTrue(root.isRoot());
        assertEquals(3, root.getSubCategories().length);
        // Subcategory lookup ignores case: "food" finds "Food".
        YPCategory food = root.getSubCategory("food");
        assertEquals("Food", food.getName());
        assertFalse(food.isLeaf());
        YPCategory pizza = yp.getCategoryAtPath(new String[] {"Food", "Restaurants", "Pizza"});
        assertTrue(pizza.isLeaf());
        // The parent's name is its full path, not just the last segment.
        assertEquals("Food/Restaurants", pizza.getParentCategory().getName());
        assertEquals(1, food.getCategoriesMatchingName("pizza").length);
        // Categories can also be found by a code and the name of its code system; the result is a
        // collection, so its size is checked.
        assertEquals(3, yp.getCategoriesByID("5812", "SIC").size());
    }
}
