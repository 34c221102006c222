/*
 * Declares one lookup that returns a DeliveryContextAttribute for an attribute name.
 */
package oracle.panama.model;

public interface AttributeQueriable 
{

	DeliveryContextAttribute getDeliveryContextAttribute(
		String attrName);

}
