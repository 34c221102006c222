package oracle.wireless.spatial.mapper;

import oracle.wireless.model.Point;
import oracle.wireless.spatial.core.PointImpl;

/**
 * <p> BoundingBox is an area in which a set of designated points are included.
 * The public fields of this class give access to the minimum and maximum values of
 * longitude and latitude respectively and to the corner points. The bounding box also
 * provides convenient access to vertical and horizontal distances spanned by the bounding
 * box.
 * </p>
 */
public class BoundingBox
{

    /** 
     * Holds the value of the <code>minLat</code> member field
     */
    public final double minLat;
    
    /**
    * Holds the value of the <code>maxLat</code> member field
    */ 
    public final double maxLat;
    
    /**
     * Holds the value of the <code>minLon</code> member field
     */
    public final double minLon; 
    
    /** 
    * Holds the value of the <code>maxLon</code> member field
    */
    public final double maxLon;
    
    /**
     * <p> Holds the value of the <code>lowerLeft</code> member field which represents a point that corresponds
     * to a corner of the bounding box.
     * </p>
     *
     * @see #upperLeft
     * @see #lowerRight
     * @see #upperRight
     */
    public final Point lowerLeft;
    
    /**
     * <p> Holds the value of the <code>upperLeft</code> member field which represents a point that corresponds
     * to a corner of the bounding box.
     * </p>
     *
     * @see #lowerLeft
     * @see #lowerRight
     * @see #upperRight
     */
    public final Point upperLeft;
    
    /**
    * <p> Holds the value of the <code>lowerRight</code> member field which represents a point that corresponds
    * to a corner of the bounding box.
    * </p>
    *
    * @see #lowerLeft
    * @see #upperLeft
    * @see #upperRight
    */
    public final Point lowerRight;
    
    /**
     * <p> Holds the value of the <code>upperRight</code> member field which represents a point that corresponds
     * to a corner of the bounding box.
     * </p>
     *
     * @see #lowerLeft
     * @see #upperLeft
     * @see #lowerRight
     */
    public final Point upperRight;
    
    /**
     * Constructs a BoundingBox instance enclosing the given points, with a margin added
     * on each side and clamped to valid longitude and latitude values. Null entries are skipped.
     *
     * @param locations the array of <code>Point</code> 
     */
    public BoundingBox ( Point [] locations ) {
        
        // Start each bound at the opposite extreme so that any point replaces it
        double tmpMinLat = 90;
        // The bounds start inverted (min at the upper limit, max at the lower limit), so the first
        // non-null point replaces all four. A null array throws at locations.length. At least one
        // non-null point is needed for the bounds to hold real coordinates.
        double tmpMaxLat = -90;
        double tmpMinLon = 180;
        double tmpMaxLon = -180;
        
        for ( int i = 0; i < locations.length; i ++ ) {
            
            // Null entries are skipped rather than rejected, so an array with some nulls still
            // yields a box around the remaining points.
            if ( locations [ i ] != null ) {
                    
               
                if ( tmpMinLon > locations [ i ].getLongitude() )
                    tmpMinLon = locations [ i ].getLongitude();
                
                if ( tmpMaxLon < locations [ i ].getLongitude() )
                    tmpMaxLon = locations [ i ].getLongitude();
                
                if ( tmpMinLat > locations [ i ].getLatitude() )
                    tmpMinLat = locations [ i ].getLatitude();
                
                if ( tmpMaxLat < locations [ i ].getLatitude() ) 
                    tmpMaxLat = locations [ i ].getLatitude();
                
            } // end if
            
        } // end for
        
        // The margin lines must stay in this order. The max side is widened using the min that was
        // already moved, so it gets about 11% of the span rather than 10%. Example: longitudes
        // 10..20 give min 10 - 1 = 9, then max 20 + (20 - 9) * .1 = 21.1.
        tmpMinLon -= ( ( tmpMaxLon - tmpMinLon ) * .1 );
        tmpMaxLon += ( ( tmpMaxLon - tmpMinLon ) * .1 );
        tmpMinLat -= ( ( tmpMaxLat - tmpMinLat ) * .1 );
        tmpMaxLat += ( ( tmpMaxLat - tmpMinLat ) * .1 );
            
        // A single point, or points sharing one longitude, leave a zero span, and a zero span gets
        // no margin. The .01 degree pad on each side keeps the box from collapsing to a line. This
        // applies only on exact equality.
        if ( tmpMinLon == tmpMaxLon ) {
                
            tmpMinLon -= .01;
            tmpMaxLon += .01;
                
        } // end if
            
        if ( tmpMinLat == tmpMaxLat ) {
                
            tmpMinLat -= .01;
            tmpMaxLat += .01;
                
        } // end if
            
        // Clamping comes after the margin and the pad, so the box can end up uneven around the
        // points near the poles or the ±180 meridian.
        if ( tmpMinLon < -180 ) 
            tmpMinLon = -180;
            
        if ( tmpMaxLon > 180 ) 
            tmpMaxLon = 180;
            
        if ( tmpMinLat < -90 ) 
            tmpMinLat = -90;
            
        if ( tmpMaxLat > 90 ) 
            tmpMaxLat = 90;
            
        // The final fields are assigned once, from the clamped values.
        minLat = tmpMinLat;
        maxLat = tmpMaxLat;
        minLon = tmpMinLon;
        maxLon = tmpMaxLon;
        
        // PointImpl takes longitude first, then latitude. The corners are built from the final
        // bounds, so they always agree with minLon/maxLon/minLat/maxLat.
        lowerLeft  = new PointImpl(minLon, minLat);
        upperLeft  = new PointImpl(minLon, maxLat );
        lowerRight = new PointImpl(maxLon, minLat);
        upperRight = new PointImpl(maxLon, maxLat );
        
    }
    
