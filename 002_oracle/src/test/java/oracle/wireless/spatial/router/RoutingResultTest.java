/*
 * Checks that RoutingResult and Maneuver store time in minutes and distance in metres whatever
 * unit they are given, and that they reject a unit of the wrong kind.
 */
package oracle.wireless.spatial.router;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class RoutingResultTest
{
    @Test
    void timesAreKeptInMinutesAndDistancesInMetres()
    {
        // 90 s becomes 1.5 min, and 2 miles becomes 3218 m, which is 1609 m a mile.
        RoutingResult r = new RoutingResult(90, RoutingResult.SECOND, 2, RoutingResult.MILES, null, new Maneuver[0], null, null);
        assertEquals(1.5, r.getTimeInMinutes());
        assertEquals(3218.0, r.getDistanceInMeters());
        assertEquals("Minutes", r.getTimeUnitString());
        assertEquals("M", r.getDistanceUnitString());
        assertEquals(120.0, new RoutingResult(2, RoutingResult.HOUR, 3, RoutingResult.KILOMETERS, null, null, null, null).getTime());
        assertEquals(3000.0, new Maneuver("go", 3, RoutingResult.KILOMETERS, null, null, null).getDistanceInMeters());
        // A distance unit given as the time unit, or a time unit given as a distance unit, is
        // expected to throw.
        assertThrows(RuntimeException.class, () -> new RoutingResult(1, RoutingResult.METERS, 1, RoutingResult.METERS, null, null, null, null));
        assertThrows(RuntimeException.class, () -> new Maneuver("go", 1, RoutingResult.MINUTE, null, null, null));
    }
}
