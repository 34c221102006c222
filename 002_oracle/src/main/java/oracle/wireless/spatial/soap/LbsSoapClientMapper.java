package oracle.wireless.spatial.soap;

import oracle.wireless.imagex.ImageFormats;
import oracle.wireless.model.Point;
import oracle.wireless.spatial.mapper.Map;
import oracle.wireless.spatial.mapper.MapScale;
import oracle.wireless.spatial.mapper.Mapper;
import oracle.wireless.spatial.router.Maneuver;
import oracle.wireless.spatial.router.RoutingResult;

import org.w3c.dom.Document;

/**
 * This implementation class uses the SOAP protocol to retrieve map information. <br/>
 * <br/>
 */

public class LbsSoapClientMapper
                extends LbsSoapClient
                implements Mapper
{
  /**
   * This object's URN.
   */

  protected final String m_urn = "urn:LbsSoapServiceMapper";

  /**
   * Construct a mapper SOAP client. <br/>
   * <br/>
   *
   * @param providerName - the provider name. <br/>
   * @param providerImpl - the provider implementation. <br/>
   * @param url - the URL of the service. <br/>
   * @param userName - the user name. <br/>
   * @param userPassword - the user password. <br/>
   * @param parameters - the additional parameters. <br/>
   * @param isoLocales - the ISO locales. <br/>
   * @param corporateURL - the corporate URL. <br/>
   * @param serviceVersion - the service version. <br/>
   * @param corporateLogoURL - the corporate logo URL. <br/>
   */

  public LbsSoapClientMapper(String providerName,
                             String providerImpl,
                             String url,
                             String userName,
                             String userPassword,
                             String parameters,
                             String isoLocales,
                             String corporateURL,
                             String serviceVersion,
                             String corporateLogoURL)
  {
    // Invoke the base-class constructor.

    super(providerName, providerImpl, url, userName, userPassword, parameters, isoLocales, corporateURL, serviceVersion, corporateLogoURL);
  }


  /**
   * Get the URL for a map. <br/>
   * <br/>
   *
   * @param positions - these are the positions to include in the map. <br/>
   * @param format - this is the file format. <br/>
   * @param width - this is the desired width (in pixels). <br/>
   * @param height - this is the desired height (in pixels). <br/>
   * @param includeTurns - this is a flag to either include the turn numbers on the map or not. <br/>
   * @return String - the map URL. <br/>
   */

  public String getMapURL(Point[] positions, ImageFormats format, int width, int height, boolean includeTurns)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(positions, Point.class),
                     simpleSerializeImageFormat(format),
                     new Integer(width),
                     new Integer(height),
                     new Boolean(includeTurns)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      String.class,
                      int.class,
                      int.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"locations", "fileType", "width", "height", "allowTurning"};

    // Invoke the remote method.

    return (String) deserializeDoc((Document) makeCall("getMapURLMultiLoc3", argNames, clsArr, args));
  }


  /**
   * Get a map. <br/>
   * <br/>
   *
   * @param position - the centre of the map. <br/>
   * @param format - this is the file format. <br/>
   * @param width - this is the desired width (in pixels). <br/>
   * @param height - this is the desired height (in pixels). <br/>
   * @param includeTurnNumbers - this is a flag to either include the turn numbers on the map or not. <br/>
   * @return Map - the map data contained in this <code>Map</code> object. <br/>
   */

  public Map getMap(Point position, ImageFormats format, int width, int height, boolean includeTurnNumbers)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(position, Point.class),
                     simpleSerializeImageFormat(format),
                     new Integer(width),
                     new Integer(height),
                     new Boolean(includeTurnNumbers)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      String.class,
                      int.class,
                      int.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"location", "fileType", "width", "height", "allowTurning"};

    // Invoke the remote method.

    return (Map) deserializeDoc((Document) makeCall("getMapSingleLoc3", argNames, clsArr, args));
  }


  /**
   * Get a map. <br/>
   * <br/>
   *
   * @param position - the centre of the map. <br/>
   * @param format - this is the file format. <br/>
   * @param minLon - this is the minimum longitude. <br/>
   * @param maxLon - this is the maximum longitude. <br/>
   * @param minLat - this is the minimum latitude. <br/>
   * @param maxLat - this is the maximum latitude. <br/>
   * @param width - this is the desired width (in pixels). <br/>
   * @param height - this is the desired height (in pixels). <br/>
   * @param includeTurnNumbers - this is a flag to either include the turn numbers on the map or not. <br/>
   * @return Map - the map data contained in this <code>Map</code> object. <br/>
   */

  public Map getMap(Point position, ImageFormats format, double minLon, double maxLon, double minLat, double maxLat, int width, int height, boolean includeTurnNumbers)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(position, Point.class),
                     simpleSerializeImageFormat(format),
                     new Double(minLon),
                     new Double(maxLon),
                     new Double(minLat),
                     new Double(maxLat),
                     new Integer(width),
                     new Integer(height),
                     new Boolean(includeTurnNumbers)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      String.class,
                      double.class,
                      double.class,
                      double.class,
                      double.class,
                      int.class,
                      int.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"location", "fileType", "minLon", "maxLon", "minLat", "maxLat", "width", "height", "allowTurning"};

    // Invoke the remote method.

    return (Map) deserializeDoc((Document) makeCall("getMapSingleLoc1", argNames, clsArr, args));
  }

  /**
   * Get a map. <br/>
   * <br/>
   *
   * @param positions - these are the positions to include in the map. <br/>
   * @param format - this is the file format. <br/>
   * @param width - this is the desired width (in pixels). <br/>
   * @param height - this is the desired height (in pixels). <br/>
   * @param includeTurns - this is a flag to either include the turn numbers on the map or not. <br/>
   * @return Map - the map data contained in this <code>Map</code> object. <br/>
   */

  public Map getMap(Point[] positions, ImageFormats format, int width, int height, boolean includeTurns)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(positions, Point.class),
                     simpleSerializeImageFormat(format),
                     new Integer(width),
                     new Integer(height),
                     new Boolean(includeTurns)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      String.class,
                      int.class,
                      int.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"locations", "fileType", "width", "height", "allowTurning"};

    // Invoke the remote method.

    return (Map) deserializeDoc((Document) makeCall("getMapMultiLoc3", argNames, clsArr, args));
  }


  /**
   * Get a map. <br/>
   * <br/>
   *
   * @param positions - these are the positions to include in the map. <br/>
   * @param format - this is the file format. <br/>
   * @param minLon - this is the minimum longitude. <br/>
   * @param maxLon - this is the maximum longitude. <br/>
   * @param minLat - this is the minimum latitude. <br/>
   * @param maxLat - this is the maximum latitude. <br/>
   * @param width - this is the desired width (in pixels). <br/>
   * @param height - this is the desired height (in pixels). <br/>
   * @param includeTurnNumbers - this is a flag to either include the turn numbers on the map or not. <br/>
   * @return Map - the map data contained in this <code>Map</code> object. <br/>
   */

  public Map getMap(Point[] positions, ImageFormats format, double minLon, double maxLon, double minLat, double maxLat, int width, int height, boolean includeTurnNumbers)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(positions, Point.class),
                     simpleSerializeImageFormat(format),
                     new Double(minLon),
                     new Double(maxLon),
                     new Double(minLat),
                     new Double(maxLat),
                     new Integer(width),
                     new Integer(height),
                     new Boolean(includeTurnNumbers)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      String.class,
                      double.class,
                      double.class,
                      double.class,
                      double.class,
                      int.class,
                      int.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"locations", "fileType", "minLon", "maxLon", "minLat", "maxLat", "width", "height", "allowTurning"};

    // Invoke the remote method.

    return (Map) deserializeDoc((Document) makeCall("getMapMultiLoc1", argNames, clsArr, args));
  }

  /**
   * Get the URL for a map. <br/>
   * <br/>
   *
   * @param position - the centre of the map. <br/>
   * @param format - this is the file format. <br/>
   * @param width - this is the desired width (in pixels). <br/>
   * @param height - this is the desired height (in pixels). <br/>
   * @param includeTurnNumbers - this is a flag to either include the turn numbers on the map or not. <br/>
   * @return String - the map URL. <br/>
   */

  public String getMapURL(Point position, ImageFormats format, int width, int height, boolean includeTurnNumbers)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(position, Point.class),
                     simpleSerializeImageFormat(format),
                     new Integer(width),
                     new Integer(height),
                     new Boolean(includeTurnNumbers)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      String.class,
                      int.class,
                      int.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"location", "fileType", "width", "height", "allowTurning"};

    // Invoke the remote method.

    return (String) deserializeDoc((Document) makeCall("getMapURLSingleLoc3", argNames, clsArr, args));
  }


  /**
   * Get the URL for the map of a <code>RoutingResult</code> <br/>
   * <br/>
   *
   * @param route - the object containing the routing result. <br/>
   * @param includeTurnNumbers - this is a flag to either include the turn numbers on the map or not. <br/>
   * @return String - the map URL. <br/>
   */

  public String getMapURL(RoutingResult route, boolean includeTurnNumbers)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(route),
                     new Boolean(includeTurnNumbers)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"route", "allowTurning"};

    // Invoke the remote method.

    return (String) deserializeDoc((Document) makeCall("getRouteMapURL", argNames, clsArr, args));
  }


  /**
   * Get the URL for the map of a <code>Maneuver</code> <br/>
   * <br/>
   *
   * @param maneuver - the object containing the maneuver data. <br/>
   * @param includeTurnNumbers - this is a flag to either include the turn numbers on the map or not. <br/>
   * @return String - the map URL. <br/>
   */

  public String getMapURL(Maneuver maneuver, boolean includeTurnNumbers)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(maneuver),
                     new Boolean(includeTurnNumbers)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"man", "allowTurning"};

    // Invoke the remote method.

    return (String) deserializeDoc((Document) makeCall("getManeuverMapURL", argNames, clsArr, args));
  }


  /**
   * Get the URL for a map. <br/>
   * <br/>
   *
   * @param positions - these are the positions to include in the map. <br/>
   * @param format - this is the file format. <br/>
   * @param minLon - this is the minimum longitude. <br/>
   * @param maxLon - this is the maximum longitude. <br/>
   * @param minLat - this is the minimum latitude. <br/>
   * @param maxLat - this is the maximum latitude. <br/>
   * @param width - this is the desired width (in pixels). <br/>
   * @param height - this is the desired height (in pixels). <br/>
   * @param includeTurnNumbers - this is a flag to either include the turn numbers on the map or not. <br/>
   * @return String - the map URL. <br/>
   */

  public String getMapURL(Point[] positions, ImageFormats format, double minLon, double maxLon, double minLat, double maxLat, int width, int height, boolean includeTurnNumbers)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(positions, Point.class),
                     simpleSerializeImageFormat(format),
                     new Double(minLon),
                     new Double(maxLon),
                     new Double(minLat),
                     new Double(maxLat),
                     new Integer(width),
                     new Integer(height),
                     new Boolean(includeTurnNumbers)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      String.class,
                      double.class,
                      double.class,
                      double.class,
                      double.class,
                      int.class,
                      int.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"locations", "fileType", "minLon", "maxLon", "minLat", "maxLat", "width", "height", "allowTurning"};

    // Invoke the remote method.

    return (String) deserializeDoc((Document) makeCall("getMapURLMultiLoc1", argNames, clsArr, args));
  }


  /**
   * Get the URL for a map. <br/>
   * <br/>
   *
   * @param position - the centre of the map. <br/>
   * @param format - this is the file format. <br/>
   * @param minLon - this is the minimum longitude. <br/>
   * @param maxLon - this is the maximum longitude. <br/>
   * @param minLat - this is the minimum latitude. <br/>
   * @param maxLat - this is the maximum latitude. <br/>
   * @param width - this is the desired width (in pixels). <br/>
   * @param height - this is the desired height (in pixels). <br/>
   * @param includeTurnNumbers - this is a flag to either include the turn numbers on the map or not. <br/>
   * @return String - the map URL. <br/>
   */

  public String getMapURL(Point position, ImageFormats format, double minLon, double maxLon, double minLat, double maxLat, int width, int height, boolean includeTurnNumbers)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(position, Point.class),
                     simpleSerializeImageFormat(format),
                     new Double(minLon),
                     new Double(maxLon),
                     new Double(minLat),
                     new Double(maxLat),
                     new Integer(width),
                     new Integer(height),
                     new Boolean(includeTurnNumbers)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      String.class,
                      double.class,
                      double.class,
                      double.class,
                      double.class,
                      int.class,
                      int.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"location", "fileType", "minLon", "maxLon", "minLat", "maxLat", "width", "height", "allowTurning"};

    // Invoke the remote method.

    return (String) deserializeDoc((Document) makeCall("getMapURLSingleLoc1", argNames, clsArr, args));
  }


  /**
   * This method accepts a request packet and would give the response. <br/>
   * <br/>
   *
   * @param request - the request packet. <br/>
   * @return String - always <code>null</code>. <br/>
   */

  public String xmlMap(Document request)
  {
    // Currently this is not supported in a SOAP service.

    return null;
  }


  /**
   * Get a map. <br/>
   *
   * @param position - the centre of the map. <br/>
   * @param format - this is the file format. <br/>
   * @param scale - this is the square metres per pixel. <br/>
   * @param width - this is the desired width (in pixels). <br/>
   * @param height - this is the desired height (in pixels). <br/>
   * @param turnMark - this flag indicates if turn marks should be included. <br/>
   *
   * @return Map.
   */

  public Map getMap(Point position, ImageFormats format, MapScale scale, int width, int height, boolean turnMark)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(position, Point.class),
                     simpleSerializeImageFormat(format),
                     new Double(scale.getSquareMetersPerSquarePixel()),
                     new Integer(width),
                     new Integer(height),
                     new Boolean(turnMark)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      String.class,
                      double.class,
                      int.class,
                      int.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"location", "fileType", "scale", "width", "height", "allowTurning"};

    // Invoke the remote method.

    return (Map) deserializeDoc((Document) makeCall("getMapSingleLoc4", argNames, clsArr, args));
  }


  /**
   * Get a map. <br/>
   * <br/>
   *
   * @param positions - these are the positions to include in the map. <br/>
   * @param format - this is the file format. <br/>
   * @param scale - this is the square metres per pixel. <br/>
   * @param width - this is the desired width (in pixels). <br/>
   * @param height - this is the desired height (in pixels). <br/>
   * @param turnMark - this flag indicates if turn marks should be included. <br/>
   *
   * @return Map.
   */

  public Map getMap(Point[] positions, ImageFormats format, MapScale scale, int width, int height, boolean turnMark)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(positions, Point.class),
                     simpleSerializeImageFormat(format),
                     new Double(scale.getSquareMetersPerSquarePixel()),
                     new Integer(width),
                     new Integer(height),
                     new Boolean(turnMark)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      String.class,
                      double.class,
                      int.class,
                      int.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"locations", "fileType", "scale", "width", "height", "allowTurning"};

    // Invoke the remote method.

    return (Map) deserializeDoc((Document) makeCall("getMapMultiLoc4", argNames, clsArr, args));
  }


  /**
   * Get the URL for a map. <br/>
   * <br/>
   *
   * @param position - the centre of the map. <br/>
   * @param format - this is the file format. <br/>
   * @param scale - this is the square metres per pixel. <br/>
   * @param width - this is the desired width (in pixels). <br/>
   * @param height - this is the desired height (in pixels). <br/>
   * @param turnMark - this flag indicates if turn marks should be included. <br/>
   *
   * @return String.
   */

  public String getMapURL(Point position, ImageFormats format, MapScale scale, int width, int height, boolean turnMark)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(position, Point.class),
                     simpleSerializeImageFormat(format),
                     new Double(scale.getSquareMetersPerSquarePixel()),
                     new Integer(width),
                     new Integer(height),
                     new Boolean(turnMark)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      String.class,
                      double.class,
                      int.class,
                      int.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"location", "fileType", "scale", "width", "height", "allowTurning"};

    // Invoke the remote method.

    return (String) deserializeDoc((Document) makeCall("getMapURLSingleLoc4", argNames, clsArr, args));
  }


  /**
   * Get the URL for a map. <br/>
   * <br/>
   *
   * @param positions - the array to hold the points along the route. <br/>
   * @param format - this is the file format. <br/>
   * @param scale - this is the square metres per pixel. <br/>
   * @param width - this is the desired width (in pixels). <br/>
   * @param height - this is the desired height (in pixels). <br/>
   * @param turnMark - this flag indicates if turn marks should be included. <br/>
   *
   * @return String.
   */

  public String getMapURL(Point[] positions, ImageFormats format, MapScale scale, int width, int height, boolean turnMark)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(positions, Point.class),
                     simpleSerializeImageFormat(format),
                     new Double(scale.getSquareMetersPerSquarePixel()),
                     new Integer(width),
                     new Integer(height),
                     new Boolean(turnMark)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      String.class,
                      double.class,
                      int.class,
                      int.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"locations", "fileType", "scale", "width", "height", "allowTurning"};

    // Invoke the remote method.

    return (String) deserializeDoc((Document) makeCall("getMapURLMultiLoc4", argNames, clsArr, args));
  }


  /**
   * Get a map. <br/>
   * <br/>
   *
   * @param position - this is the centre of the map. <br/>
   * @param format - this is the file format. <br/>
   * @param minLon - this is the minimum longitude. <br/>
   * @param maxLon - this is the maximum longitude. <br/>
   * @param minLat - this is the minimum latitude. <br/>
   * @param maxLat - this is the maximum latitude. <br/>
   * @param scale - this is the square metres per pixel. <br/>
   * @param turnMark - this flag indicates if turn marks should be included. <br/>
   *
   * @return Map.
   */

  public Map getMap(Point position, ImageFormats format, double minLon, double maxLon, double minLat, double maxLat, MapScale scale, boolean turnMark)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(position, Point.class),
                     simpleSerializeImageFormat(format),
                     new Double(minLon),
                     new Double(maxLon),
                     new Double(minLat),
                     new Double(maxLat),
                     new Double(scale.getSquareMetersPerSquarePixel()),
                     new Boolean(turnMark)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      String.class,
                      double.class,
                      double.class,
                      double.class,
                      double.class,
                      double.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"location", "fileType", "minLon", "maxLon", "minLat", "maxLat", "scale", "allowTurning"};

    // Invoke the remote method.

    return (Map) deserializeDoc((Document) makeCall("getMapSingleLoc2", argNames, clsArr, args));
  }


  /**
   * Get a map. <br/>
   * <br/>
   *
   * @param positions - these are the positions to include in the map. <br/>
   * @param format - this is the file format. <br/>
   * @param minLon - this is the minimum longitude. <br/>
   * @param maxLon - this is the maximum longitude. <br/>
   * @param minLat - this is the minimum latitude. <br/>
   * @param maxLat - this is the maximum latitude. <br/>
   * @param scale - this is the square metres per pixel. <br/>
   * @param turnMark - this flag indicates if turn marks should be included. <br/>
   *
   * @return Map.
   */

  public Map getMap(Point[] positions, ImageFormats format, double minLon, double maxLon, double minLat, double maxLat, MapScale scale, boolean turnMark)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(positions, Point.class),
                     simpleSerializeImageFormat(format),
                     new Double(minLon),
                     new Double(maxLon),
                     new Double(minLat),
                     new Double(maxLat),
                     new Double(scale.getSquareMetersPerSquarePixel()),
                     new Boolean(turnMark)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      String.class,
                      double.class,
                      double.class,
                      double.class,
                      double.class,
                      double.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"locations", "fileType", "minLon", "maxLon", "minLat", "maxLat", "scale", "allowTurning"};

    // Invoke the remote method.

    return (Map) deserializeDoc((Document) makeCall("getMapMultiLoc2", argNames, clsArr, args));
  }


  /**
   * Get the URL for a map. <br/>
   * <br/>
   *
   * @param position - this is the centre of the map. <br/>
   * @param format - this is the file format. <br/>
   * @param minLon - this is the minimum longitude. <br/>
   * @param maxLon - this is the maximum longitude. <br/>
   * @param minLat - this is the minimum latitude. <br/>
   * @param maxLat - this is the maximum latitude. <br/>
   * @param scale - this is the square metres per pixel. <br/>
   * @param turnMark - this flag indicates if turn marks should be included. <br/>
   *
   * @return String.
   */

  public String getMapURL(Point position, ImageFormats format, double minLon, double maxLon, double minLat, double maxLat, MapScale scale, boolean turnMark)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(position, Point.class),
                     simpleSerializeImageFormat(format),
                     new Double(minLon),
                     new Double(maxLon),
                     new Double(minLat),
                     new Double(maxLat),
                     new Double(scale.getSquareMetersPerSquarePixel()),
                     new Boolean(turnMark)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      String.class,
                      double.class,
                      double.class,
                      double.class,
                      double.class,
                      double.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"location", "fileType", "minLon", "maxLon", "minLat", "maxLat", "scale", "allowTurning"};

    // Invoke the remote method.

    return (String) deserializeDoc((Document) makeCall("getMapURLSingleLoc2", argNames, clsArr, args));
  }


  /**
   * Get the URL for a map. <br/>
   * <br/>
   *
   * @param positions - the array to hold the points along the route. <br/>
   * @param format - this is the file format. <br/>
   * @param minLon - this is the minimum longitude. <br/>
   * @param maxLon - this is the maximum longitude. <br/>
   * @param minLat - this is the minimum latitude. <br/>
   * @param maxLat - this is the maximum latitude. <br/>
   * @param scale - this is the square metres per pixel. <br/>
   * @param turnMark - this flag indicates if turn marks should be included. <br/>
   *
   * @return String.
   */

  public String getMapURL(Point[] positions, ImageFormats format, double minLon, double maxLon, double minLat, double maxLat, MapScale scale, boolean turnMark)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(positions, Point.class),
                     simpleSerializeImageFormat(format),
                     new Double(minLon),
                     new Double(maxLon),
                     new Double(minLat),
                     new Double(maxLat),
                     new Double(scale.getSquareMetersPerSquarePixel()),
                     new Boolean(turnMark)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      String.class,
                      double.class,
                      double.class,
                      double.class,
                      double.class,
                      double.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"locations", "fileType", "minLon", "maxLon", "minLat", "maxLat", "scale", "allowTurning"};

    // Invoke the remote method.

    return (String) deserializeDoc((Document) makeCall("getMapURLMultiLoc2", argNames, clsArr, args));
  }


  /**
   * This is the URN of the service.
   *
   */

  protected String getUrn()
  {
    // Every instance returns the same value, since m_urn is a final field set where it is
    // declared.
    return m_urn;
  }


  /**
   * Gets a two-dimensional array of map URLs covering several positions at a fixed pixel size. The
   * three arrays built below are parallel: entry i of args, clsArr and argNames describe the same
   * remote parameter. Adding, removing or reordering a parameter means making the same edit in all
   * three. The wrapper objects in args are paired with primitive types in clsArr, so Integer goes
   * with int.class and Boolean with boolean.class. The serialized positions travel as a Document
   * and the format as a String. The prompts flag is sent under the name "allowTurning", the same
   * name the single-map methods use for their turn-number flag. subdivisionLevel is sent as given,
   * with no range check, so zero or negative values reach the remote side unchanged. A non-null
   * reply of any type other than String[][] ends in a ClassCastException here rather than in the
   * caller.
   */
  public String[][] getMapURLs(Point[] positions, ImageFormats format, int width, int height, int subdivisionLevel, boolean prompts)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(positions, Point.class),
                     simpleSerializeImageFormat(format),
                     new Integer(width),
                     new Integer(height),
                     new Integer(subdivisionLevel),
                     new Boolean(prompts)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      String.class,
                      int.class,
                      int.class,
                      int.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"locations", "fileType", "width", "height", "subdivisionLevel", "allowTurning"};

    // Invoke the remote method.

    return (String[][]) deserializeDoc((Document) makeCall("getMapURLsMultiLoc3", argNames, clsArr, args));
  }


  /**
   * This is the single-position form of the multi-position width and height method. On the wire it
   * differs only in the parameter name "location" instead of "locations" and in the remote
   * operation name. Across this class, operation names ending in 3 take width and height, and
   * those ending in 1 add a longitude and latitude box. Those ending in 4 take a scale with width
   * and height, and those ending in 2 take a box and a scale with no pixel size. The same suffix
   * is used for the Map, single-URL and URL-array forms.
   */
  public String[][] getMapURLs(Point position, ImageFormats format, int width, int height, int subdivisionLevel, boolean prompts)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(position, Point.class),
                     simpleSerializeImageFormat(format),
                     new Integer(width),
                     new Integer(height),
                     new Integer(subdivisionLevel),
                     new Boolean(prompts)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      String.class,
                      int.class,
                      int.class,
                      int.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"location", "fileType", "width", "height", "subdivisionLevel", "allowTurning"};

    // Invoke the remote method.

    return (String[][]) deserializeDoc((Document) makeCall("getMapURLsSingleLoc3", argNames, clsArr, args));
  }


  /**
   * In this bounding-box form the four bounds are sent in the order minLon, maxLon, minLat,
   * maxLat, with longitudes before latitudes. All four are doubles, so passing them in another
   * order still compiles and is sent without complaint. For example, a box from longitude 10.0 to
   * 11.0 and latitude 50.0 to 51.0 must be passed as 10.0, 11.0, 50.0, 51.0. Nothing here checks
   * that each minimum is below its maximum. The arrays below each hold ten entries and must keep
   * that length together.
   */
  public String[][] getMapURLs(Point[] positions, ImageFormats format, double minLon, double maxLon, double minLat, double maxLat, int width, int height, int subdivisionLevel, boolean prompts)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(positions, Point.class),
                     simpleSerializeImageFormat(format),
                     new Double(minLon),
                     new Double(maxLon),
                     new Double(minLat),
                     new Double(maxLat),
                     new Integer(width),
                     new Integer(height),
                     new Integer(subdivisionLevel),
                     new Boolean(prompts)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      String.class,
                      double.class,
                      double.class,
                      double.class,
                      double.class,
                      int.class,
                      int.class,
                      int.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"locations", "fileType", "minLon", "maxLon", "minLat", "maxLat", "width", "height", "subdivisionLevel", "allowTurning"};

    // Invoke the remote method.

    return (String[][]) deserializeDoc((Document) makeCall("getMapURLsMultiLoc1", argNames, clsArr, args));
  }


  /**
   * This is the single-position bounding-box form, with the same minLon, maxLon, minLat, maxLat
   * order as the multi-position one. Only the parameter name "location" and the operation
   * getMapURLsSingleLoc1 set it apart.
   */
  public String[][] getMapURLs(Point position, ImageFormats format, double minLon, double maxLon, double minLat, double maxLat, int width, int height, int subdivisionLevel, boolean prompts)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(position, Point.class),
                     simpleSerializeImageFormat(format),
                     new Double(minLon),
                     new Double(maxLon),
                     new Double(minLat),
                     new Double(maxLat),
                     new Integer(width),
                     new Integer(height),
                     new Integer(subdivisionLevel),
                     new Boolean(prompts)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      String.class,
                      double.class,
                      double.class,
                      double.class,
                      double.class,
                      int.class,
                      int.class,
                      int.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"location", "fileType", "minLon", "maxLon", "minLat", "maxLat", "width", "height", "subdivisionLevel", "allowTurning"};

    // Invoke the remote method.

    return (String[][]) deserializeDoc((Document) makeCall("getMapURLsSingleLoc1", argNames, clsArr, args));
  }


  /**
   * In this scale form the scale object is read through getSquareMetersPerSquarePixel() and sent
   * as a single double named "scale". A null scale therefore throws a NullPointerException while
   * args is being built, before any remote call is made. The value is an area per pixel, not a
   * length: with square pixels, 4.0 square metres per pixel means 2 metres along each side of a
   * pixel. Width and height are still sent next to the scale.
   */
  public String[][] getMapURLs(Point position, ImageFormats format, MapScale scale, int width, int height, int subdivisionLevel, boolean prompts)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(position, Point.class),
                     simpleSerializeImageFormat(format),
                     new Double(scale.getSquareMetersPerSquarePixel()),
                     new Integer(width),
                     new Integer(height),
                     new Integer(subdivisionLevel),
                     new Boolean(prompts)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      String.class,
                      double.class,
                      int.class,
                      int.class,
                      int.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"location", "fileType", "scale", "width", "height", "subdivisionLevel", "allowTurning"};

    // Invoke the remote method.

    return (String[][]) deserializeDoc((Document) makeCall("getMapURLsSingleLoc4", argNames, clsArr, args));
  }


  /**
   * This multi-position scale form sends width and height as well as the scale. A null scale fails
   * with a NullPointerException while args is being built, before the remote call.
   */
  public String[][] getMapURLs(Point[] positions, ImageFormats format, MapScale scale, int width, int height, int subdivisionLevel, boolean prompts)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(positions, Point.class),
                     simpleSerializeImageFormat(format),
                     new Double(scale.getSquareMetersPerSquarePixel()),
                     new Integer(width),
                     new Integer(height),
                     new Integer(subdivisionLevel),
                     new Boolean(prompts)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      String.class,
                      double.class,
                      int.class,
                      int.class,
                      int.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"locations", "fileType", "scale", "width", "height", "subdivisionLevel", "allowTurning"};

    // Invoke the remote method.

    return (String[][]) deserializeDoc((Document) makeCall("getMapURLsMultiLoc4", argNames, clsArr, args));
  }


  /**
   * This box-and-scale form has no width or height parameter, so only the bounds and the scale
   * describe the image. The scale is sent after the four bounds and before subdivisionLevel, and
   * that order must match argNames and clsArr entry for entry. A null scale throws a
   * NullPointerException before the call is made.
   */
  public String[][] getMapURLs(Point position, ImageFormats format, double minLon, double maxLon, double minLat, double maxLat, MapScale scale, int subdivisionLevel, boolean prompts)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(position, Point.class),
                     simpleSerializeImageFormat(format),
                     new Double(minLon),
                     new Double(maxLon),
                     new Double(minLat),
                     new Double(maxLat),
                     new Double(scale.getSquareMetersPerSquarePixel()),
                     new Integer(subdivisionLevel),
                     new Boolean(prompts)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      String.class,
                      double.class,
                      double.class,
                      double.class,
                      double.class,
                      double.class,
                      int.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"location", "fileType", "minLon", "maxLon", "minLat", "maxLat", "scale", "subdivisionLevel", "allowTurning"};

    // Invoke the remote method.

    return (String[][]) deserializeDoc((Document) makeCall("getMapURLsSingleLoc2", argNames, clsArr, args));
  }


  /**
   * This multi-position box-and-scale form sends no pixel size, and the scale again follows the
   * four bounds. A null scale throws a NullPointerException before the call, as in the
   * single-position version.
   */
  public String[][] getMapURLs(Point[] positions, ImageFormats format, double minLon, double maxLon, double minLat, double maxLat, MapScale scale, int subdivisionLevel, boolean prompts)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(positions, Point.class),
                     simpleSerializeImageFormat(format),
                     new Double(minLon),
                     new Double(maxLon),
                     new Double(minLat),
                     new Double(maxLat),
                     new Double(scale.getSquareMetersPerSquarePixel()),
                     new Integer(subdivisionLevel),
                     new Boolean(prompts)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      String.class,
                      double.class,
                      double.class,
                      double.class,
                      double.class,
                      double.class,
                      int.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"locations", "fileType", "minLon", "maxLon", "minLat", "maxLat", "scale", "subdivisionLevel", "allowTurning"};

    // Invoke the remote method.

    return (String[][]) deserializeDoc((Document) makeCall("getMapURLsMultiLoc2", argNames, clsArr, args));
  }


  /**
   * Get the URLs of the maps for a maneuver. <br/>
   * <br/>
   *
   * @param maneuver - the maneuver used to select the map locations. <br/>
   * @param subdivisionLevel - this is the subdivision level. <br/>
   * @param turnMarks - this is a flag to either include the turn numbers or not. <br/>
   *
   * @return String[][] - array of map URLs. <br/>
   */

  public String[][] getMapURLs(Maneuver maneuver, int subdivisionLevel, boolean turnMarks)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(maneuver),
                     new Integer(subdivisionLevel),
                     new Boolean(turnMarks)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      int.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"man", "subdivisionLevel", "allowTurning"};

    // Invoke the remote method.

    return (String[][]) deserializeDoc((Document) makeCall("getManeuverMapURLs", argNames, clsArr, args));
  }

  /**
   * Get the URLs of the maps for a route. <br/>
   * <br/>
   *
   * @param routeResult - the <code>RoutingResult</code> that provides the map locations. <br/>
   * @param subdivisionLevel - this is the subdivision level. <br/>
   * @param turnMarks - this is a flag to either include the turn numbers or not. <br/>
   *
   * @return String[][] - a 2-dimensional array of map URLs. <br/>
   */

  public String[][] getMapURLs(RoutingResult routeResult, int subdivisionLevel, boolean turnMarks)
  {
    // Construct an array of input parameters.

    Object args[] = {(Object)serialize(routeResult),
                     new Integer(subdivisionLevel),
                     new Boolean(turnMarks)};

    // Construct an array to hold all of the possible class types.

    Class clsArr[] = {Document.class,
                      int.class,
                      boolean.class
                     };

    // Construct an array of parameter names.

    String argNames[] = {"route", "subdivisionLevel", "allowTurning"};

    // Invoke the remote method.

    return (String[][]) deserializeDoc((Document) makeCall("getRouteMapURLs", argNames, clsArr, args));
  }

}
