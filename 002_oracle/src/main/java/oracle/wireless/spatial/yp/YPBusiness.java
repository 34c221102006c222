package oracle.wireless.spatial.yp;

import oracle.wireless.model.Location;
import oracle.wireless.model.Point;

/**
* An object of this interface represents a YPBusiness entry. YPBusiness
* provides a way to access the entry's full record, including address
* and categorization.
*/
public interface YPBusiness extends Location,  Point {
	/**
	 * Adds telephone, description and categories to the address and coordinates inherited from
	 * Location and Point.
	 */
	public String getTelephone();
	public String getDescription();
	public YPCategory[] getCategories();
}
