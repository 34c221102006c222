/*
 * Checks the map geometry helpers. A BoundingBox is built from points or from explicit edges. A
 * MapScale turns a box and a pixel size into area per pixel, or into the angle that a map of a
 * fixed scale covers.
 */
package oracle.wireless.spatial.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import oracle.wireless.model.Point;
import oracle.wireless.spatial.core.PointImpl;

import org.junit.jupiter.api.Test;

class MapGeometryTest
{
    @Test
    void boundingBoxAddsAMarginAndPadsASinglePoint()
    {
        // The longitude span of 10 gives 9.0 and 21.1, and the latitude span of 2 gives 39.8 and
        // 42.22, so the upper margins (1.1, 0.22) are larger than the lower ones (1.0, 0.2); the
        // null entry is expected to be skipped.
        BoundingBox box = new BoundingBox(new Point[] {new PointImpl(10, 40), null, new PointImpl(20, 42)});
        assertEquals(9.0, box.minLon, 1e-9);
        assertEquals(21.1, box.maxLon, 1e-9);
        assertEquals(39.8, box.minLat, 1e-9);
        assertEquals(42.22, box.maxLat, 1e-9);
        assertEquals(box.upperLeft.getDistance(box.lowerLeft), box.getVerticalDist(), 1e-9);

        // A lone point has no span, so it is expected to be padded by 0.01: 4.99 below and 5.01
        // above.
        BoundingBox one = new BoundingBox(new Point[] {new PointImpl(5, 5)});
        assertEquals(4.99, one.minLon, 1e-9);
        assertEquals(5.01, one.maxLat, 1e-9);
        // The margin would push the edge below -180, but the expected edge is exactly -180.
        assertEquals(-180, new BoundingBox(new Point[] {new PointImpl(-180, 0), new PointImpl(0, 0)}).minLon);
    }

    @Test
    void mapScaleIsAreaPerPixel()
    {
        BoundingBox box = new BoundingBox(0, 0.01, 0, 0.01);
        MapScale scale = new MapScale(box, 100, 50);
        assertEquals(box.getHorizontalDist() * box.getVerticalDist() / 5000, scale.getSquareMetersPerSquarePixel(), 1e-6);
        // 8192 square metres a pixel: about 90.51 m a side, 800 pixels about 0.011352 rad.
        assertEquals(0.011352, MapScale.SCALE_8K_SQ_METERS_PER_SQ_PIXEL.getVerticalAngleCoveredByMapOfThisScale(new PointImpl(-90.3, 37.6), 800), 1e-6);
        assertEquals(Math.sqrt(64) * 100 / 6378137,
                     MapScale.SCALE_64_SQ_METERS_PER_SQ_PIXEL.getVerticalAngleCoveredByMapOfThisScale(new Point[] {new PointImpl(0, 0), new PointImpl(10, 10)}, 100), 1e-12);
    }
}
