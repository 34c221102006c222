package oracle.wireless.spatial.core.yp;

import oracle.wireless.model.Location;
import oracle.wireless.spatial.core.LocationImpl;
import oracle.wireless.spatial.core.PointImpl;
import oracle.wireless.spatial.yp.YPBusiness;
import oracle.wireless.spatial.yp.YPCategory;

/**
 * This implements a business listing in a Yellow Pages database.
 *
 * It represents a result item from a Yellow Page search. A <code>YPCategory[]</code>
 * indicates the references to categories that matched for this business.
 *
 */
public class YPBusinessImpl extends LocationImpl implements YPBusiness
{

    private final String  m_tel; 			// phone number
    /**
     * This field is not final and only the four-argument constructor sets it, so getCategories
     * returns null, not an empty array, for businesses built otherwise.
     */
    private       YPCategory[] m_cats;      // categories that matched
    private final String  m_desc;         // business description


/**
 * Construct new YPBusiness object with specified attributes and no YPCategory attached.
 *
 * @param loc address details
 * @param phone YP phone number
 * @param description YP business description
 */
    public YPBusinessImpl(Location loc, String phone, String description)
    {
        // loc must not be null. Its values are copied into a new point and into fields of this
        // object, so later setters on loc do not change this business.
        super( new PointImpl( loc.getLongitude(), loc.getLatitude(), loc.getLabel(), loc.getRadius()) ,
               loc.getMatchMode(), loc.getCompanyName(), loc.getAddressLine1(),
               loc.getAddressLine2(), loc.getCity(), loc.getState(), loc.getPostalCode(),
               loc.getPostalCodeExt(), loc.getAddressLastLine(), loc.getCounty(), loc.getBlock(), loc.getCountry() );
        this.m_tel   = phone;
        this.m_desc  = description;
    }

/**
 * Construct new YPBusiness object with specified properties.
 *
 * @param loc Address details.
 * @param phone Phone number.
 * @param description Business description.
 * @param cats Business category descriptions.
 */
    public YPBusinessImpl(Location loc, String phone, String description, YPCategory[] cats)
    {
        super( new PointImpl( loc.getLongitude(), loc.getLatitude(), loc.getLabel(), loc.getRadius()),
               loc.getMatchMode(), loc.getCompanyName(), loc.getAddressLine1(),
               loc.getAddressLine2(), loc.getCity(), loc.getState(), loc.getPostalCode(),
               loc.getPostalCodeExt(), loc.getAddressLastLine(), loc.getCounty(), loc.getBlock(), loc.getCountry() );
        this.m_tel   = phone;
        this.m_desc  = description;
        // The array is stored by reference, not copied.
        this.m_cats  = cats;
    }

    public String getTelephone()
	{
		return this.m_tel;
    }

	public String getDescription()
	{
		return this.m_desc;
    }

    public String toString()
    {
        // A null description, company name or address line 1 is left out together with its
        // separator. The last line and telephone are always appended and print as "null" when
        // unset. For example, a company of "Cafe", no address line 1, a last line of
        // "Springfield", a telephone of "555" and no description give "Cafe, Springfield, 555".
        String desc = this.getDescription();
        if( desc == null )
            desc = "";
        else
            desc = (new StringBuffer()).append(", ").append(desc).toString();

        return (new StringBuffer()).append(this.getCompanyName() == null ?
               "" : (new StringBuffer()).append(this.getCompanyName()).append(", ").
               toString()).append(this.getAddressLine1() == null ? "" : (new StringBuffer()).
               append(this.getAddressLine1()).append(", ").toString()).append(this.
               getAddressLastLine()).append(", ").append(this.getTelephone()).append(desc)
               .toString();
    }

    public YPCategory[] getCategories()
    {
        return m_cats;
    }

}
