/*
 * Holds an address location: a point plus postal details. PointImpl's part comes from set(geom),
 * called before any address field is assigned. This class adds the company, address lines, block,
 * city, county, state, postal code and extension, country, match mode, and the extended house
 * number and street names. The five constructors chain toward the first one. Each passes null for
 * what it does not take and then assigns its own fields, so any field a constructor lacks stays
 * null. Address fields can be changed later through the setters, but house number and street names
 * have getters only.
 */
package oracle.wireless.spatial.core;

import oracle.wireless.model.ExtendedLocation;
import oracle.wireless.model.Point;

/**
 * This implements an address location: a point (the geometry) with address details.
 * A null geometry leaves the latitude, longitude and radius NaN and the label null.
 */
public class LocationImpl extends PointImpl implements ExtendedLocation
{
// attributes
    protected String m_companyName;
    protected String m_addressLine1;
    protected String m_addressLine2;
    protected String m_addressLastLine;
    protected String m_block;
    protected String m_city;
    protected String m_county;
    protected String m_state;
    protected String m_postalCode;
    protected String m_postalCodeExt;
    protected String m_country;
    /**
     * Set only by the constructors that take a match mode, or later by setMatchMode; null
     * otherwise.
     */
    protected String m_matchMode;
    protected String m_houseNumber;
    protected String[] m_streetNames;

// constructors

/**
 * Construct a location with the given geometry, company name, address lines, last line and country.
 */
    public LocationImpl(Point geom, String companyName, String address1, String address2,
                        String addressLastLine, String country)
    {
        set(geom);
        m_companyName = companyName;
        m_addressLine1 = address1;
        m_addressLine2 = address2;
        m_addressLastLine = addressLastLine;
        m_country = country;
    }

/**
 * Construct a location with the given geometry, company name, address lines, city, state,
 * postal code (and extension) and country.
 */
    public LocationImpl(Point geom, String companyName, String address1, String address2,
                        String city, String state, String postalCode, String postalCodeExt,
                        String country)
    {
        // Chains with a null last line, so a location built from city, state and postal code keeps
        // m_addressLastLine null.
        this(geom, companyName, address1, address2, null, country);
        m_city = city;
        m_state = state;
        m_postalCode = postalCode;
        m_postalCodeExt = postalCodeExt;
    }

/**
 * Construct a location with the given properties, without a country.
 */
    public LocationImpl(Point geom, String matchMode, String companyName, String address1,
                        String address2, String city, String state, String postalCode,
                        String postalCodeExt, String addressLastLine, String county, String block)
    {
        // The null country travels down to the first constructor. The fields below are assigned
        // after this call returns, so the null last line stored on the way is replaced by
        // addressLastLine.
        this(geom, companyName, address1, address2, city, state, postalCode, postalCodeExt, null);
        m_matchMode = matchMode;
        m_addressLastLine = addressLastLine;
        m_county = county;
        m_block = block;
    }

/**
 * Construct a location with the given properties.
 */
    public LocationImpl(Point geom, String matchMode, String companyName, String address1,
                        String address2, String city, String state, String postalCode,
                        String postalCodeExt, String addressLastLine, String county, String block,
                        String country)
    {
        this(geom, matchMode, companyName, address1, address2, city, state, postalCode,
             postalCodeExt, addressLastLine, county, block);
        // Assigned after the chained call, because that chain runs through the constructor without
        // a country and leaves m_country null.
        m_country = country;
    }

/**
 * Construct a location with an extended address: house number and intersecting street names.
 */
    public LocationImpl(Point geom, String companyName, String houseNumber, String[] streetNames,
                        String address1, String city, String state, String postalCode,
                        String postalCodeExt, String country)
    {
        // Chains with a null second address line, then fills the house number and street names,
        // which no other constructor sets.
        this(geom, companyName, address1, null, city, state, postalCode, postalCodeExt, country);
        m_houseNumber = houseNumber;
        m_streetNames = streetNames;
    }

// Location methods

    public synchronized String getCompanyName() { return m_companyName; }
    /**
     * Every accessor here locks this object, so a value set in one thread is seen by a later get
     * in another thread.
     */
    public synchronized void setCompanyName(String companyName) { m_companyName = companyName; }

    public synchronized String getAddressLine1() { return m_addressLine1; }
    public synchronized void setAddressLine1(String addressLine1) { m_addressLine1 = addressLine1; }

    public synchronized String getAddressLine2() { return m_addressLine2; }
    public synchronized void setAddressLine2(String addressLine2) { m_addressLine2 = addressLine2; }

    public synchronized String getAddressLastLine() { return m_addressLastLine; }
    public synchronized void setAddressLastLine(String addressLastLine) { m_addressLastLine = addressLastLine; }

    public synchronized String getBlock() { return m_block; }
    public synchronized void setBlock(String block) { m_block = block; }

    public synchronized String getCity() { return m_city; }
    public synchronized void setCity(String city) { m_city = city; }

    public synchronized String getCounty() { return m_county; }
    public synchronized void setCounty(String county) { m_county = county; }

    public synchronized String getState() { return m_state; }
    public synchronized void setState(String state) { m_state = state; }

    public synchronized String getPostalCode() { return m_postalCode; }
    public synchronized void setPostalCode(String postalCode) { m_postalCode = postalCode; }

    public synchronized String getPostalCodeExt() { return m_postalCodeExt; }
    public synchronized void setPostalCodeExt(String postalCodeExt) { m_postalCodeExt = postalCodeExt; }

    public synchronized String getCountry() { return m_country; }
    public synchronized void setCountry(String country) { m_country = country; }

    public synchronized String getMatchMode() { return m_matchMode; }
    public synchronized void setMatchMode(String matchMode) { m_matchMode = matchMode; }

// ExtendedLocation methods

    public synchronized String[] getStreetNames() { return m_streetNames; }

    /**
     * There is no setter for the house number or street names; they keep what the extended-address
     * constructor gave, or null.
     */
    public synchronized String getHouseNumber() { return m_houseNumber; }
}
