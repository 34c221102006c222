/*
 * Declares a named attribute with a numeric id. Its value can be tested and read as a string, a
 * boolean or a string list, and changed by adding, removing or replacing string values.
 */
package oracle.panama.model;

import oracle.panama.xhtml.XDeliveryContextAttribute;

public interface DeliveryContextAttribute 
extends XDeliveryContextAttribute
{

	boolean isString();
	boolean isBoolean();
	boolean isListOfString();
	String getString();
	boolean getBoolean();
	String[] getListOfString();

	String getName();
	boolean isOrdered();

	void addValue(String value);
	void removeValue(String value);
	void setValues(String[] values);
	
	Long getId();
}
