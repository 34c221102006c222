package oracle.wireless.spatial.mapper;

import oracle.wireless.model.Point;
import oracle.wireless.spatial.core.PointImpl;

/**
 *  MapScale represents the scale of the map that is described in terms of 
 *  square meters of map area per square pixel of the map image. 
 */
public class MapScale
{
    /**
     * Holds the value of the <code>SCALE_1_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_1_SQ_METERS_PER_SQ_PIXEL  = new MapScale( (double) 1   * 1 );
    
    /**
     * Holds the value of the <code>SCALE_2_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_2_SQ_METERS_PER_SQ_PIXEL  = new MapScale( (double) 2   * 1 );
    
    /**
     * Holds value of the <code>SCALE_4_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_4_SQ_METERS_PER_SQ_PIXEL  = new MapScale( (double) 2   * 2 );
    
    /**
     * Holds value of the <code>SCALE_8_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_8_SQ_METERS_PER_SQ_PIXEL  = new MapScale( (double) 4   * 2 );
    
    /**
     * Holds value of the <code>SCALE_16_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_16_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 4   * 4 );
    
    /**
     * Holds value of the <code>SCALE_32_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_32_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 8   * 4 );
    
    /**
     * Holds value of the <code>SCALE_64_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_64_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 8   * 8 );
    
    /**
     * Holds value of the <code>SCALE_128_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_128_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 16  * 8 );
    
    /**
     * Holds value of the <code>SCALE_256_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_256_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 16  * 16 );
    
    /**
     * Holds value of the <code>SCALE_512_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_512_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 32  * 16 );
    
    /**
     * Holds value of the <code>SCALE_1K_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_1K_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 32  * 32 );
    
    /**
     * Holds value of the <code>SCALE_2K_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_2K_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 64 * 32  );
    
    /**
     * Holds value of the <code>SCALE_4K_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_4K_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 64 * 64 );
    
    /**
     * Holds value of the <code>SCALE_8K_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_8K_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 128   * 64 );
    
    /**
     * Holds value of the <code>SCALE_16K_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_16K_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 128   * 128 );
    
    /**
     * Holds value of the <code>SCALE_32K_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_32K_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 256 * 128  );
    
    /**
     * Holds value of the <code>SCALE_64K_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_64K_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 256 * 256  );
    
    /**
     * Holds value of the <code>SCALE_128K_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_128K_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 512 * 256  );
    
    /**
     * Holds value of the <code>SCALE_256K_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_256K_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 512 * 512  );
    
    /**
     * Holds value of the <code>SCALE_512K_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_512K_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 1024    * 512 );
    
    /**
     * Holds value of the <code>SCALE_1M_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_1M_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 1024 * 1024  );
    
    /**
     * Holds value of the <code>SCALE_2M_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_2M_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 2048 * 1024  );
    
    /**
     * Holds value of the <code>SCALE_4M_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_4M_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 2048 * 2048  );
    
    /**
     * Holds value of the <code>SCALE_8M_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_8M_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 4096 * 2048  );
    
    /**
     * Holds value of the <code>SCALE_16M_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_16M_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 4096 * 4096  );
    
    /**
     * Holds value of the <code>SCALE_32M_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_32M_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 8192 * 4096  );
    
    /**
     * Holds value of the <code>SCALE_64M_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_64M_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 8192 * 8192  );
    
    /**
     * Holds value of the <code>SCALE_128M_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_128M_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 16384 * 8192  );
    
    /**
     * Holds value of the <code>SCALE_256M_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_256M_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 16384 * 16384  );
    
    /**
     * Holds value of the <code>SCALE_512M_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_512M_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 32768 * 16384 );
    
    /**
     * Holds value of the <code>SCALE_1G_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_1G_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 32768 * 32768 );
    
    /**
     * Holds value of the <code>SCALE_2G_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_2G_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 65536 * 32768 );
    
    /**
     * Holds value of the <code>SCALE_4G_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_4G_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 65536 * 65536 );
    
    /**
     * Holds value of the <code>SCALE_8G_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_8G_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 131072 * 65536 );
    
    /**
     * Holds value of the <code>SCALE_16G_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_16G_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 131072 * 131072 );
    
    /**
     * Holds value of the <code>SCALE_32G_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_32G_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 262144 * 131072 );
    
    /**
     * Holds value of the <code>SCALE_64G_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_64G_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 262144 * 262144 );
    
    /**
     * Holds value of the <code>SCALE_128G_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_128G_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 524288 * 262144 );
    
    /**
     * Holds value of the <code>SCALE_256G_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_256G_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 524288 * 524288 );
    
    /**
     * Holds value of the <code>SCALE_512G_SQ_METERS_PER_SQ_PIXEL</code> member field.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale SCALE_512G_SQ_METERS_PER_SQ_PIXEL = new MapScale( (double) 1048576 * 524288 );
    
    /**
     * Holds value of the all possible <code>MAP_SCALE</code> member fields.
     * It specifies the amount of meters in each pixel square.
     *
     *  @see #getVerticalAngleCoveredByMapOfThisScale(Point[], int)
     */
    public static final MapScale [] MAP_SCALE_LIST = new MapScale [] {
        MapScale.SCALE_1_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_2_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_4_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_8_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_16_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_32_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_64_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_128_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_256_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_512_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_1K_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_2K_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_4K_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_8K_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_16K_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_32K_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_64K_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_128K_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_256K_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_512K_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_1M_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_2M_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_4M_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_8M_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_16M_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_32M_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_64M_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_128M_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_256M_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_512M_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_1G_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_2G_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_4G_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_8G_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_16G_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_32G_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_64G_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_128G_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_256G_SQ_METERS_PER_SQ_PIXEL,
        MapScale.SCALE_512G_SQ_METERS_PER_SQ_PIXEL
    };
    
