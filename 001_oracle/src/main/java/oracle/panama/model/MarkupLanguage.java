/*
 * Holds a fixed set of markup languages, each with a 1-based int code and a name. Each constructor
 * places itself into a shared Vector at index code − 1. Lookups by code index that Vector
 * directly; lookups by name scan it.
 */
package oracle.panama.model;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class MarkupLanguage {

	/**
	 * Must stay declared above the constants: static initializers run in textual order, and the
	 * constructors write into this Vector.
	 */
	private static Vector elts = new Vector();
	
	public static MarkupLanguage MOBILE_XML = 
		new MarkupLanguage(1, "mobile-xml"); 
	public static MarkupLanguage XHTML_PLUS_MOBILE_XML = 
		new MarkupLanguage(2, "xhtml+xforms"); 
	public static MarkupLanguage XHTML_MOBILE_PROFILE = 
		new MarkupLanguage(3, "xhtml+mp"); 

	private int intValue; 
	private String name;	
	private MarkupLanguage(int intValue, String name) 
	{
		this.intValue = intValue; 
		this.name = name; 
		// insertElementAt throws if the index exceeds the current size. The codes must therefore
		// start at 1 and be created in ascending order without gaps; for example, code 3 goes to
		// index 2 only after codes 1 and 2 exist.
		elts.insertElementAt(this, intValue - 1);
	}

	public int getIntValue() 
	{
		return intValue; 
	}

	public String getName() 
	{
		return name; 
	}

	/**
	 * Direct index lookup. For example, 2 reads index 1 and returns XHTML_PLUS_MOBILE_XML, while 0
	 * or 4 falls outside the Vector and yields null through the catch.
	 */
	public static MarkupLanguage getMarkupLanguage(int intValue) 
	{
		MarkupLanguage obj = null; 
		try 
		{
			obj = (MarkupLanguage)elts.elementAt(intValue - 1); 
		}
		catch (ArrayIndexOutOfBoundsException ex) 
		{
			obj = null; 
		}
		return obj; 
	}
	
	/**
	 * Case-sensitive linear scan; returns the first name match, or null when none matches.
	 */
	public static MarkupLanguage getMarkupLanguage(String strValue) 
	{
		MarkupLanguage retValue = null; 
		for (int i = 0; i < elts.size(); i++) 
		{ 
			MarkupLanguage obj = (MarkupLanguage)elts.elementAt(i);   
			if (obj.getName().equals(strValue)) 
			{ 
				retValue = obj;
				break;
			}
		}
		return retValue; 
	}

	
	public static Enumeration elements() 
	{
		return new Enumeration() 
		{
			// Position of the next element to return; hasMoreElements is false once it reaches the
			// Vector's size.
			private int index = 0;
		    	public boolean hasMoreElements() 
			{
				return (index == elts.size()) ? false : true;
		   	}
			public Object nextElement() 
			{
				// Past the end it throws NoSuchElementException, unlike the linked-list
				// enumerations in DeviceCategory and VideoMode.
				if (index < elts.size()) 
				{
					++index;
					return (MarkupLanguage)elts.elementAt(index - 1);
				}
				else
					throw new NoSuchElementException(); 
			}
		};
	}
	
}
