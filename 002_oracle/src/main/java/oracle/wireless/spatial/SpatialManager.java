package oracle.wireless.spatial;

import oracle.wireless.model.Location;
import oracle.wireless.model.Point;
import oracle.wireless.spatial.core.LocationImpl;
import oracle.wireless.spatial.core.PointImpl;
import oracle.wireless.spatial.core.yp.YPBusinessImpl;
import oracle.wireless.spatial.geocoder.Geocoder;
import oracle.wireless.spatial.mapper.Mapper;
import oracle.wireless.spatial.router.Router;
import oracle.wireless.spatial.soap.LbsSoapClientGeocoder;
import oracle.wireless.spatial.soap.LbsSoapClientMapper;
import oracle.wireless.spatial.soap.LbsSoapClientRouter;
import oracle.wireless.spatial.soap.LbsSoapClientYPFinder;
import oracle.wireless.spatial.yp.YPBusiness;
import oracle.wireless.spatial.yp.YPFinder;

/**
 * This class is a Java location based services singleton manager.
 * It creates instances of <code>Location</code> and <code>Point</code>.
 * You can also use it to set the <code>Geocoder</code>, <code>Mapper</code>, <code>Router</code>
 * and <code>YPFinder</code>.
 *
 */
public class SpatialManager
{

//-- Location and Point creation methods follow
/**
 * Construct a <code>Location</code> with the given geometry (a POINT), company name, address lines,
 * address last line, and country name.
 *
 * @param geom Geometry for this location (a POINT).
 * @param companyName Company name for this location.
 * @param address1 Address line one for this location.
 * @param address2 Address line two for this location.
 * @param addressLastLine Address last line for this location.
 * @param countryName Country name for this location.
 *
 * @return Location An instance of the Location class.
 */
    public static Location createLocation(Point geom, String companyName, String address1, String address2,
                                       String addressLastLine, String countryName)
    {
        // Each createLocation overload has a distinct parameter count, so the arity alone selects
        // the LocationImpl constructor. Arguments are passed on as given and nothing is checked
        // here.
        return new LocationImpl(geom, companyName, address1, address2, addressLastLine, countryName);
    }

/**
 * Construct a <code>Location</code> with the given geometry (a POINT), company name, address lines,
 * city, state, postal code (and extension) values, and country name.
 *
 * @param geom Geometry for this location (a POINT).
 * @param companyName Company name for this location.
 * @param address1 Address line one for this location.
 * @param address2 Address line two for this location.
 * @param city City name of this location.
 * @param state State name for this location.
 * @param postalCode Postal code for this location.
 * @param postalCodeExt Postal code extension for this location.
 * @param countryName Country name for this location.
 *
 * @return Location An instance of the Location class.
 */
    public static Location createLocation(Point geom, String companyName, String address1, String address2,
                                       String city, String state, String postalCode, String postalCodeExt,
                                       String countryName)
    {
       return new LocationImpl(geom, companyName, address1, address2, city, state, postalCode, postalCodeExt, countryName);
    }

/**
 * Construct a <code>Location</code> with the given properties, without a country.
 *
 * @param geom Geometry for this location (a POINT).
 * @param matchMode Match mode for this location.
 * @param companyName Company name for this location.
 * @param address1 Address line one for this location.
 * @param address2 Address line two for this location.
 * @param city City name for this location.
 * @param state State name for this location.
 * @param postalCode Postal code for this location.
 * @param postalCodeExt Postal extension code for this location.
 * @param addressLastLine Address last line for this location.
 * @param county County name for this location.
 * @param block Block information for this location.
 *
 * @return Location An instance of the Location class.
 */
    public static Location createLocation( Point geom, String matchMode, String companyName,
                String address1, String address2, String city, String state,
				String postalCode, String postalCodeExt,
				String addressLastLine, String county, String block )
    {
    	// This overload takes twelve arguments and no country. It differs from the next one only
    	// by the trailing country argument, so dropping that argument silently selects this form.
    	return new LocationImpl( geom, matchMode, companyName, address1,
                address2, city, state, postalCode, postalCodeExt,
                addressLastLine, county, block );
    }

/**
 * Construct a <code>Location</code> with the given properties.
 *
 * @param geom Geometry for this location (a POINT).
 * @param matchMode Match mode for this location.
 * @param companyName Company name for this location.
 * @param address1 Address line one for this location.
 * @param address2 Address line two for this location.
 * @param city City name for this location.
 * @param state State name for this location.
 * @param postalCode Postal code for this location.
 * @param postalCodeExt Postal extension code for this location.
 * @param addressLastLine Address last line for this location.
 * @param county County name for this location.
 * @param block Block information for this location.
 * @param country Country code for this location.
 *
 * @return Location An instance of the Location class.
 */
    public static Location createLocation( Point geom, String matchMode, String companyName,
                String address1, String address2, String city, String state,
				String postalCode, String postalCodeExt,
				String addressLastLine, String county, String block, String country )
    {
    	return new LocationImpl( geom, matchMode, companyName, address1,
               address2, city, state, postalCode, postalCodeExt,
               addressLastLine, county, block, country );
    }

/**
 * Construct a <code>Location</code> with an extended address.
 * This implementation can be used for spatial services that want to provide more detailed information on the
 * result address, such as the housenumber and intersectingStreetNames.
 * Users need to provide the company name, housenumber, address lines and city, state, postal code (and extension) values.
 *
 * @param geom Geometry for this location (a POINT).
 * @param companyName Company name for this location.
 * @param housenumber The housenumber information of the result address from geocoder.
 * @param intersectingStreetNames IntersectingStreetNames (optional) of the result address from geocoder.
 * @param address1 Address line for this location. This is the main street.
 * @param city City name of this location.
 * @param state State name for this location.
 * @param postalCode Postal code for this location.
 * @param postalCodeExt Postal code extension for this location.
 * @param country Country name for this location.
 *
 * @return Location An instance of the Location class.
 */
    public static Location createLocation( Point geom, String companyName, String housenumber, String[] intersectingStreetNames,
                    String address1, String city, String state,
		    		String postalCode, String postalCodeExt, String country )
    {
    	// Only this overload keeps the house number and intersecting street names. The other
    	// overloads have no parameters for them.
    	return new LocationImpl( geom, companyName, housenumber,
    			 intersectingStreetNames, address1, city, state, postalCode,
                                          postalCodeExt,country);
    }

/**
 * Construct a <code>Point</code>.
 *
 * @return Point An instance of the Point object.
 */
    public static Point createPoint()
    {
    	return new PointImpl();
    }

/**
 * Construct a <code>Point</code> with the given longitude and latitude.
 *
 * @param longitude Longitude of the desired point.
 * @param latitude Latitude of the desired point.
 *
 * @return Point An instance of the Point object.
 */
    public static Point createPoint( double longitude, double latitude )
    {
    	// Longitude comes first, then latitude. Both are doubles, so swapping them compiles and is
    	// not detected. Points made here get the label "-", not null.
    	return new PointImpl( longitude, latitude );
    }

/**
 * Construct a <code>Point</code> with the given longitude and latitude coordinates
 * and the given data.
 *
 * @param longitude Longitude of the desired point.
 * @param latitude Latitude of the desired point.
 * @param radius Radius of the point's accuracy.
 *
 * @return Point An instance of the Point object.
 */
    public static Point createPoint( double longitude, double latitude, double radius )
    {
    	// The third double is taken as the radius. Passing null as a third argument selects the
    	// featureName overload, because null cannot convert to double.
    	return new PointImpl( longitude, latitude, radius );
    }

/**
 * Construct a <code>Point</code> with the given longitude and latitude coordinates
 * and the given element name.
 *
 * @param longitude Longitude of the desired point.
 * @param latitude Latitude of the desired point.
 * @param featureName Name associated with this point, such as a place name or company name.
 *
 * @return Point An instance of the Point object.
 */
    public static Point createPoint( double longitude, double latitude, String featureName )
    {
    	return new PointImpl( longitude, latitude, featureName );
    }

/**
 * Construct a <code>Point</code> with the given longitude and latitude coordinates, radius,
 * and the given element name.
 *
 * @param longitude Longitude of the desired point.
 * @param latitude Latitude of the desired point.
 * @param featureName Name associated with this point, such as a place name or company name.
 * @param radius Radius of the point's accuracy.
 *
 * @return Point An instance of the Point object.
 */
    public static Point createPoint( double longitude, double latitude, String featureName, double radius )
    {
    	return new PointImpl( longitude, latitude, featureName, radius );
    }

/**
 * Construct a <code>YPBusiness</code>.
 *
 * @param loc Location details.
 * @param telephone Telephone number.
 * @param description Business description.
 *
 * @return YPBusiness An instance of the YPBusiness object.
 */
    public static YPBusiness createBusiness( Location loc, String telephone, String description )
    {
        // A null loc is not accepted, because YPBusinessImpl reads its fields at once. The
        // business copies loc's values and has no categories.
        return new YPBusinessImpl( loc, telephone, description );
    }


//-- Basic methods for service access follow

/**
 * Set where the geocoding, mapping, routing and YP services can be found.
 *
 * @param url The URL where the services are available.
 * @param name The service user name.
 * @param passwd The service user password.
 */
    public static synchronized void set(String url, String name, String passwd)
    {

      // All four clients are replaced together while the class lock is held. A single getter
      // therefore sees either the old service or the new one. Two separate getter calls can still
      // straddle a call to set.
      SpatialManager.m_geoCoder = new LbsSoapClientGeocoder("Oracle LBS Geocoder",
                                                        "oracle.wireless.spatial.soap.LbsSoapClientGeocoder",
                                                        url, name, passwd, null,
                                                        null, null, null, null);

      // Each client gets the same url, name and passwd, and the trailing five arguments are null.
      // The second string names the class being built, so keep it in step with the class if it is
      // renamed.
      SpatialManager.m_mapper = new LbsSoapClientMapper("Oracle LBS Mapper",
                                                        "oracle.wireless.spatial.soap.LbsSoapClientMapper",
                                                        url, name, passwd, null,
                                                        null, null, null, null);

      SpatialManager.m_router = new LbsSoapClientRouter("Oracle LBS Router",
                                           "oracle.wireless.spatial.soap.LbsSoapClientRouter",
                                           url, name, passwd, null,
                                           null, null, null, null);

      SpatialManager.m_ypFinder = new LbsSoapClientYPFinder("Oracle LBS YP",
                                           "oracle.wireless.spatial.soap.LbsSoapClientYPFinder",
                                           url, name, passwd, null,
                                           null, null, null, null);
    }


