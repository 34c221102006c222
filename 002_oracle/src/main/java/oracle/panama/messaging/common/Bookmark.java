package oracle.panama.messaging.common;

import java.util.Hashtable;

/**
 * Holds browser bookmark settings as Hashtable entries under the key constants below. Each setter
 * overwrites one entry, and a null argument makes Hashtable.put throw NullPointerException.
 */
public class Bookmark extends Hashtable
	{

	public static final String MIME			     = "application/x-wap-prov.browser-bookmarks";
	public static final String BOOKMARKNAME      = "bookmark-name";
	public static final String BOOKMARKURL       = "bookmark-url";
	public static final String WBXML_VERSION     = "wbxml-version";
	public static final String VERSION_10        = "10";
	public static final String VERSION_11        = "11";
	public static final String PHONE_MODEL       = "phone-model";

	public Bookmark()
		{
		// Each new instance starts with the wbxml-version entry set to "11"; call setVersion to
		// change it.
		setVersion(VERSION_11);
		}

	public void setVersion(String version)
		{
		put(WBXML_VERSION,version);
		}

	public void setName(String name)
		{
		put(BOOKMARKNAME,name);
		}

	public void setURL(String url)
		{
		put(BOOKMARKURL,url);
		}

	public void setPhoneModel(String model)
		{
		put(PHONE_MODEL,model);
		}
	}
