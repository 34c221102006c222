/*
 * A fixed set of device categories, each with an int code and a name. Each constant's constructor
 * appends it to a static singly linked list. elements() walks that list in declaration order, and
 * both getDeviceCategory overloads search it linearly.
 */
package oracle.panama.model;

import java.util.Enumeration;

public final class DeviceCategory  
{
	/**
	 * Head and tail of the creation-order list. These must stay declared above the constants,
	 * because static initializers run in textual order; placed below, their null initializers
	 * would run after the constants and wipe out the list.
	 */
	private static DeviceCategory first = null;
	private static DeviceCategory last = null;
	
	public static DeviceCategory VOICE =
		new DeviceCategory(1, "voice");
	public static DeviceCategory MICRO_BROWSER = 
		new DeviceCategory(2, "microbrowser");
	public static DeviceCategory PDA_BROWSER = 
		new DeviceCategory(3, "pdabrowser");
	public static DeviceCategory PC_BROWSER = 
		new DeviceCategory(4, "pcbrowser");
	public static DeviceCategory MICRO_MESSENGER = 
		new DeviceCategory(5, "micromessenger");
	public static DeviceCategory MESSENGER = 
		new DeviceCategory(6, "messenger");
	
	/**
	 * The int code; getDeviceCategory(int) matches on it.
	 */
	private int deviceCategory;
	private String categoryName; 
	
	/**
	 * Link to the next category in creation order; null on the last one.
	 */
	private DeviceCategory next;
	
	/**
	 * Private, so only the constants below exist. Each call appends itself at the tail; the first
	 * call sets both head and tail.
	 */
	private DeviceCategory(
		int deviceCategory, 
		String categoryName )
	{
		this.deviceCategory = deviceCategory;
		this.categoryName = categoryName;
		
        if(first == null)
        {
            first = this;
            last = this;
        } else
        {
            last.next = this;
            last = this;
        }
	}

	public int getIntValue() {
		return deviceCategory;
	}
	
	public String getCategoryName() {
		return categoryName;
	}
	/**
	 * Each call returns a fresh enumeration starting at the head, so separate walks do not share
	 * position.
	 */
	public static Enumeration elements() 
	{
		return new Enumeration()
		{
			private DeviceCategory current = first;

			public boolean hasMoreElements()
			{
				return (current != null);
			}

			public Object nextElement()
			{
				DeviceCategory tmp = current;
				current = current.next;
				return tmp;
			}
		};
	}
	/**
	 * Linear scan in declaration order. For example, 4 finds PC_BROWSER after four steps, and 7
	 * matches nothing, so the result is null.
	 */
	public static DeviceCategory getDeviceCategory(int intValue) 
	{
		Enumeration enumeration = elements(); 
		while (enumeration.hasMoreElements()) 
		{
			DeviceCategory obj = (DeviceCategory)enumeration.nextElement();
			if (obj.getIntValue() == intValue)
				return obj;
		}
		return null;
	}
	/**
	 * Case-sensitive exact match on the name, for example "pcbrowser" but not "PCBrowser". No
	 * match, or a null name, returns null.
	 */
	public static DeviceCategory getDeviceCategory(String name) 
	{
		Enumeration enumeration = elements(); 
		while (enumeration.hasMoreElements()) 
		{
			DeviceCategory obj = (DeviceCategory)enumeration.nextElement();
			if (obj.getCategoryName().equals(name))
				return obj;
		}
		return null;
	}
	
	
}
