/*
 * Holds a fixed set of video modes, each with an int code and a name, linked into a static list in
 * creation order. elements() walks that list, and getVideoMode searches it by code.
 */
package oracle.panama.model;

import java.util.Enumeration;

public class VideoMode  
{
	/**
	 * Head and tail of the creation-order list; they must stay above the constants so their null
	 * initializers run before the constructors append.
	 */
	private static VideoMode first = null;
	private static VideoMode last = null;
	
	public static VideoMode STREAMING =
		new VideoMode(1, "streaming");
	public static VideoMode BUFFERED = 
		new VideoMode(2, "buffered");
	
	private int videoModeValue;	 
	private String videoModeName;
	
	private VideoMode next;
	
	/**
	 * Private, so STREAMING and BUFFERED are the only instances. The first call sets both head and
	 * tail; later calls link at the tail.
	 */
	private VideoMode(
		int videoModeValue, 
		String videoModeName )
	{
		this.videoModeValue = videoModeValue;
		this.videoModeName = videoModeName;
		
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
		return videoModeValue;
	}
	
	public String getName() {
		return videoModeName;
	}
	public static Enumeration elements() 
	{
		return new Enumeration()
		{
			// Starts at the head each time elements() is called, so every enumeration walks from
			// STREAMING.
			VideoMode current = first;

			public boolean hasMoreElements()
			{
				return (current != null);
			}

			public Object nextElement()
			{
				VideoMode tmp = current;
				current = current.next;
				return tmp;
			}
		};
	}
	/**
	 * Linear scan by code. For example, 2 returns BUFFERED after two steps, and 3 falls through to
	 * null.
	 */
	public static VideoMode getVideoMode(int videoModeValue) 
	{
		Enumeration enumeration = elements(); 
		while (enumeration.hasMoreElements()) 
		{
			VideoMode curr = (VideoMode)enumeration.nextElement();
			if (curr.getIntValue() == videoModeValue)
				return curr;
		}
		return null;
	}
	
	
}
