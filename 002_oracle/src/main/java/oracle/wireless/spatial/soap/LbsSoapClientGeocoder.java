/*
 * Implements the Geocoder operations as remote SOAP calls. Each public method turns its arguments
 * into DOM Documents with LbsSoapClient.serialize or serializePhone, and passes them to the
 * inherited makeCall with an operation name, parameter names and parameter types. It then turns
 * the returned Document back into objects with deserializeDoc and casts the result to the method's
 * return type. The Class objects that describe parameter types are resolved on first use through
 * classForName and cached in static fields that all instances share. getUrn reports this client's
 * service URN.
 */
package oracle.wireless.spatial.soap;

import oracle.wireless.model.Location;
import oracle.wireless.model.Point;
import oracle.wireless.spatial.geocoder.Geocoder;

import org.w3c.dom.Document;

public class LbsSoapClientGeocoder extends  LbsSoapClient implements Geocoder
{
    /**
     * Fixed service identifier; getUrn returns this value.
     */
    protected final String m_urn = "urn:LbsSoapServiceGeocoder";

    /**
     * Holds no state of its own: all ten connection and provider settings go unchanged to
     * LbsSoapClient.
     */
    public LbsSoapClientGeocoder(String providerName, String providerImpl,
                                  String url, String userName,
                                  String userPassword, String parameters,
                                  String isoLocales, String corporateURL,
                                  String serviceVersion, String corporateLogoURL)
    {
       super(providerName, providerImpl, url,
             userName, userPassword, parameters, isoLocales,
             corporateURL, serviceVersion, corporateLogoURL);
    }

    /**
     * Cached lazily. Each call site uses the pattern "x = x == null ? classForName(...) : x", so
     * the lookup by name runs only while the field is still null.
     */
    static Class documentClass;

    static Class stringClass;

    static Class locationClass;

    /**
     * The matchMode string is sent as is, but the Location is serialized against the Location
     * class. The result is cast to Location[], so a response that deserializes to another type
     * fails with a ClassCastException.
     */
    public Location[] geocodeAddress(Location i_Inp, String i_MatchMode)
    {
    return( (Location[]) LbsSoapClient.deserializeDoc((Document) makeCall ( "geocodeAddress",
                                                new String[] {"inp", "matchMode"},
                                                new Class[] {(documentClass = documentClass == null ? classForName("org.w3c.dom.Document") : documentClass), (stringClass = stringClass == null ? classForName("java.lang.String") : stringClass)},
                                                new Object[] {LbsSoapClient.serialize(i_Inp, (locationClass = locationClass == null ? classForName("oracle.wireless.model.Location") : locationClass)), i_MatchMode})));
    }

    /**
     * Uses the same wire names and types as geocodeAddress, but passes the whole array to
     * serialize with Location as the class argument and expects Location[][] back.
     */
    public Location[][] geocodeAddresses(Location[] i_Inp, String i_MatchMode)
    {
    return( (Location[][]) LbsSoapClient.deserializeDoc((Document) makeCall ( "geocodeAddresses",
                                                new String[] {"inp", "matchMode"},
                                                new Class[] {(documentClass = documentClass == null ? classForName("org.w3c.dom.Document") : documentClass), (stringClass = stringClass == null ? classForName("java.lang.String") : stringClass)},
                                                new Object[] {LbsSoapClient.serialize(i_Inp, (locationClass = locationClass == null ? classForName("oracle.wireless.model.Location") : locationClass)), i_MatchMode})));
    }

    /**
     * Resolved the first time either reverse-geocode method runs; null until then.
     */
    static Class pointClass;

    /**
     * Takes a single parameter named "pt", declared as a Document, because the Point travels
     * serialized.
     */
    public Location[] reverseGeocodePoint(Point i_Pt)
    {
    return( (Location[]) LbsSoapClient.deserializeDoc((Document) makeCall ( "reverseGeocodePoint",
                                                new String[] {"pt"},
                                                new Class[] {(documentClass = documentClass == null ? classForName("org.w3c.dom.Document") : documentClass)},
                                                new Object[] {LbsSoapClient.serialize(i_Pt, (pointClass = pointClass == null ? classForName("oracle.wireless.model.Point") : pointClass))})));
    }