    /**
     * Holds value of the <code>m_sqMetersPerSquarePixel</code> member field.
     *
     *  @see #getSquareMetersPerSquarePixel()
     */
    protected final double m_sqMetersPerSquarePixel;

    /**
     * Constructs a MapScale instance that is specified by the size of the bounding box, and the size of the generated map with the region defined in the specified
     * Bounding Box.
     *
     * @param pbb             The <code>BoundingBox</code>.
     * @param widthInPixels   The width (in pixels) of the generated map with the region defined in the bounding box.
     * @param heightInPixels  The height (in pixels) of the generated map with the region defined in the bounding box.
     */
    public MapScale(BoundingBox pbb, final int widthInPixels, final int heightInPixels ){
        // PointImpl takes longitude first. xAxis lies straight north of origin (same longitude,
        // max latitude) and yAxis straight east (same latitude, max longitude). These are the same
        // corners BoundingBox calls upperLeft and lowerRight.
        Point origin = new PointImpl( pbb.minLon, pbb.minLat );
        Point xAxis = new PointImpl( pbb.minLon , pbb.maxLat );
        Point yAxis = new PointImpl( pbb.maxLon , pbb.minLat );
        Point other = new PointImpl( pbb.maxLon , pbb.maxLat );
        
        // deltaX is the east-west span along the south edge and deltaY the north-south span along
        // the west edge. These match BoundingBox.getHorizontalDist and getVerticalDist.
        double deltaX = origin.getDistance( yAxis );
        double deltaY = origin.getDistance( xAxis );
        
        // The result is area per pixel, not a per-axis ratio, so a mismatch between box and image
        // aspect is averaged out. Example: a 1000 m by 500 m box on 100x50 pixels gives 500000 /
        // 5000 = 100 square meters per pixel, i.e. 10 m per pixel side. The pixel product is an
        // int and wraps above 2,147,483,647 before it is widened. A zero width or height divides
        // by 0.0 and yields Infinity or NaN instead of throwing.
        m_sqMetersPerSquarePixel = deltaX*deltaY / ( widthInPixels * heightInPixels );
        
    }
    
    
    /**
    * <p>Constructs a MapScale instance that is specified amount of meters per pixel square.
    * </p>
    *
    * @param sqMetersPerSquarePixel The specified scale in meters^2 per pixel^2
    */
    public MapScale( double sqMetersPerSquarePixel ) {
        // Any double is accepted. A negative value later makes the square root in
        // getVerticalAngleCoveredByMapOfThisScale NaN.
        m_sqMetersPerSquarePixel = sqMetersPerSquarePixel;
    }
    