    /**
     * Constructs a BoundingBox instance that is specified by the minimum and maximum values
     * of longitude and latitude
     *
     * @param minLongitude 
     * @param maxLongitude
     * @param minLatitude 
     * @param maxLatitude
     */
    public BoundingBox( double minLongitude, double maxLongitude, double minLatitude, double maxLatitude ) {
        
        // The values are taken as given. There is no margin, no clamping and no check that min is
        // below max, unlike the array constructor.
        minLat = minLatitude;
        maxLat = maxLatitude;
        minLon = minLongitude;
        maxLon = maxLongitude;
        
        lowerLeft  = new PointImpl(minLon, minLat);
        upperLeft  = new PointImpl(minLon, maxLat );
        lowerRight = new PointImpl(maxLon, minLat);
        upperRight = new PointImpl(maxLon, maxLat );
        
    }
    
    
    
    /**
     * <p>Gets the vertical distance spanned by this bounding box (between the lowerLeft
     * corner and the upperLeft corner).
     */
    public double getVerticalDist() {
        
        // Measured along the west edge (minLon), in whatever unit Point.getDistance returns.
        return lowerLeft.getDistance(upperLeft);
        
    } // end getVerticalDist method
    
    /**
     * <p> Gets the horizontal distance spanned by this bounding box (between the lowerLeft
     * corner and the lowerRight corner).
     */
    public double getHorizontalDist() {
        
        // Measured along the south edge (minLat). An east-west distance shrinks with latitude, so
        // this is the width at the lower edge, not the upper one.
        return lowerLeft.getDistance(lowerRight);
        
    } // end getHorizontalDist method
    
    /**
     * <p>Return a description of this BoundingBox in String format.
     */
    public String toString( ) {
        
        // Longitude range first, then latitude. For example, "(9.0 - 21.1), (40.0 - 42.0)".
        StringBuffer buffer = new StringBuffer();
        buffer.append("(");        
        buffer.append(minLon);
        buffer.append(" - ");
        buffer.append(maxLon); 
        buffer.append("), (");        
        buffer.append(minLat); 
        buffer.append(" - ");
        buffer.append(maxLat);
        buffer.append(")");        
        return buffer.toString();
        
    } // end toString method    

}
