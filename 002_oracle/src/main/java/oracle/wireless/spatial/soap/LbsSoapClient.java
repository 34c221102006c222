/*
 * Connects a location-services provider to a remote SOAP service. makeCall sends named, typed
 * parameters over HTTP to the endpoint from getURL and returns the decoded return value. The
 * static helpers turn model objects into small XML documents and back, so that they can travel as
 * SOAP parameters. Each public serialize method wraps its payload in an lbsParameter root, naming
 * the payload element after the value's runtime type, and deserializeDoc reads that root's first
 * child back through deserializeNode, which dispatches on the element name. Values are stored as
 * attributes: a NaN double is left out and reads back as NaN, while a null string is written as an
 * empty attribute and reads back as an empty string.
 */
package oracle.wireless.spatial.soap;

import java.lang.reflect.Array;
import java.net.URL;
import java.util.Vector;

import oracle.wireless.imagex.ImageFormats;
import oracle.wireless.model.ExtendedLocation;
import oracle.wireless.model.Location;
import oracle.wireless.model.Point;
import oracle.wireless.spatial.Provider;
import oracle.wireless.spatial.core.LocationImpl;
import oracle.wireless.spatial.core.PointImpl;
import oracle.wireless.spatial.core.yp.YPBusinessImpl;
import oracle.wireless.spatial.mapper.Map;
import oracle.wireless.spatial.router.Maneuver;
import oracle.wireless.spatial.router.RoutingOption;
import oracle.wireless.spatial.router.RoutingResult;
import oracle.wireless.spatial.router.RoutingSettings;
import oracle.wireless.spatial.yp.YPBusiness;
import oracle.wireless.spatial.yp.YPCategory;
import oracle.xml.parser.v2.XMLDocument;

import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.transport.http.SOAPHTTPConnection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Concrete providers extend this class and supply getUrn. The constructor only forwards its
 * configuration to Provider, whose getURL, getUserName and getUserPasswd are read again on every
 * makeCall.
 */
public abstract class LbsSoapClient extends Provider
{
  /**
   * Used in three places per call: as the encoding of the Call, as the scope of the Document type
   * mapping, and on each Parameter, so all three stay in step.
   */
  protected final String m_encodingStyleURI = "http://schemas.xmlsoap.org/soap/encoding/";

  /**
   * These Class objects are looked up by name through loadClass the first time a serializer needs
   * them and are reused after that. They are compared with the defClass argument to pick element
   * names when the value itself is null.
   */
  static Class ypBusinessClass;
  static Class locationClass;
  static Class modelPointClass;

//----------------------------------------------------------------------------------------------------------------------------------------

  public LbsSoapClient(String providerName, String providerImplClassName, String url,
                       String username, String password,
                       String parameters, String isoLocales,
                       String corporateURL, String outVersion, String corporateLogoURL)
  {
    super(providerName, providerImplClassName, url,
          username, password,
          parameters, isoLocales,
          corporateURL, outVersion, corporateLogoURL);
  }
                                                             

//----------------------------------------------------------------------------------------------------------------------------------------
  
  protected abstract String getUrn();
  
//----------------------------------------------------------------------------------------------------------------------------------------
  
