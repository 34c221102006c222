package oracle.wireless.spatial.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PointImplTest
{
    @Test
    void distanceIsTheGreatCircleInMetres()
    {
        assertEquals(111319.49, new PointImpl(0, 0).getDistance(new PointImpl(1, 0)), 0.01);
        // A degree of longitude shrinks with the cosine of the latitude.
        assertEquals(111319.49 / 2, new PointImpl(10, 60).getDistance(new PointImpl(11, 60)), 30);
        PointImpl here = new PointImpl(-81.4, 30.34);
        assertEquals(0, here.getDistance(here), 1e-6);
        // A location without geometry has no distance.
        assertTrue(Double.isNaN(new LocationImpl(null, null, "1 Main St", null, null, null).getDistance(new PointImpl(0, 0))));
    }
}
