package oracle.wireless.spatial;

import oracle.wireless.model.Point;

public class Ranking
{
    protected final Point[] m_points;

/**
 * Construct a ranking with the given ranked points.
 *
 * @param locations Points in <code>Point</code> array format. This represents the list of ranked points. The higher the index of the point, the lower its rank.
 */
    public Ranking(Point[] locations)
    {
        // The array is kept as given, not copied. Index 0 holds the highest rank, and later
        // changes by the caller show through getRankedPoints.
        this.m_points = locations;
    }

/**
 * Get the ranked points.
 * @return ranking points from the order of higher rank to lower rank
 */
    public Point[] getRankedPoints()
    {
        return m_points;
    }

}