    /**
     * These stay null until set is first called. set assigns only newly built objects, so after
     * that call none of them is null again.
     */
    private static Geocoder m_geoCoder = null;
    private static Mapper m_mapper = null;
    private static Router m_router = null;
    private static YPFinder m_ypFinder = null;

/**
 * Return the geocoding service set via <code>set</code>, or <code>null</code> if none was set.
 *
 * @return Geocoder An instance of the Geocoder class that can implement geocoding calls.
 */
    public static synchronized Geocoder getGeocoder()
    {
    	// The getters synchronize on the same class lock as set. This makes clients assigned in
    	// another thread visible to the caller.
    	return SpatialManager.m_geoCoder;
    }

/**
 * Return the mapping service set via <code>set</code>, or <code>null</code> if none was set.
 *
 * @return Mapper An instance of the Mapper class that can implement mapping calls.
 */
    public static synchronized Mapper getMapper()
    {
    	return SpatialManager.m_mapper;
    }

/**
 * Return the routing service set via <code>set</code>, or <code>null</code> if none was set.
 *
 * @return Router An instance of the Router class that can implement routing calls.
 */
    public static synchronized Router getRouter()
    {
    	return SpatialManager.m_router;
    }

/**
 * Return the Yellow Pages service set via <code>set</code>, or <code>null</code> if none was set.
 *
 * @return YPFinder An instance of the YPFinder class that can implement Yellow Pages calls.
 */
    public static synchronized YPFinder getYPFinder()
    {
        return SpatialManager.m_ypFinder;
    }



}
