package oracle.wireless.spatial.mapper;

import oracle.wireless.imagex.ImageFormats;
import oracle.wireless.model.Point;
import oracle.wireless.spatial.router.Maneuver;
import oracle.wireless.spatial.router.RoutingResult;

import org.w3c.dom.Document;

/**
 * This interface provides a series of map-related utility tools. It offers
 * a series of factory methods to generate map images in urls in different
 * image formats as well as route maps.
 * @see Map
 */

public interface Mapper
{
    /**
     * Gets a URL reference to a map image that includes the input points, in the
     * specified image format, with width and height.
     * @param points
     * @param outputImageFormat
     * @param widthInPixels
     * @param heightInPixels
     * @param showLabelOnTopArg
     * @return String url
     */
    String getMapURL ( Point[] points, ImageFormats outputImageFormat, int widthInPixels, int heightInPixels, boolean showLabelOnTopArg );

    /**
     * Gets a map and its corner points that includes the input points, in the
     * specified image format, with width, height, and a bounding box for
     * defining the bounds of the map.
     * @param points
     * @param outputImageFormat
     * @param minLong
     * @param maxLong
     * @param minLatt
     * @param maxLatt
     * @param widthInPixels
     * @param heightInPixels
     * @param showLabelOnTopArg
     * @return Map map
     */
    Map getMap ( Point[] points, ImageFormats outputImageFormat, double minLong, double maxLong, double minLatt, double maxLatt, int widthInPixels, int heightInPixels, boolean showLabelOnTopArg );

    /**
     * Gets a map and its corner points that includes the input point, in the
     * specified image format, with width and height.
     * @param point
     * @param outputImageFormat
     * @param widthInPixels
     * @param heightInPixels
     * @param showLabelOnTopArg
     * @return Map map
     */
    Map getMap ( Point point, ImageFormats outputImageFormat, int widthInPixels, int heightInPixels, boolean showLabelOnTopArg );

    /**
     * Gets a map and its corner points that includes the input point, in the
     * specified image format, with width, height, and a bounding box for
     * defining the bounds of the map.
     * @param point
     * @param outputImageFormat
     * @param minLong
     * @param maxLong
     * @param minLatt
     * @param maxLatt
     * @param widthInPixels
     * @param heightInPixels
     * @param showLabelOnTopArg
     * @return Map map
     */
    Map getMap ( Point point, ImageFormats outputImageFormat, double minLong, double maxLong, double minLatt, double maxLatt, int widthInPixels, int heightInPixels, boolean showLabelOnTopArg );

    /**
     * Fetches map urls for the input point, in the specified image format, with
     * width and height, for the given number of map alternatives. 
     * @param center
     * @param format
     * @param width
     * @param height
     * @param numOfAlternatives 
     * @param labelHasNameFlag
     * @return String[][] map urls
     */
    public String[][] getMapURLs( Point center, ImageFormats format, int width, int height, int numOfAlternatives, boolean labelHasNameFlag );

    /**
     * Fetches map urls for the input points, in the specified image format, with
     * width and height, for the given number of map alternatives. 
     * @param points
     * @param format
     * @param width
     * @param height
     * @param numOfAlternatives 
     * @param labelHasNameFlag
     * @return String[][] map urls
     */
    public String[][] getMapURLs( Point[] points, ImageFormats format, int width, int height, int numOfAlternatives, boolean labelHasNameFlag );

    /**
     * Fetches map urls for the input points, in the specified image format, with
     * width, height, and a bounding box for defining the bounds of the map, for the
     * given number of map alternatives. 
     * @param points
     * @param format
     * @param minLong
     * @param maxLong
     * @param minLatt
     * @param maxLatt
     * @param widthInPixel
     * @param heightInPixel
     * @param numOfAlternatives 
     * @param hasLabelFlag
     * @return String[][] map urls
     */
    public String[][] getMapURLs( Point[] points, ImageFormats format, double minLong, double maxLong, double minLatt, double maxLatt, int widthInPixel, int heightInPixel, int numOfAlternatives, boolean hasLabelFlag );
    
    /**
     * Fetches a map that includes the input points, in the specified image format,
     * with width and height.
     * @param points
     * @param format
     * @param width
     * @param height
     * @param labelHasNameFlag
     * @return Map map
     */
    public Map getMap( Point[] points, ImageFormats format, int width, int height, boolean labelHasNameFlag );