    public Location[][] reverseGeocodePoints(Point[] i_Pt)
    {
    return( (Location[][]) LbsSoapClient.deserializeDoc((Document) makeCall ( "reverseGeocodePoints",
                                                new String[] {"pt"},
                                                new Class[] {(documentClass = documentClass == null ? classForName("org.w3c.dom.Document") : documentClass)},
                                                new Object[] {LbsSoapClient.serialize(i_Pt, (pointClass = pointClass == null ? classForName("oracle.wireless.model.Point") : pointClass))})));
    }

    /**
     * The flag is boxed into a Boolean for the argument array, while its declared type is the
     * primitive boolean.class. Both must stay paired for makeCall to see a boolean parameter.
     */
    public Location geocodeTelephone(String i_PhoneN, boolean i_Geom)
    {
    return( (Location) LbsSoapClient.deserializeDoc((Document) makeCall ( "geocodeTelephone",
                                                new String[] {"tel", "requestLatLon"},
                                                new Class[] {(documentClass = documentClass == null ? classForName("org.w3c.dom.Document") : documentClass), boolean.class},
                                                new Object[] {LbsSoapClient.serializePhone(i_PhoneN), new Boolean(i_Geom)})));
    }

    /**
     * Like geocodeTelephone, but the whole String[] goes through serializePhone, and the result is
     * cast to Location[].
     */
    public Location[] geocodeTelephones(String[] i_PhoneN, boolean i_Geom)
    {
    return( (Location[]) LbsSoapClient.deserializeDoc((Document) makeCall ( "geocodeTelephones",
                                                new String[] {"tel", "requestLatLon"},
                                                new Class[] {(documentClass = documentClass == null ? classForName("org.w3c.dom.Document") : documentClass), boolean.class},
                                                new Object[] {LbsSoapClient.serializePhone(i_PhoneN), new Boolean(i_Geom)})));
    }

    /**
     * The parameter name "addressWithName" is singular here and plural in the array variant. These
     * strings are sent as written, so renaming either changes the request.
     */
    public String[] reverseGeocodeTelephone(Location i_addressesWithName)
    {
    return( (String[]) LbsSoapClient.deserializeDoc((Document) makeCall ( "reverseGeocodeTelephone",
                                                new String[] {"addressWithName"},
                                                new Class[] {(documentClass = documentClass == null ? classForName("org.w3c.dom.Document") : documentClass)},
                                                new Object[] {LbsSoapClient.serialize(i_addressesWithName, (locationClass = locationClass == null ? classForName("oracle.wireless.model.Location") : locationClass))})));
    }


    public String[][] reverseGeocodeTelephones(Location[] i_addressesWithName)
    {
    return( (String[][]) LbsSoapClient.deserializeDoc((Document) makeCall ( "reverseGeocodeTelephones",
                                                new String[] {"addressesWithName"},
                                                new Class[] {(documentClass = documentClass == null ? classForName("org.w3c.dom.Document") : documentClass)},
                                                new Object[] {LbsSoapClient.serialize(i_addressesWithName, (locationClass = locationClass == null ? classForName("oracle.wireless.model.Location") : locationClass))})));
    }

    public String xmlGeocode(Document i_xmlDoc){
        return(null);
    }

    protected String getUrn(){
        return(m_urn);
    }

     /**
      * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps its
      * message. Because that is an Error, the static-field initializers above need no throws
      * clause or try block.
      */
     static Class classForName(String className)
     {
       try
       {
         return(Class.forName(className));
       } catch (ClassNotFoundException e)
       {
         throw new NoClassDefFoundError(e.getMessage());
       }
     }

}
