/*
 * Describes a rectangular layout region and the media files shown in it. The geometry getters
 * return each value as text and append "%" when positioning is relative, so a width of 150 gives
 * "150%", or plain "150" when positioning is absolute. The add methods read a file from disk into
 * memory, wrap it in an MMSFile under its underscored short name, and append it to the files
 * vector. removeFile searches that vector by the same short name. Files that are missing or
 * unreadable, or that fail to read, are skipped without any error being returned.
 */
package oracle.panama.messaging.common.mms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

public class MMSRegion {
	
	public static final int POSITIONING_RELATIVE = 0;	/* values are percentages of the available area */
	public static final int POSITIONING_ABSOLUTE = 1;	/* values are pixels */
	
	private int left = 0;
	private int top = 0;
	private int height = 0;
	private int width = 0;
	private int zIndex = 0;
	/**
	 * Every geometry getter compares this against POSITIONING_RELATIVE, and any other value is
	 * rendered without a unit.
	 */
	int positioning = MMSRegion.POSITIONING_RELATIVE;
	
	private java.util.Vector files = null;
	private String fit = null;
	/**
	 * Marker MIME value: when addFile receives it, the real type is guessed from the file
	 * extension.
	 */
	private static final String KNOWN_MIME_TYPE = "(unknown)";
	
	public MMSRegion(int left, int top, int width, int height, int zIndex, int positioning, String fit)
	{
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.zIndex = zIndex;
		this.positioning = positioning;
		this.files = new Vector();
		this.fit = fit;	
	}
	
	public String getLeft()
	{
		String ret = Integer.toString(this.left);
		if (this.positioning == MMSRegion.POSITIONING_RELATIVE)
			ret += "%";
		return ret;
	}
	
	public String getTop()
	{
		String ret = Integer.toString(this.top);
		if (this.positioning == MMSRegion.POSITIONING_RELATIVE)
			ret += "%";
		return ret;
		
	}
	
	public String getWidth()
	{
		String ret = Integer.toString(this.width);
		if (this.positioning == MMSRegion.POSITIONING_RELATIVE)
			ret += "%";
		return ret;
	}
	
	public String getHeight()
	{
		String ret = Integer.toString(this.height);
		if (this.positioning == MMSRegion.POSITIONING_RELATIVE)
			ret += "%";
		return ret;
	}
	
	public String getZIndex()
	{
		return Integer.toString(this.zIndex);
	}
	
	/**
	 * Returns the live vector, so callers see the region's file list directly and can change it.
	 */
	public Vector files()
	{
		return this.files;
	}
	
	public String getFit()
	{
		return this.fit;
	}
	
	/**
	 * Returns null unless the path names an existing, readable regular file. Spaces in the name
	 * become underscores, so "a b.txt" gives "a_b.txt", and removeFile matches on this same value.
	 */
	private String getShortName(String fullPathName) {
		File file = new File(fullPathName);
		if (file == null)
			return null;
		
		if (!file.isFile() || !file.exists() || !file.canRead())
			return null;
		
		String shortName = file.getName();
		if (shortName != null && shortName.indexOf(' ') >= 0)
		{
			shortName = shortName.replace(' ', '_');
		}
		return shortName;
	}
	
	/*
	 * Text is always added as text/plain.
	 */
	public void addText(String fullPathName, int duration) 
	{
		this.addFile(fullPathName, duration, "text/plain", "text");
	}
	
	private void addFile(String fullPathName, int delay, String mime, String type)
	{
		// A null or blank path is ignored, and the path is trimmed before it is looked up.
		if (fullPathName == null ||fullPathName.trim().length() == 0)
			return;
		
		fullPathName = fullPathName.trim();
		String shortName = getShortName(fullPathName);
		if (shortName == null)
			return;
		
		byte [] content = null;
		
		try {
			content = MMSRegion.getBytesFromFile(fullPathName);
		}
		catch (IOException	ex)
		{
			ex.printStackTrace();
			return;
		}
		
		// Only .jpg, .gif and .wbmp are recognised, ignoring case; any other extension leaves the
		// marker string as the stored MIME type.
		if (mime.equals(MMSRegion.KNOWN_MIME_TYPE))
		{
			// guess the mime type from the file extension
			String tempPath = fullPathName.toLowerCase();
			if (tempPath.endsWith(".jpg"))
				mime = "image/jpeg";
			else if (tempPath.endsWith(".gif"))
				mime = "image/gif";
			else if (tempPath.endsWith(".wbmp"))
				mime = "image/wbmp";
		}
		
		files.add(new MMSFile(shortName, mime, content, delay, type));
	}
	
	public void addImage(String fullPathName, int duration)
	{		
		this.addFile(fullPathName, duration, MMSRegion.KNOWN_MIME_TYPE, "image");
	}
	
	public void addRington(String fullPathName, int duration)
	{
		this.addFile(fullPathName, duration, MMSRegion.KNOWN_MIME_TYPE, "audio");	
	}
	
    private static byte[] getBytesFromFile(String filePath) throws FileNotFoundException,IOException
    {
    	FileInputStream fis = new FileInputStream( filePath );
    	byte [] byteContent; 

    	byteContent = new byte [ fis.available() ];
    	fis.read( byteContent );
    	fis.close();

    	return byteContent;
    }
	
	/**
	 * Removes only the first entry whose short name matches. It returns false when the path no
	 * longer resolves to a readable file, because the short name is derived from the live
	 * filesystem.
	 */
	public boolean removeFile(String fullPathName)
	{
		String shortName = this.getShortName(fullPathName);
		if (shortName != null)
		{
			for (int i = 0; i < files.size(); i++)
			{
				MMSFile temp = (MMSFile)files.elementAt(i);
				if (shortName.equals(temp.getFilename()))
				{
					files.remove(i);
					return true;
				}
			}
			return false;
		}
		return false;
	}
	
	public static void main(String args[])
	{
		MMSRegion r = new MMSRegion(0, 0, 150, 150, 1, POSITIONING_RELATIVE, "scroll");
		r.addText("d:/temp/a b.txt", 10);
	}
}