    /**
     * Fetches a map url that includes the input point, in the specified image format, with
     * width and height.
     * @param center
     * @param format
     * @param width
     * @param height
     * @param labelHasNameFlag
     * @return String map url
     */
    public String getMapURL( Point center, ImageFormats format, int width, int height, boolean labelHasNameFlag );

    /**
     * Fetches a map url that shows a route result.
     * @param routingResult
     * @param hasLabelFlag
     * @return String map url
     */
    public String getMapURL ( RoutingResult routingResult, boolean hasLabelFlag );

    /**
     * Fetches a map url that shows a specific maneuver 
     * @param maneuver
     * @param hasLabelFlag
     * @return String map url
     */
    public String getMapURL ( Maneuver maneuver, boolean hasLabelFlag );
    
    /**
     * Fetches a map url that includes the input points, in the specified image format, with
     * width, height, and a bounding box for defining the bounds of the map.
     * @param points
     * @param format
     * @param minLong
     * @param maxLong
     * @param minLatt
     * @param maxLatt
     * @param width
     * @param height
     * @param labelHasNameFlag
     * @return String map url
     */
    public String getMapURL( Point[] points, ImageFormats format, double minLong, double maxLong, double minLatt, double maxLatt, int width, int height, boolean labelHasNameFlag );

    /**
     * Fetches a map url that includes the input point, in the specified image format, with
     * width, height, and a bounding box for defining the bounds of the map.
     * @param center
     * @param format
     * @param minLong
     * @param maxLong
     * @param minLatt
     * @param maxLatt
     * @param width
     * @param height
     * @param labelHasNameFlag
     * @return String map url
     */
    public String getMapURL( Point center, ImageFormats format, double minLong, double maxLong, double minLatt, double maxLatt, int width, int height, boolean labelHasNameFlag );

    /**
     * Fetches a set of map urls that shows a route result.
     * @param routingResult
     * @param numOfAlternatives
     * @param hasLabelFlag
     * @return String[][] map urls
     */
    public String[][] getMapURLs( RoutingResult routingResult, int numOfAlternatives, boolean hasLabelFlag );

    /**
     * Fetches a set of map urls that shows a specific maneuver 
     * @param maneuver
     * @param numOfAlternatives
     * @param hasLabelFlag
     * @return String[][] map urls
     */
    public String[][] getMapURLs( Maneuver maneuver, int numOfAlternatives, boolean hasLabelFlag );
    
	
    /**
     * Takes the whole map request as a W3C DOM Document and returns the answer as a String. This
     * is the same shape as Geocoder.xmlGeocode. The signature alone does not say whether the
     * String is a URL or an XML response, so callers should not rely on either.
     */
    public String xmlMap( Document inputDocument );
    
    /**
     * Fetches a set of map urls that includes the input point, in the specified image 
     * format, with width, height, and a bounding box for defining the bounds of the map,
     * for the given number of map alternatives.
     * @param center
     * @param format
     * @param minLong
     * @param maxLong
     * @param minLatt
     * @param maxLatt
     * @param width
     * @param height
     * @param numOfAlternatives
     * @param labelHasNameFlag
     * @return String[][] map urls
     */
    public String[][] getMapURLs( Point center, ImageFormats format, double minLong, double maxLong, double minLatt, double maxLatt, int width, int height, int numOfAlternatives, boolean labelHasNameFlag );
    
    
    /**
     * Fetches a map that includes the input position, in the specified image 
     * format, with map scale and image size.
     * @param center
     * @param format
     * @param scale
     * @param widthInPixel
     * @param heightInPixel
     * @param hasLabelFlag
     * @return Map
     */
    public Map getMap ( Point center, ImageFormats format, MapScale scale, int widthInPixel, int heightInPixel, boolean hasLabelFlag );
    
    /**
     * Fetches a map that includes the input points, in the specified image 
     * format, with map scale and image size.
     * @param points
     * @param format
     * @param scale
     * @param widthInPixel
     * @param heightInPixel
     * @param hasLabelFlag
     * @return Map
     */
    public Map getMap ( Point[] points, ImageFormats format, MapScale scale, int widthInPixel, int heightInPixel, boolean hasLabelFlag );
    
    /**
     * Fetches a map url that includes the input position, in the specified image 
     * format, with map scale and image size.
     * @param center
     * @param format
     * @param scale
     * @param widthInPixel
     * @param heightInPixel
     * @param hasLabelFlag
     * @return String map url
     */
    public String getMapURL ( Point center, ImageFormats format, MapScale scale, int widthInPixel, int heightInPixel, boolean hasLabelFlag );
    
