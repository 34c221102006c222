/*
 * Declares a runtime device that combines DeviceV2 and XRtDevice. It adds overloads that attach a
 * delivery-context attribute from a string array, a string, an int or a boolean, each returning
 * the resulting attribute.
 */
package oracle.panama.model;

import oracle.panama.xhtml.XRtDevice;

public interface RtDevice 

	extends 
		DeviceV2,
		XRtDevice
		{

	DeliveryContextAttribute  addDeliveryContextAttribute(
		String attributeName,
		String[]value);
	DeliveryContextAttribute addDeliveryContextAttribute(
		String attributeName,
		String value);
	DeliveryContextAttribute addDeliveryContextAttribute(
		String attributeName,
		int value);
	DeliveryContextAttribute addDeliveryContextAttribute(
		String attributeName,
		boolean value);


}
