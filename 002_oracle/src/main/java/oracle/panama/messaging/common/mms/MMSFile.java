/*
 * Holds one media item added to an MMSRegion: the display file name, the MIME string, the raw
 * bytes, a duration, and a coarse kind such as "text", "image" or "audio".
 */
package oracle.panama.messaging.common.mms;

public class MMSFile {
	private String filename = null;
	private String mime = null;
	private byte[] content = null;
	private int duration = 0;
	private String type = null;
	
	public MMSFile(String filename, String mime, byte [] content, int duration, String type)
	{
		this.filename = filename;
		this.mime = mime;
		this.content = content;
		this.duration = duration;
		this.type = type;
	}
	
	public String getFilename()
	{
		return this.filename;
	}
	
	public String getMime()
	{
		return this.mime;
	}
	
	public byte [] getContent()
	{
		return this.content;
	}
	
	/**
	 * The duration is stored as an int but returned as decimal text, so 10 becomes "10".
	 */
	public String getDuration()
	{
		return Integer.toString(this.duration);
	}
	
	public String getType()
	{
		return this.type;
	}
}