    /**
     * <p> Gets the SquareMetersPerSquarePixel value of the MapScale 
     * @return squareMetersPerSquarePixel
     * @see #m_sqMetersPerSquarePixel
     * @see #getVerticalAngleCoveredByMapOfThisScale(Point[],int)
     */
    public double getSquareMetersPerSquarePixel()
    {
        // The value is an area. The side length of one pixel in meters is its square root.
        return m_sqMetersPerSquarePixel;
    }
    
    /**
     * Gets the vertical angle represented by a map of this scale, centered on the
     * middle of the extent of the given points. 
     * @param cluster The points whose center the angle is going to be determined around.
     * @param pixelHeight The height of the map in pixels.
     * @return double The vertical angle in radians represented by a map with this MapScale.
     */

    public double getVerticalAngleCoveredByMapOfThisScale(Point[] cluster, int pixelHeight) {
	// Same inverted-start scan as BoundingBox, but null entries are not skipped and throw a
	// NullPointerException. An empty cluster leaves the extremes untouched, so the center comes
	// out as (0, 0).
	double minLongitude = 180;
	double maxLongitude = -180;
	double minLatitude = 90;
	double maxLatitude = -90;
	for (int i = 0 ; i < cluster.length ; i++) {
		if (cluster[i].getLongitude() < minLongitude) {
			minLongitude = cluster[i].getLongitude();
		}
		if (cluster[i].getLongitude() > maxLongitude) {
			maxLongitude = cluster[i].getLongitude();
		}
		if (cluster[i].getLatitude() < minLatitude) {
			minLatitude = cluster[i].getLatitude();
		}
		if (cluster[i].getLatitude() > maxLatitude) {
			maxLatitude = cluster[i].getLatitude();
		}
	}
	// This is the midpoint of the extent, not the mean of the points. For example, longitudes 0, 0
	// and 10 give 5, not 3.33.
	double centerLongitude = (minLongitude + maxLongitude)/2;
	double centerLatitude = (minLatitude + maxLatitude)/2;
	PointImpl center = new PointImpl(centerLongitude, centerLatitude);
	return getVerticalAngleCoveredByMapOfThisScale(center, pixelHeight);
    }

    /**
     * Gets the vertical angle represented by a map of this scale. 
     * @param center The center around which the angle is going to be determined.
     * @param pixelHeight The height of the map in pixels.
     * @return double The vertical angle in radians represented by a map with this MapScale.
     */

    public double getVerticalAngleCoveredByMapOfThisScale(Point center, int pixelHeight) {

	// equatorial radius of earth
	int radius = 6378137;
	// Pixel side = sqrt(area per pixel). For SCALE_8K, 128 * 64 = 8192 square meters, so one pixel
	// is about 90.51 m. At 800 pixels that gives about 72,408 m.
	double heightInMeters = (Math.sqrt(getSquareMetersPerSquarePixel())) * pixelHeight;

	// Arc length over radius gives the angle in radians. For example, 72,408 / 6,378,137 ≈
	// 0.011352 rad, about 0.65 degrees. The double/int division is done in double.
	double angle = heightInMeters/radius;

	return angle;
    }
    

    /**
     * Sample run at SCALE_8K and 800 pixels. It prints the angle (about 0.011352) and then angle
     * times the radius, which recovers the height in meters (about 72,408).
     */
    public static void main(String[] args) {
	PointImpl destination = new PointImpl(-90.281273, 37.551184, "something");
	double angle = SCALE_8K_SQ_METERS_PER_SQ_PIXEL.getVerticalAngleCoveredByMapOfThisScale(destination, 800);
	System.out.println(angle);
	System.out.println(angle * 6378137);
    }

    
    
    
}