    /**
     * Fetches a map url that includes the input points, in the specified image 
     * format, with map scale and image size.
     * @param points
     * @param format
     * @param scale
     * @param widthInPixel
     * @param heightInPixel
     * @param hasLabelFlag
     * @return String map url
     */
    public String getMapURL ( Point[] points, ImageFormats format, MapScale scale, int widthInPixel, int heightInPixel, boolean hasLabelFlag );

    /**
     * Fetches map urls that include the input point, in the specified image format, with
     * map scale, width and height.
     * @param center
     * @param format
     * @param scale
     * @param width
     * @param height
     * @param numOfAlternatives
     * @param hasLabelFlag
     * @return String[][] map urls
     */
    public String[][] getMapURLs( Point center, ImageFormats format, MapScale scale, int width, int height, int numOfAlternatives, boolean hasLabelFlag );

    /**
     * Fetches map urls that include the input points, in the specified image format, with
     * map scale, width and height.
     * @param points
     * @param format
     * @param scale
     * @param width
     * @param height
     * @param numOfAlternatives
     * @param hasLabelFlag
     * @return String[][] map urls
     */
    public String[][] getMapURLs( Point[] points, ImageFormats format, MapScale scale, int width, int height, int numOfAlternatives, boolean hasLabelFlag );

    /**
     * Fetches a map that includes the input point, in the specified image format, with
     * a bounding box for defining the bounds of the map and map scale.
     * @param center
     * @param format
     * @param minLong
     * @param maxLong
     * @param minLatt
     * @param maxLatt
     * @param scale
     * @param hasLabelFlag
     * @return Map
     */
    public Map getMap ( Point center, ImageFormats format, double minLong, double maxLong, double minLatt, double maxLatt, MapScale scale, boolean hasLabelFlag );
    
    /**
     * Fetches a map that includes the input points, in the specified image format, with
     * a bounding box for defining the bounds of the map and map scale.
     * @param points
     * @param format
     * @param minLong
     * @param maxLong
     * @param minLatt
     * @param maxLatt
     * @param scale
     * @param hasLabelFlag
     * @return Map
     */
    public Map getMap ( Point[] points, ImageFormats format, double minLong, double maxLong, double minLatt, double maxLatt, MapScale scale, boolean hasLabelFlag );
    
    /**
     * Fetches a map url that includes the input point, in the specified image format, with
     * a bounding box for defining the bounds of the map and map scale.
     * @param center
     * @param format
     * @param minLong
     * @param maxLong
     * @param minLatt
     * @param maxLatt
     * @param scale
     * @param hasLabelFlag
     * @return String map url
     */
    public String getMapURL ( Point center, ImageFormats format, double minLong, double maxLong, double minLatt, double maxLatt, MapScale scale, boolean hasLabelFlag );
    
    /**
     * Fetches a map url that includes the input points, in the specified image format, with
     * a bounding box for defining the bounds of the map and map scale.
     * @param points
     * @param format
     * @param minLong
     * @param maxLong
     * @param minLatt
     * @param maxLatt
     * @param scale
     * @param hasLabelFlag
     * @return String map url
     */
    public String getMapURL ( Point[] points, ImageFormats format, double minLong, double maxLong, double minLatt, double maxLatt, MapScale scale, boolean hasLabelFlag );

    /**
     * Fetches map urls that include the input point, in the specified image format, with
     * a bounding box for defining the bounds of the map and map scale.
     * @param center
     * @param format
     * @param minLong
     * @param maxLong
     * @param minLatt
     * @param maxLatt
     * @param scale
     * @param numOfAlternatives
     * @param hasLabelFlag
     * @return String[][] map urls
     */
    public String[][] getMapURLs( Point center, ImageFormats format, double minLong, double maxLong, double minLatt, double maxLatt, MapScale scale, int numOfAlternatives, boolean hasLabelFlag );
    
    /**
     * Fetches map urls that include the input points, in the specified image format, with
     * a bounding box for defining the bounds of the map and map scale.
     * @param points
     * @param format
     * @param minLong
     * @param maxLong
     * @param minLatt
     * @param maxLatt
     * @param scale
     * @param numOfAlternatives
     * @param hasLabelFlag
     * @return String[][] map urls
     */
    public String[][] getMapURLs( Point[] points, ImageFormats format, double minLong, double maxLong, double minLatt, double maxLatt, MapScale scale, int numOfAlternatives, boolean hasLabelFlag );

}
