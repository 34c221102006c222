package oracle.wireless.spatial.mapper;

import oracle.wireless.model.Point;

/**
 * A map image URL together with the corner points of the map.
 */ 
public class Map 
{
    
    /** 
    * Hold the value of the <code>m_url</code> member field
    *
    * @see #Map(String, Point, Point, Point, Point)
    * @see #getMapUrl()
    */ 
    protected final String m_url;
    
    /** 
     * Hold the value of the <code>m_upperLeftCorner</code> member field
     *
     * @see #Map(String, Point, Point, Point, Point)
     * @see #getUpperLeftCorner()
     */    
    protected final Point m_upperLeftCorner;

    /** 
     * Hold the value of the <code>m_upperRightCorner</code> member field
     *
     * @see #Map(String, Point, Point, Point, Point)
     * @see #getUpperRightCorner()
     * @see #m_upperLeftCorner
     */   
    protected final Point m_upperRightCorner; 
    
    /** 
     * Hold the value of the <code>m_lowerLeftCorner</code> member field
     *
     * @see #Map(String, Point, Point, Point, Point)
     * @see #getLowerLeftCorner()
     * @see #m_upperLeftCorner
     * @see #m_upperRightCorner
     */
    protected final Point m_lowerLeftCorner;
    
    /** 
     * Hold the value of the <code>m_lowerRightCorner</code> member field
     *
     * @see #Map(String, Point, Point, Point, Point)
     * @see #getLowerRightCorner()
     * @see #m_upperLeftCorner
     * @see #m_upperRightCorner
     * @see #m_lowerLeftCorner
     */        
    protected final Point m_lowerRightCorner;

    /**
    * <p>Constructs a map of the specified url, upperleft corner, upperright corner, lowerleftcorner and lowerRight corner
    * </p>
    *
    * @param url
    * @param upperLeftCorner
    * @param upperRightCorner
    * @param lowerLeftCorner
    * @param lowerRightCorner
    */
    public Map(String url, Point upperLeftCorner, Point upperRightCorner, Point lowerLeftCorner, Point lowerRightCorner) {
        
        // The references are stored as passed, without copying and without null checks. Nothing
        // checks that the four corners form a rectangle or match the image at m_url. Because the
        // fields are final, a Map never points at other objects after construction. The getters
        // hand back these same Point instances, so callers share them with every other holder of
        // this Map.
        m_url               = url;
        m_upperLeftCorner   = upperLeftCorner;
        m_upperRightCorner  = upperRightCorner;
        m_lowerLeftCorner   = lowerLeftCorner;
        m_lowerRightCorner  = lowerRightCorner;
    }


    /**
    * <p> Gets the URL of the map
    * @return mapURL of the map image
    * @see #m_url
    */
    public String getMapUrl() { return m_url; }
    
    /**
    * <p> Gets the upper left corner of the map
    * @return the upperleftcorner
    * @see #m_upperLeftCorner
    * @see #m_upperRightCorner
    * @see #m_lowerLeftCorner
    * @see #m_lowerRightCorner
    * @see #getUpperRightCorner()
    * @see #getLowerLeftCorner()
    * @see #getLowerRightCorner()
    */
    public Point getUpperLeftCorner() { return m_upperLeftCorner; }
    
    /**
    * <p> Gets the upper right corner of the map 
    * @return the upperrightcorner
    * @see #m_upperLeftCorner
    * @see #m_upperRightCorner
    * @see #m_lowerLeftCorner
    * @see #m_lowerRightCorner
    * @see #getUpperLeftCorner()
    * @see #getLowerLeftCorner()
    * @see #getLowerRightCorner()
    */
    public Point getUpperRightCorner() { return m_upperRightCorner; }
    
    
    /**
    * <p> Gets the lower left corner of the map
    * @return the lowerleftcorner
    * @see #m_upperLeftCorner
    * @see #m_upperRightCorner
    * @see #m_lowerLeftCorner
    * @see #m_lowerRightCorner
    * @see #getUpperLeftCorner()
    * @see #getUpperRightCorner()
    * @see #getLowerRightCorner()
    */
    public Point getLowerLeftCorner() { return m_lowerLeftCorner; }
    
    /**
    * <p> Gets the lower right corner of the map
    * @return the loweright corner
    * @see #m_upperLeftCorner
    * @see #m_upperRightCorner
    * @see #m_lowerLeftCorner
    * @see #m_lowerRightCorner
    * @see #getUpperLeftCorner()
    * @see #getUpperRightCorner()
    * @see #getLowerLeftCorner()
    */
    public Point getLowerRightCorner() { return m_lowerRightCorner; }
}