  protected Object makeCall(String functionName, String[] paramNames, Class[] paramTypes, Object[] paramVals)
  {
    // The three arrays are parallel, with entry i of each describing the same parameter, so
    // differing lengths are refused before any network work starts.
    if (paramNames.length != paramTypes.length)
      throw new RuntimeException("invalid SOAP call: numbers of names and types do not match");

    if (paramNames.length != paramVals.length)
      throw new RuntimeException("invalid SOAP call: numbers of names and values do not match");


    // Each invocation builds a fresh Call, mapping registry and HTTP connection, so nothing is
    // shared between calls of this method.
    try {

      // Build the call.
      Call call = new Call();
      // The target URN comes from the subclass, and the method name is passed through as the
      // remote operation name.
      call.setTargetObjectURI(getUrn());
      call.setMethodName(functionName);
      call.setEncodingStyleURI(m_encodingStyleURI);
      // Document parameters and return values travel through the tree's own serializer.
      SOAPMappingRegistry smr = new SOAPMappingRegistry();
      LbsDocumentSerializer docSer = new LbsDocumentSerializer();
      // Registers LbsDocumentSerializer in both directions for Document.class. A Document built by
      // the serialize helpers can then be passed as a parameter, and a Document return value comes
      // back ready for deserializeDoc.
      smr.mapTypes(m_encodingStyleURI, LbsDocumentSerializer.TYPE, Document.class, docSer, docSer);
      call.setSOAPMappingRegistry(smr);
      // The user name and password are sent with HTTP Basic Authentication.
      SOAPHTTPConnection conn = new SOAPHTTPConnection();
      conn.setUserName(getUserName());
      conn.setPassword(getUserPasswd());
      call.setSOAPTransport(conn);

      Vector params = new Vector();
      // Parameter i gets name paramNames[i], type paramTypes[i] and value paramVals[i], and the
      // Vector keeps the order of the arrays.
      for (int i = 0; i < paramNames.length; i ++)
        params.addElement(new Parameter(paramNames[i], paramTypes[i], paramVals[i], m_encodingStyleURI));
      call.setParams(params);
          
      // Invoke the call.
      Response resp = call.invoke(new URL(getURL()), "");

      // Process the response.
      if (!generatedFault(resp)) {
        // A fault is logged and then thrown, so the caller never mistakes it for a call whose
        // return value is null.
        Parameter result = resp.getReturnValue();
        // The raw value of the return parameter is handed back unchanged; for a Document return
        // type the caller passes it on to deserializeDoc.
        return result.getValue();
      }
      throw new RuntimeException("SOAP call " + functionName + " failed: " + resp.getFault());
    }
    catch (RuntimeException e) {
      // Rethrows unchanged so that the exception thrown just above for a fault is not printed and
      // wrapped a second time by the general catch.
      throw e;
    }
    catch (Exception e) {
      // Any other failure, including a malformed endpoint URL or a transport error, is printed and
      // thrown as an unchecked exception.
      e.printStackTrace();
      // The original exception is kept as the cause, so its stack trace stays available to the
      // caller.
      throw new RuntimeException("SOAP call " + functionName + " failed: " + e, e);
    }
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  protected boolean generatedFault(Response resp)
  {
    // As a side effect the fault is printed to standard output, and makeCall relies on this for
    // its logging before it throws.
    if (resp.generatedFault()) {
      System.out.println("Generated fault: " + resp.getFault());
      return true;
    }
    return false;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  private static Node serialize(Point[] businessArray, Document doc, Class defClass)
  {
    // The element name follows the array's runtime type. A null array has no type, so defClass
    // decides: a null array with defClass Location becomes an empty lbsAddressArray, with
    // YPBusiness an empty lbsBusinessArray, and with anything else an empty lbsPointArray.
    Element array = null;
    if (businessArray instanceof YPBusiness[] || businessArray == null && defClass == (ypBusinessClass == null ? ypBusinessClass = loadClass("oracle.wireless.spatial.yp.YPBusiness") : ypBusinessClass))
      array = doc.createElement("lbsBusinessArray");
    else if (businessArray instanceof Location[] || businessArray == null && defClass == (locationClass == null ? locationClass = loadClass("oracle.wireless.model.Location") : locationClass))
      array = doc.createElement("lbsAddressArray");
    else
      array = doc.createElement("lbsPointArray");

    // Each entry is serialized with the same defClass, so a null entry in a business or address
    // array still becomes an empty element of the matching name, and the array keeps its length on
    // the wire.
    if (businessArray != null) {
      for (int i = 0; i < businessArray.length; i++)
        array.appendChild(serialize(businessArray[i], doc, defClass));
    }

    return array;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  private static Node serializeURL(String[] maps, Document doc)
  {
    // A null array still yields the empty container element, which deserializeArray later reads
    // back as null.
    Element array = doc.createElement("lbsMapURLArray");

    if (maps != null) {
      for (int i = 0; i < maps.length; i++)
        array.appendChild(serializeURL(maps[i], doc));
    }

    return array;
  }

//----------------------------------------------------------------------------------------------------------------------------------------
  
  private static Node serialize(YPCategory[] cats, Document doc)
  {
    // Each category becomes one lbsCategory child, and a null array leaves the container empty.
    Element array = doc.createElement("lbsCategoryArray");

    if (cats != null) {
      for (int i = 0; i < cats.length; i++)
        array.appendChild(serialize(cats[i], doc));
    }

    return array;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  private static Node serializePhone(String[] phones, Document doc)
  {
    // Requires phones to be non-null; the public serializePhone(String[]) returns null before it
    // would call this with a null array.
    Element array = doc.createElement("lbsPhoneArray");

    for (int i = 0; i < phones.length; i++)
      array.appendChild(serializePhone(phones[i], doc));

    return array;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  private static Node serialize(Maneuver[] mans, Document doc)
  {
    // Each maneuver becomes one lbsManeuver child that carries its own geometry.
    Element array = doc.createElement("lbsManeuverArray");

    if (mans != null) {
      for (int i = 0; i < mans.length; i++)
        array.appendChild(serialize(mans[i], doc));
    }

    return array;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  private static Node serialize(Point[][] businessArrayArray, Document doc, Class defClass)
  {
    // Applies the same naming rules one level up. Each row goes to the Point[] serializer with the
    // same defClass, so a null row becomes an empty array element named after defClass.
    Element arrayArray = null;
    if (businessArrayArray instanceof YPBusiness[][] || businessArrayArray == null && defClass == (ypBusinessClass == null ? ypBusinessClass = loadClass("oracle.wireless.spatial.yp.YPBusiness") : ypBusinessClass))
      arrayArray = doc.createElement("lbsBusinessArrayArray");
    else if (businessArrayArray instanceof Location[][] || businessArrayArray == null && defClass == (locationClass == null ? locationClass = loadClass("oracle.wireless.model.Location") : locationClass))
      arrayArray = doc.createElement("lbsAddressArrayArray");
    else
      arrayArray = doc.createElement("lbsPointArrayArray");

    if (businessArrayArray != null) {
      for (int i = 0; i < businessArrayArray.length; i++)
        arrayArray.appendChild(serialize(businessArrayArray[i], doc, defClass));
    }

    return arrayArray;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  private static Node serializeURL(String[][] mapsArray, Document doc)
  {
    // Each row becomes an lbsMapURLArray, and a null row becomes an empty one.
    Element arrayArray = doc.createElement("lbsMapURLArrayArray");

    if (mapsArray != null) {
      for (int i = 0; i < mapsArray.length; i++)
        arrayArray.appendChild(serializeURL(mapsArray[i], doc));
    }

    return arrayArray;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  private static Node serializePhone(String[][] phonesArray, Document doc)
  {
    // Requires phonesArray and each of its rows to be non-null.
    Element arrayArray = doc.createElement("lbsPhoneArrayArray");

    for (int i = 0; i < phonesArray.length; i++)
      arrayArray.appendChild(serializePhone(phonesArray[i], doc));

    return arrayArray;
  }


//----------------------------------------------------------------------------------------------------------------------------------------
// Document helpers
//----------------------------------------------------------------------------------------------------------------------------------------

  public static Document serialize(Point business, Class defClass)
  {
    // Every public helper builds a new document whose only root is lbsParameter, and when there is
    // a payload it is the root's only child, which is where deserializeDoc looks. A null value
    // leaves the root empty, and deserializeDoc turns that back into null.
    XMLDocument doc = new XMLDocument();
    Element role = doc.createElement("lbsParameter");
    doc.appendChild(role);

    if (business == null)
      return doc;

    // Here business is non-null, so its runtime type, not defClass, chooses the element name.
    role.appendChild(serialize(business, doc, defClass));
    return doc;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  public static Document serialize(YPCategory category)
  {
    XMLDocument doc = new XMLDocument();
    Element role = doc.createElement("lbsParameter");
    doc.appendChild(role);

    if (category == null)
      return doc;

    role.appendChild(serialize(category, doc));
    return doc;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  public static Document serializePhone(String phone)
  {
    // The phone and URL helpers differ from the others: a null value yields no document at all
    // instead of an empty lbsParameter. deserializeDoc maps both cases to null.
    if (phone == null)
      return null;

    XMLDocument doc = new XMLDocument();
    Element role = doc.createElement("lbsParameter");
    doc.appendChild(role);

    role.appendChild(serializePhone(phone, doc));
    return doc;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  public static Document serializeURL(String url)
  {
    if (url == null)
      return null;

    XMLDocument doc = new XMLDocument();
    Element role = doc.createElement("lbsParameter");
    doc.appendChild(role);

    role.appendChild(serializeURL(url, doc));
    return doc;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  public static Document serialize(Maneuver man)
  {
    XMLDocument doc = new XMLDocument();
    Element role = doc.createElement("lbsParameter");
    doc.appendChild(role);

    if (man == null)
      return doc;

    role.appendChild(serialize(man, doc));
    return doc;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  public static Document serialize(RoutingResult route)
  {
    XMLDocument doc = new XMLDocument();
    Element role = doc.createElement("lbsParameter");
    doc.appendChild(role);

    if (route == null)
      return doc;

    role.appendChild(serialize(route, doc));
    return doc;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  public static Document serialize(RoutingSettings settings)
  {
    XMLDocument doc = new XMLDocument();
    Element role = doc.createElement("lbsParameter");
    doc.appendChild(role);

    if (settings == null)
      return doc;

    role.appendChild(serialize(settings, doc));
    return doc;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  public static Document serialize(Map map)
  {
    // Returning here on null means the lbsMap element is only created for a real map.
    XMLDocument doc = new XMLDocument();
    Element role = doc.createElement("lbsParameter");
    doc.appendChild(role);

    if (map == null)
      return doc;

    role.appendChild(serialize(map, doc));
    return doc;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  public static Document serialize(Point[] businessArray, Class defClass)
  {
    // For a null array the root stays empty instead of holding an empty array element, so the
    // defClass hint is not written. It reads back as null either way, because an empty array
    // element also deserializes to null.
    XMLDocument doc = new XMLDocument();
    Element role = doc.createElement("lbsParameter");
    doc.appendChild(role);

    if (businessArray == null)
      return doc;

    role.appendChild(serialize(businessArray, doc, defClass));
    return doc;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  public static Document serializeURL(String[] maps)
  {
    if (maps == null)
      return null;

    XMLDocument doc = new XMLDocument();
    Element role = doc.createElement("lbsParameter");
    doc.appendChild(role);

    role.appendChild(serializeURL(maps, doc));
    return doc;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  public static Document serialize(YPCategory[] cats)
  {
    XMLDocument doc = new XMLDocument();
    Element role = doc.createElement("lbsParameter");
    doc.appendChild(role);

    if (cats == null)
      return doc;

    role.appendChild(serialize(cats, doc));
    return doc;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  public static Document serializePhone(String[] phones)
  {
    if (phones == null)
      return null;

    XMLDocument doc = new XMLDocument();
    Element role = doc.createElement("lbsParameter");
    doc.appendChild(role);

    role.appendChild(serializePhone(phones, doc));
    return doc;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  public static Document serialize(Maneuver[] mans)
  {
    XMLDocument doc = new XMLDocument();
    Element role = doc.createElement("lbsParameter");
    doc.appendChild(role);

    if (mans == null)
      return doc;

    role.appendChild(serialize(mans, doc));
    return doc;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  public static Document serialize(Point[][] businessArrayArray, Class defClass)
  {
    XMLDocument doc = new XMLDocument();
    Element role = doc.createElement("lbsParameter");
    doc.appendChild(role);

    if (businessArrayArray == null)
      return doc;

    role.appendChild(serialize(businessArrayArray, doc, defClass));
    return doc;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  public static Document serializeURL(String[][] mapsArray)
  {
    if (mapsArray == null)
      return null;

    XMLDocument doc = new XMLDocument();
    Element role = doc.createElement("lbsParameter");
    doc.appendChild(role);

    role.appendChild(serializeURL(mapsArray, doc));
    return doc;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  public static Document serializePhone(String[][] phonesArray)
  {
    if (phonesArray == null)
      return null;

    XMLDocument doc = new XMLDocument();
    Element role = doc.createElement("lbsParameter");
    doc.appendChild(role);

    role.appendChild(serializePhone(phonesArray, doc));
    return doc;
  }

//----------------------------------------------------------------------------------------------------------------------------------------
// Serialization helpers
//----------------------------------------------------------------------------------------------------------------------------------------

  private static Node serialize(Point geocode, Document doc, Class defClass)
  {
    // The element name comes from the runtime type, checked as YPBusiness first, then Location,
    // then Point. For a null geocode the defClass hint picks lbsBusiness or lbsAddress, and any
    // other hint creates no element, so null is returned.
    Element geocodeElem = null;
    if (geocode instanceof YPBusiness || geocode == null && defClass == (ypBusinessClass == null ? ypBusinessClass = loadClass("oracle.wireless.spatial.yp.YPBusiness") : ypBusinessClass))
      geocodeElem = doc.createElement("lbsBusiness");
    else if (geocode instanceof Location || geocode == null && defClass == (locationClass == null ? locationClass = loadClass("oracle.wireless.model.Location") : locationClass))
      geocodeElem = doc.createElement("lbsAddress");
    else if (geocode instanceof Point)
      geocodeElem = doc.createElement("lbsPoint");

    // A null geocode gets an element with no attributes, which deserializePoint reads back as
    // null.
    if (geocode == null)
      return geocodeElem;

    // A LocationImpl without both coordinates writes no longitude, latitude, radius or label at
    // all, so deserializePoint sees no longitude and builds the location around a null point. Any
    // other Point writes all four, with setDouble still skipping any that are NaN.
    if (geocode instanceof LocationImpl)
    {
      if (!Double.isNaN(((LocationImpl) geocode).getLatitude())
         && !Double.isNaN(((LocationImpl) geocode).getLongitude()))
      {
        setDouble(geocodeElem, "longitude", geocode.getLongitude());
        setDouble(geocodeElem, "latitude", geocode.getLatitude());
        setDouble(geocodeElem, "radius", geocode.getRadius());
        setString(geocodeElem, "label", geocode.getLabel());
      }
    }
    else
    {
      setDouble(geocodeElem, "longitude", geocode.getLongitude());
      setDouble(geocodeElem, "latitude", geocode.getLatitude());
      setDouble(geocodeElem, "radius", geocode.getRadius());
      setString(geocodeElem, "label", geocode.getLabel());
    }
    
    // These checks are not exclusive: a value that passes several of them gets the attributes of
    // each, so an ExtendedLocation that is also a Location gets the address fields and then
    // houseNumber and the streets.
    if (geocode instanceof Location)
    {
      Location loc = (Location) geocode;
      setString(geocodeElem, "name", loc.getCompanyName());
      setString(geocodeElem, "line1", loc.getAddressLine1());
      setString(geocodeElem, "city", loc.getCity());
      setString(geocodeElem, "state", loc.getState());
      setString(geocodeElem, "postalCode", loc.getPostalCode());
      setString(geocodeElem, "postalCodeExt", loc.getPostalCodeExt());
      setString(geocodeElem, "country", loc.getCountry());
    }
    if (geocode instanceof ExtendedLocation)
    {
      ExtendedLocation loc = (ExtendedLocation) geocode;
      setString(geocodeElem, "houseNumber", loc.getHouseNumber());
      String[] streets = loc.getStreetNames();
      // Both street attributes are first written empty so they exist even with fewer than two
      // streets. With one street, street1 is set and street2 stays empty, which deserializePoint
      // reads back as a one-element street array. Streets beyond the second are not written.
      setString(geocodeElem, "street1", null);
      setString(geocodeElem, "street2", null);
      if (streets != null)
      {
        if (streets.length >=1)
          setString(geocodeElem, "street1", streets[0]);
        if (streets.length >=2)
          setString(geocodeElem, "street2", streets[1]);
      }
    } 
    // A business's categories are not written, and deserializePoint rebuilds businesses with an
    // empty category array.
    if (geocode instanceof YPBusiness)
    {
      YPBusiness loc = (YPBusiness) geocode;
      setString(geocodeElem, "description", loc.getDescription());
      setString(geocodeElem, "phone", loc.getTelephone());
    } 

    return geocodeElem;
  }

//----------------------------------------------------------------------------------------------------------------------------------------
  
  private static Node serializeURL(String map, Document doc)
  {
    Element mapElem = doc.createElement("lbsMapUrl");
    // The URL text goes into the url attribute, which deserializeURL reads back as a String.
    setString(mapElem, "url", map.toString());
    return mapElem;
  }
  
//----------------------------------------------------------------------------------------------------------------------------------------

  private static Node serialize(YPCategory category, Document doc)
  {
    Element categoryElem = doc.createElement("lbsCategory");
    setString(categoryElem, "fullyQualifiedName", category.getFullyQualifiedName());
    return categoryElem;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  private static Node serializePhone(String phone, Document doc)
  {
    Element phoneElem = doc.createElement("lbsPhone");
    setString(phoneElem, "number", phone);
    return phoneElem;
  }

//----------------------------------------------------------------------------------------------------------------------------------------
  
  private static Node serialize(Maneuver man, Document doc)
  {
    Element manElem = doc.createElement("lbsManeuver");

    // A NaN distance is left out. The map attribute is written only when a URL exists, so on
    // read-back a missing attribute gives a null URL.
    setDouble(manElem, "distanceMeters", man.getDistanceInMeters());
    if (man.getManeuverMapURL() != null)
      setString(manElem, "map", man.getManeuverMapURL().toString());
    setString(manElem, "narrative", man.getNarrative());

    Element geomElem = doc.createElement("lbsGeometry");
    manElem.appendChild(geomElem);
    // The geometry is nested as lbsGeometry then lbsPointArray. With Point as the hint, a null
    // geometry still yields an empty lbsPointArray, which deserializeArray reads back as null.
    geomElem.appendChild(serialize(man.getManeuverGeometry(), doc, modelPointClass == null ? modelPointClass = loadClass("oracle.wireless.model.Point") : modelPointClass));

    return manElem;
  }
  
//----------------------------------------------------------------------------------------------------------------------------------------

  private static Node serialize(RoutingResult route, Document doc)
  {
    Element routeElem = doc.createElement("lbsRoute");

    setDouble(routeElem, "distanceMeters", route.getDistanceInMeters());
    // Only the first overview map URL is sent, and deserializeRoutingResult rebuilds a one-element
    // URL array from it, so any further URLs do not survive the round trip.
    if (route.getOverviewMapURL() != null && route.getOverviewMapURL().length > 0)
      setString(routeElem, "map", route.getOverviewMapURL()[0].toString());
    setDouble(routeElem, "timeMinutes", route.getTimeInMinutes());

    // Geometry and maneuvers sit under fixed wrapper elements because the reader finds them by
    // name with getNamedChild and takes the first child of each as the array.
    Element geomElem = doc.createElement("lbsGeometry");
    Element maneuverElem = doc.createElement("lbsManeuvers");
    routeElem.appendChild(geomElem);
    routeElem.appendChild(maneuverElem);

    geomElem.appendChild(serialize(route.getOverviewGeometry(), doc, modelPointClass == null ? modelPointClass = loadClass("oracle.wireless.model.Point") : modelPointClass));
    maneuverElem.appendChild(serialize(route.getManeuvers(), doc));

    return routeElem;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  private static Node serialize(Map map, Document doc)
  {
    // Each corner element holds a single lbsPoint, which is the two-step path deserializeMap
    // follows to read it back.
    Element mapElem = doc.createElement("lbsMap");

    if (map == null)
      return mapElem;

    setString(mapElem, "url", map.getMapUrl());
    
    Element leftUpperCorner = doc.createElement("leftUpperCorner");
    Element leftLowerCorner = doc.createElement("leftLowerCorner");
    Element rightUpperCorner = doc.createElement("rightUpperCorner");
    Element rightLowerCorner = doc.createElement("rightLowerCorner");

    mapElem.appendChild(leftUpperCorner);
    mapElem.appendChild(leftLowerCorner);
    mapElem.appendChild(rightUpperCorner);
    mapElem.appendChild(rightLowerCorner);

    leftUpperCorner.appendChild(serialize(map.getUpperLeftCorner(), doc, modelPointClass == null ? modelPointClass = loadClass("oracle.wireless.model.Point") : modelPointClass));
    leftLowerCorner.appendChild(serialize(map.getLowerLeftCorner(), doc, modelPointClass == null ? modelPointClass = loadClass("oracle.wireless.model.Point") : modelPointClass));
    rightUpperCorner.appendChild(serialize(map.getUpperRightCorner(), doc, modelPointClass == null ? modelPointClass = loadClass("oracle.wireless.model.Point") : modelPointClass));
    rightLowerCorner.appendChild(serialize(map.getLowerRightCorner(), doc, modelPointClass == null ? modelPointClass = loadClass("oracle.wireless.model.Point") : modelPointClass));

    return mapElem;
  }

//----------------------------------------------------------------------------------------------------------------------------------------
// Deserialization helpers
//----------------------------------------------------------------------------------------------------------------------------------------

  private static Map deserializeMap(Node mapNode)
  {
    // Each corner is found by a two-step path, such as leftUpperCorner then lbsPoint. Any failure
    // while building the map, including a bad corner, is printed and turned into an unchecked
    // exception with no message.
    NamedNodeMap attrs = mapNode.getAttributes();
    Map map;
    try
    {
      map = new Map(getString(attrs, "url"),
                deserializePoint(getNamedChild(mapNode, new String[] {"leftUpperCorner", "lbsPoint"})),
                deserializePoint(getNamedChild(mapNode, new String[] {"rightUpperCorner", "lbsPoint"})),
                deserializePoint(getNamedChild(mapNode, new String[] {"leftLowerCorner", "lbsPoint"})),
                deserializePoint(getNamedChild(mapNode, new String[] {"rightLowerCorner", "lbsPoint"})));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new RuntimeException();
    }
    return map;
  }
  
//----------------------------------------------------------------------------------------------------------------------------------------
  
  private static Node getNamedChild(Node parent, String[] childNames)
  {
    // Walks down one level per name, each time taking the first child whose node name matches. A
    // missing step ends the walk with null, so a map element without rightLowerCorner gives null
    // for that path.
    Node target = parent;
    for (int j = 0; j < childNames.length; j++)
    {
      if (target == null)
        return null;
      target = getNamedChild(target, childNames[j]);
    }
    return target;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  private static Node getNamedChild(Node parent, String childName)
  {
    // Only direct children are searched, and when names repeat the first match wins.
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
      if (child.getNodeName().equals(childName))
        return child;

    return null;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  private static RoutingResult deserializeRoutingResult(Node routeNode)
  {
    NamedNodeMap attrs = routeNode.getAttributes();
    RoutingResult route;
    try
    {
      // The map attribute is optional: when absent there is no overview URL, and when present it
      // becomes a one-element URL array. A malformed URL ends up in the catch below.
      String map = getString(attrs, "map");
      // Missing time or distance attributes become NaN through getDouble. deserializeArray types
      // its result by the entries' shared class, and the casts here take it as a Point array and a
      // Maneuver array.
      route = new RoutingResult(getDouble(attrs, "timeMinutes"),
                                  4,
                                  getDouble(attrs, "distanceMeters"),
                                  6,
                                  (Point[]) deserializeArray(getNamedChild(routeNode, "lbsGeometry").getFirstChild()),
                                  (Maneuver[]) deserializeArray(getNamedChild(routeNode, "lbsManeuvers").getFirstChild()),
                                  null,
                                  (map == null) ? null : new URL[] {new URL(map)});
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new RuntimeException();
    }
    return route;
  }
  
//----------------------------------------------------------------------------------------------------------------------------------------

  private static RoutingSettings deserializeRoutingSettings(Node settingsNode)
  {
    NamedNodeMap attrs = settingsNode.getAttributes();
    // requestMap and requestGeometry are compared with the exact text TRUE written by the
    // serializer, so any other value, FALSE included, means false.
    RoutingSettings settings = new RoutingSettings(
                                   getString(attrs, "requestMap").equals("TRUE"),
                                   getString(attrs, "requestGeometry").equals("TRUE"));

    // Each secondary option is copied only when its attribute exists. The serializer writes every
    // option, using an empty string for unset ones, so settings produced by it have all of them
    // present on read-back.
    if (getString(attrs, "avoidFerry") != null)
    {
      settings.setSecondaryOption(RoutingOption.avoidFerry, getString(attrs, "avoidFerry"));
    }
    if (getString(attrs, "avoidToll") != null)
    {
      settings.setSecondaryOption(RoutingOption.avoidToll, getString(attrs, "avoidToll"));
    }
     if (getString(attrs, "avoidLimitedAccessHwy") != null)
    {
      settings.setSecondaryOption(RoutingOption.avoidLimitedAccessHwy, getString(attrs, "avoidLimitedAccessHwy"));
    }
    if (getString(attrs, "maneuverMapHeight") != null)
    {
      settings.setSecondaryOption(RoutingOption.maneuverMapHeight, getString(attrs, "maneuverMapHeight"));
    }
    if (getString(attrs, "maneuverMapScale") != null)
    {
      settings.setSecondaryOption(RoutingOption.maneuverMapScale, getString(attrs, "maneuverMapScale"));
    }
    if (getString(attrs, "maneuverMapWidth") != null)
    {
      settings.setSecondaryOption(RoutingOption.maneuverMapWidth, getString(attrs, "maneuverMapWidth"));
    }if (getString(attrs, "maneuverMapZoomLevel") != null)
    {
      settings.setSecondaryOption(RoutingOption.maneuverMapZoomLevel, getString(attrs, "maneuverMapZoomLevel"));
    }if (getString(attrs, "overviewMapHeight") != null)
    {
      settings.setSecondaryOption(RoutingOption.overviewMapHeight, getString(attrs, "overviewMapHeight"));
    }
    if (getString(attrs, "overviewMapScale") != null)
    {
      settings.setSecondaryOption(RoutingOption.overviewMapScale, getString(attrs, "overviewMapScale"));
    }if (getString(attrs, "overviewMapWidth") != null)
    {
      settings.setSecondaryOption(RoutingOption.overviewMapWidth, getString(attrs, "overviewMapWidth"));
    }
    if (getString(attrs, "overviewMapZoomLevel") != null)
    {
      settings.setSecondaryOption(RoutingOption.overviewMapZoomLevel, getString(attrs, "overviewMapZoomLevel"));
    }
    if (getString(attrs, "maneuverMapFormat") != null)
    {
      settings.setSecondaryOption(RoutingOption.maneuverMapFormat, getString(attrs, "maneuverMapFormat"));
    }
    if (getString(attrs, "overviewMapFormat") != null)
    {
      settings.setSecondaryOption(RoutingOption.overviewMapFormat, getString(attrs, "overviewMapFormat"));
    }
    if (getString(attrs, "optimization") != null)
    {
      settings.setSecondaryOption(RoutingOption.optimization, getString(attrs, "optimization"));
    }

    return settings;
  }
  
//----------------------------------------------------------------------------------------------------------------------------------------

  private static Maneuver deserializeManeuver(Node manNode)
  {
    NamedNodeMap attrs = manNode.getAttributes();
    Maneuver man;
    try
    {
      // Handles the URL the same way as routes, with no map attribute giving a null URL; the
      // geometry comes from the first child of the lbsGeometry wrapper.
      String map = getString(attrs, "map");
      man =  new Maneuver(getString(attrs, "narrative"),
                              getDouble(attrs, "distanceMeters"), 
                              6, 
                              null,
                              (map == null) ? null : new java.net.URL(map), 
                              (Point[]) deserializeArray(getNamedChild(manNode, "lbsGeometry").getFirstChild()));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new RuntimeException();
    }
    return man;
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  private static String deserializeURL(Node mapNode)
  {
    NamedNodeMap attrs = mapNode.getAttributes();
    return getString(attrs, "url");
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  private static YPCategory deserializeCategory(Node catNode)
  {
    NamedNodeMap attrs = catNode.getAttributes();
    // The category is rebuilt from its fully qualified name alone.
    return YPCategory.fromFullyQualifiedName(getString(attrs, "fullyQualifiedName"));
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  private static String deserializePhone(Node phoneNode)
  {
    NamedNodeMap attrs = phoneNode.getAttributes();
    return getString(attrs, "number");
  }

//----------------------------------------------------------------------------------------------------------------------------------------
// SOAP helpers
//----------------------------------------------------------------------------------------------------------------------------------------

  private static double getDouble(NamedNodeMap map, String name)
  {
    // Missing and empty attributes both map to NaN, mirroring setDouble, which writes nothing for
    // NaN. Any other text goes to Double.parseDouble, so a non-numeric value throws
    // NumberFormatException.
    String nodeVal = getString(map, name);
    if (nodeVal == null)
      return Double.NaN;
    else if (nodeVal.length() == 0)
      return Double.NaN;
    return Double.parseDouble(nodeVal);
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  private static void setDouble(Element elem, String name, double value)
  {
    // Writes Java's default double text, so 12.5 becomes "12.5", which parseDouble reads back to
    // the same value.
    if (!Double.isNaN(value))
      elem.setAttribute(name, "" + value);
  }

//----------------------------------------------------------------------------------------------------------------------------------------
  
  private static String getString(NamedNodeMap map, String name)
  {
    // Returns null only for a missing attribute; an attribute that is present but empty comes back
    // as an empty string.
    Node node = map.getNamedItem(name);
    if (node == null)
      return null;
    String nodeVal = node.getNodeValue();
    return nodeVal;
  }
  
//----------------------------------------------------------------------------------------------------------------------------------------

  private static void setString(Element elem, String name, String value)
{
  // Null is stored as an empty attribute, so the attribute always exists and readers see ""
  // instead of null for absent text.
  if (value == null)
    elem.setAttribute(name, "");
  else
    elem.setAttribute(name, value);
}

//----------------------------------------------------------------------------------------------------------------------------------------

  private static Object deserializeArray(Node rootNode)
  {
      
    // Every child node is taken as one entry, and each must carry an element name that
    // deserializeNode knows, or the call throws.
    NodeList nl = rootNode.getChildNodes();
    
    if (nl == null)
        return null;
    
    // No children gives null, so an empty array on the wire reads back as null, not as a
    // zero-length array.
    if (nl.getLength() == 0)
        return null;
    
    Object geocodes[] =  new Object[nl.getLength()];

    // Element type of the result is the closest common superclass of all entries.
    Class clazz = null;
    // Null entries keep their slots but do not affect the type. For example, String, null, String
    // gives a String[] of length 3 with a null middle slot, and entries of a class B and its
    // superclass A give an A[]. The widening follows superclasses only, ending at Object at the
    // latest.
    for (int i = 0; i < nl.getLength(); i++)
    {
      geocodes[i] = deserializeNode(nl.item(i));
      if (geocodes[i] != null)
      {
        if (clazz != null)
        {
          while (!clazz.isAssignableFrom(geocodes[i].getClass()))
            clazz = clazz.getSuperclass();
        }
        else
          clazz = geocodes[i].getClass();
      }
    }

    // With every entry null there is no class to build the array from: it reads back as null, like
    // an empty one.
    if (clazz == null)
        return null;

    // The typed array has the same length as the node list, null slots included.
    Object result = Array.newInstance(clazz, geocodes.length);
    for (int i = 0; i < geocodes.length; i ++)
      Array.set(result, i, geocodes[i]);
    
    return result;
  }
  
//----------------------------------------------------------------------------------------------------------------------------------------

  public static Object deserializeDoc(Document dom)
  {
    // The payload sits under the lbsParameter root, so it is the first child of the first child;
    // an empty root gives null.
    if (dom == null)
      return null;
    return deserializeNode(dom.getFirstChild().getFirstChild());
  }
  
//----------------------------------------------------------------------------------------------------------------------------------------

  private static Object deserializeNode(Node itemNode)
  {
    if (itemNode == null)
      return null;

    if ("lbsAddress".equals(itemNode.getNodeName()))
     return deserializePoint(itemNode);
    // Every array name, one- or two-dimensional, goes to deserializeArray, because the element
    // type is inferred from the entries, so the name only has to mark the node as an array.
    if ("lbsArray".equals(itemNode.getNodeName()))
      return deserializeArray(itemNode);
    if ("lbsManeuverArray".equals(itemNode.getNodeName()))
      return deserializeArray(itemNode);
    if ("lbsCategoryArray".equals(itemNode.getNodeName()))
      return deserializeArray(itemNode);
    if ("lbsPhoneArray".equals(itemNode.getNodeName()))
      return deserializeArray(itemNode);
    if ("lbsPhoneArrayArray".equals(itemNode.getNodeName()))
      return deserializeArray(itemNode);
    if ("lbsMapURLArray".equals(itemNode.getNodeName()))
      return deserializeArray(itemNode);
    if ("lbsMapURLArrayArray".equals(itemNode.getNodeName()))
      return deserializeArray(itemNode);
    if ("lbsAddressArray".equals(itemNode.getNodeName()))
      return deserializeArray(itemNode);
    if ("lbsAddressArrayArray".equals(itemNode.getNodeName()))
      return deserializeArray(itemNode);
    if ("lbsBusinessArray".equals(itemNode.getNodeName()))
      return deserializeArray(itemNode);
    if ("lbsBusinessArrayArray".equals(itemNode.getNodeName()))
      return deserializeArray(itemNode);
    if ("lbsPointArray".equals(itemNode.getNodeName()))
      return deserializeArray(itemNode);
    if ("lbsPointArrayArray".equals(itemNode.getNodeName()))
      return deserializeArray(itemNode);

    // Addresses, businesses and points all share deserializePoint, which checks the node name
    // again to decide how much to build.
    if ("lbsBusiness".equals(itemNode.getNodeName()))
      return deserializePoint(itemNode);

    if ("lbsCategory".equals(itemNode.getNodeName()))
      return deserializeCategory(itemNode);

    if ("lbsManeuver".equals(itemNode.getNodeName()))
      return deserializeManeuver(itemNode);

    if ("lbsMap".equals(itemNode.getNodeName()))
      return deserializeMap(itemNode);

    if ("lbsMapUrl".equals(itemNode.getNodeName()))
      return deserializeURL(itemNode);

    if ("lbsPhone".equals(itemNode.getNodeName()))
      return deserializePhone(itemNode);

    if ("lbsPoint".equals(itemNode.getNodeName()))
      return deserializePoint(itemNode);
      
    if ("lbsRoute".equals(itemNode.getNodeName()))
      return deserializeRoutingResult(itemNode);

    if ("lbsRouteSettings".equals(itemNode.getNodeName()))
      return deserializeRoutingSettings(itemNode);

    // Any other node name, including the #text name DOM gives to text nodes, ends the call with an
    // exception.
    throw new RuntimeException("unknown type " + itemNode.getNodeName());
  }
  
//----------------------------------------------------------------------------------------------------------------------------------------

  private static Point deserializePoint(Node itemNode)
  {
    NamedNodeMap map = itemNode.getAttributes();
    // An element with no attributes stands for a null value, matching what the serializer writes
    // for a null geocode.
    if (map.getLength() == 0)
      return null;

    Point node = null;
    // The coordinate point is built only when longitude is present. Latitude, label and radius are
    // then read as they are, with missing doubles becoming NaN.
    if (!Double.isNaN(getDouble(map, "longitude")))
      node = new PointImpl(getDouble(map, "longitude"),
                       getDouble(map, "latitude"),
                       getString(map, "label"),
                       getDouble(map, "radius")); 

    // lbsPoint returns just the coordinate point, lbsAddress wraps it in a location with the
    // address fields, and lbsBusiness wraps that location again with phone and description.
    if (itemNode.getNodeName().equals("lbsPoint"))
      return node;

    // street1 is always read back; street2 joins it when it is not empty.
    String street2 = getString(map, "street2");
    Location loc = new LocationImpl(node,
                             getString(map, "name"),
                             getString(map, "houseNumber"),
                             street2 == null || street2.length() == 0 ? new String[] {getString(map, "street1")}
                                                                      : new String[] {getString(map, "street1"), street2},
                             getString(map, "line1"),

                             getString(map, "city"),
                             getString(map, "state"),
                             getString(map, "postalCode"),
                             getString(map, "postalCodeExt"),
                             getString(map, "country"));

    if (itemNode.getNodeName().equals("lbsAddress"))
      return loc;

    // Categories are not carried on the wire, so every business comes back with an empty category
    // array.
    return new YPBusinessImpl(loc,
                               getString(map, "phone"),
                               getString(map, "description"),
                               new YPCategory[0]);
  }

//----------------------------------------------------------------------------------------------------------------------------------------

  public static String simpleSerializeImageFormat(ImageFormats format)
  {
    // Formats are compared by identity, and any format other than these three, null included,
    // gives null.
    if (format == ImageFormats.BMP)
      return "BMP";
    if (format == ImageFormats.GIF)
      return "GIF";
    if (format == ImageFormats.WBMP)
      return "WBMP";
    return null;
  }
  
//----------------------------------------------------------------------------------------------------------------------------------------

  public static ImageFormats simpleDeserializeImageFormat(String format)
  {
    // format must not be null. Unknown text gives null, and the three names match those
    // simpleSerializeImageFormat writes, so these formats survive the round trip.
    if (format.equals("BMP"))
      return ImageFormats.BMP;
    if (format.equals("GIF"))
      return ImageFormats.GIF;
    if (format.equals("WBMP"))
      return ImageFormats.WBMP;
    return null;
  }
    
//----------------------------------------------------------------------------------------------------------------------------------------

  private static Node serialize(RoutingSettings settings, Document doc)
  {
    Element settingsElem = doc.createElement("lbsRouteSettings");
    // The flags are written as the text TRUE or FALSE, which deserializeRoutingSettings compares
    // against TRUE.
    setString(settingsElem, "requestMap", settings.isMapRequested() ? "TRUE" : "FALSE");
    setString(settingsElem, "requestGeometry", settings.isGeometryRequested() ? "TRUE" : "FALSE");

    // Every secondary option is written, with unset ones stored as empty attributes through
    // setString, under the same names the reader looks up.
    setString(settingsElem, "avoidFerry", settings.getSecondaryOption(RoutingOption.avoidFerry));
    setString(settingsElem, "avoidToll", settings.getSecondaryOption(RoutingOption.avoidToll));
    setString(settingsElem, "avoidLimitedAccessHwy", settings.getSecondaryOption(RoutingOption.avoidLimitedAccessHwy));
    setString(settingsElem, "maneuverMapHeight", settings.getSecondaryOption(RoutingOption.maneuverMapHeight));
    setString(settingsElem, "maneuverMapScale", settings.getSecondaryOption(RoutingOption.maneuverMapScale));
    setString(settingsElem, "maneuverMapWidth", settings.getSecondaryOption(RoutingOption.maneuverMapWidth));
    setString(settingsElem, "maneuverMapZoomLevel", settings.getSecondaryOption(RoutingOption.maneuverMapZoomLevel));
    setString(settingsElem, "overviewMapHeight", settings.getSecondaryOption(RoutingOption.overviewMapHeight));
    setString(settingsElem, "overviewMapScale", settings.getSecondaryOption(RoutingOption.overviewMapScale));
    setString(settingsElem, "overviewMapWidth", settings.getSecondaryOption(RoutingOption.overviewMapWidth));
    setString(settingsElem, "overviewMapZoomLevel", settings.getSecondaryOption(RoutingOption.overviewMapZoomLevel));
    setString(settingsElem, "maneuverMapFormat", settings.getSecondaryOption(RoutingOption.maneuverMapFormat));
    setString(settingsElem, "overviewMapFormat", settings.getSecondaryOption(RoutingOption.overviewMapFormat));
    setString(settingsElem, "optimization", settings.getSecondaryOption(RoutingOption.optimization));

    return settingsElem;
  }
  /**
   * Resolves a class by name for the cached static fields. A class that cannot be found becomes a
   * NoClassDefFoundError carrying the lookup's message, so callers need no checked-exception
   * handling.
   */
  static Class loadClass(String name)
    {
         try 
         {
	     return Class.forName(name);
         } 
         catch (ClassNotFoundException e) 
         {
	     throw new NoClassDefFoundError(e.getMessage());
         }
    }
    
}
