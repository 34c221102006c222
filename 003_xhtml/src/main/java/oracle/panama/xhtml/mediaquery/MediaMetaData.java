package oracle.panama.xhtml.mediaquery;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.panama.xhtml.Util;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class serves as media meta data for {@link MediaQuery MediaQuery} queries. The single instance of this class aggregates the media types
 * and media features specified in the oracle/panama/xhtml/mediaquery/MediaMetaData.xml file loaded from the class path.
 */
public class MediaMetaData
{
	/**
	 * The instance is created by getInstance on first use and kept afterwards.
	 */
	private static volatile MediaMetaData instance;
	
	/*
	Information about which are the tags and attribute id I do not like to be shared
	*/
	private static final String TAG_MEDIA_TYPES = "MediaTypes";
	private static final String TAG_MEDIA_TYPE = "MediaType";
	private static final String TAG_MEDIA_FEATURES = "MediaFeatures";
	private static final String TAG_CATEGORY = "Category";
	private static final String TAG_MEDIA_FEATURE = "MediaFeature";
	
	private static final String ATTR_NAME = "name";

	private static final String XML_FILE = "oracle/panama/xhtml/mediaquery/MediaMetaData.xml";

	/**
	 * This is the attribute on each MediaFeature element that gives its delivery context attribute
	 * name.
	 */
	private static final String REV_MAP_NAME = "iasw";
	
	/**
	 * Hashtable containing String (media type name) as key and String (media type name) as value. 
	 */
	private Hashtable mediaTypes;
	
	/**
	 * The name vectors keep document order, which the Hashtables do not.
	 */
	private Vector mediaTypesNames;
	
	/**
	 * Hashtable containing the known feature names by their MediaFeature representation. This Hashtable is used to recognize for
	 * media features names and get the corresponding MediaFeature instance for a supported feature name.
	 */
	private Hashtable mediaFeatures;
	
	private Vector mediaFeaturesNames;
	
	/**
	 * Hashtable containing a media feature category name (as String) as key and a Vector as value. The Vector is a list of media feature names (as String)
	 * assigned to the category.
	 */
	private Hashtable mediaFeatureCategories;
	
	private Vector mediaFeatureCategoriesNames;
	
	/**
	 * Hashtable containing the delivery context attribute names for each known media feature.
	 */
	private Hashtable mediaAttrsMappings;
	
	static Class mediaMetaDataClass;
	
	/**
	 * The lock is the Class object from classForName, cached in mediaMetaDataClass. If loading
	 * fails, the exception is wrapped in a RuntimeException and instance stays null, so a later
	 * call tries again.
	 */
	public static MediaMetaData getInstance()
	{
		if(instance == null) {
			synchronized(mediaMetaDataClass == null ? mediaMetaDataClass = classForName("oracle.panama.xhtml.mediaquery.MediaMetaData") : mediaMetaDataClass) {
				if(instance == null) {
					try {
						instance = new MediaMetaData();
					} catch(Exception ex) {
						ex.printStackTrace();
						throw new RuntimeException(ex.toString());
					}
				}
			}
		}
		return instance;
	}

	private MediaMetaData() throws Exception
	{
		// The XML file must be on the class path. Media types are loaded before features.
		XMLDocument doc = Util.getXMLContentFromClassPath(XML_FILE);
		Element root = doc.getDocumentElement();
		
		loadMediaTypes(root);
		loadMediaFeatures(root);
	}
	
	private void loadMediaTypes(Element root)
	{
		NodeList typesNL = root.getElementsByTagName(TAG_MEDIA_TYPES);
		// Only the first MediaTypes element is read, and it must exist because item(0) returns
		// null otherwise.
		Element typesEl = (Element)typesNL.item(0);
		
		NodeList typeNL = typesEl.getElementsByTagName(TAG_MEDIA_TYPE);
		int typeLen = typeNL.getLength();
		mediaTypes = new Hashtable(typeLen);
		mediaTypesNames = new Vector(typeLen);
		for(int i = 0; i < typeLen; i++) {
			Element el = (Element)typeNL.item(i);
			String name = el.getAttribute(ATTR_NAME);
			// Each name maps to itself, so isSupportedMediaType can use contains, which searches
			// values.
			mediaTypes.put(name, name);
			mediaTypesNames.addElement(name);
		}
	}
	
	private void loadMediaFeatures(Element root) throws MediaQueryException
	{
		NodeList featuresNL = root.getElementsByTagName(TAG_MEDIA_FEATURES);
		// Only the first MediaFeatures element is read, and categories are processed in document
		// order.
		Element featuresEl = (Element)featuresNL.item(0);
		NodeList categoryNL = featuresEl.getElementsByTagName(TAG_CATEGORY);
		int categoryLen = categoryNL.getLength();
		mediaFeatureCategories = new Hashtable(categoryLen);
		mediaFeatureCategoriesNames = new Vector(categoryLen);
		mediaFeatures = new Hashtable();
		mediaAttrsMappings = new Hashtable();
		mediaFeaturesNames = new Vector();		

		for(int i = 0; i < categoryLen; i++) {
			Element categoryEl = (Element)categoryNL.item(i);
			addFeatureCategory(categoryEl);
		}
	}

	private void addFeatureCategory(Element elem) throws MediaQueryException
	{
		NodeList featureNL = elem.getElementsByTagName(TAG_MEDIA_FEATURE);
		int featureLen = featureNL.getLength();
		Vector features = new Vector(featureLen);
		for(int i = 0; i < featureLen; i++) {
			Element featureEl = (Element)featureNL.item(i);
			String featureName = featureEl.getAttribute(ATTR_NAME);
			features.addElement(featureName);
			
			MediaFeature feature = new MediaFeature(featureEl);
			// All categories share one table. A name repeated in the XML keeps its last definition
			// but appears twice in the name vectors.
			mediaFeatures.put(featureName, feature);
			
			String attrName = featureEl.getAttribute(REV_MAP_NAME);
			// Absent or blank attributes are not mapped, so getDeliveryContextAttributeName throws
			// for those features.
			if(attrName != null && attrName.trim().length() > 0) {
				mediaAttrsMappings.put(featureName, attrName);
			}						
			mediaFeaturesNames.addElement(featureName);
		}
		
		String categoryName = elem.getAttribute(ATTR_NAME);
		// A category with no features still gets an empty vector.
		mediaFeatureCategories.put(categoryName, features);
		mediaFeatureCategoriesNames.addElement(categoryName);		
	}
	
	public Enumeration getMediaTypes()
	{
		return mediaTypesNames.elements();
	}
	
	public boolean isSupportedMediaType(String mediaType)
	{
		boolean rv = mediaTypes.contains(mediaType);
		return rv;
	}
	
	/**
	 * Returns the names of all registered feature categories.
	 * @return The names of all registered feature categories.
	 */
	public Enumeration getMediaFeatureCategories()
	{
		return mediaFeatureCategoriesNames.elements();
	}
	
	public Enumeration getMediaFeatures(String category)
	{
		Vector featuresNames = (Vector)mediaFeatureCategories.get(category);
		// An unknown category gives null, not an empty enumeration.
		if(featuresNames == null) {
			return null;
		}
		return featuresNames.elements();
	}
	
	/**
	 * Returns all media features.
	 * @return An enumeration of the names of all registered media features.
	 */
	public Enumeration getMediaFeatures()
	{
		return mediaFeaturesNames.elements();
	}
	
	public boolean isSupportedMediaFeature(String mediaFeature)
	{
		boolean rv = mediaFeatures.containsKey(mediaFeature);
		return rv;
	}
	
	public MediaFeature getMediaFeature(String name)
	{
		if(name == null || name.length() == 0) {
			throw new IllegalArgumentException("name == null || name.length() == 0");
		}
		MediaFeature feature = (MediaFeature)mediaFeatures.get(name);
		// Unknown names with a "min-" or "max-" prefix return null instead of throwing, so
		// FeatureQuery can retry without the prefix.
		if(feature == null && !name.startsWith("min-") && !name.startsWith("max-")) {
			throw new IllegalArgumentException("Unsupported media feature: \"" + name + "\"");
		}
		return feature;
	}
	
	public String getDeliveryContextAttributeName(String feature)
	{
		if(feature == null) {
			throw new IllegalArgumentException("The given feature name can not be null!");
		}
		String attrName = (String)mediaAttrsMappings.get(feature);
		if(attrName == null) {
			throw new IllegalArgumentException("The given feature name \"" + feature + "\" is invalid!");
		}
		return attrName;
	}
	
	public String toString()
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		println(pw, 0, "<MediaMetaData>");
		println(pw, 1, "<MediaTypes>");
		
		Enumeration mediaTypes = getMediaTypes();
		while(mediaTypes.hasMoreElements()) {
			String mediaType = (String)mediaTypes.nextElement();
			println(pw, 2, "<MediaType name=\"" + mediaType + "\"/>");
		}
		
		println(pw, 1, "</MediaTypes>");
		println(pw, 1, "<MediaFeatures>");

		mediaTypes = getMediaFeatureCategories();
		while(mediaTypes.hasMoreElements()) {
			String category = (String)mediaTypes.nextElement();
			println(pw, 2, "<Category name=\"" + category + "\">");
			for(Enumeration en = getMediaFeatures(category); en.hasMoreElements(); )
			{
				String mfName = (String)en.nextElement();
				MediaFeature feature = getMediaFeature(mfName);
				println(pw, 3, feature.toString());
			}
			println(pw, 2, "</Category>");
		}
		
		println(pw, 1, "</MediaFeatures>");
		println(pw, 0, "</MediaMetaData>");
		
		String rv = sw.toString();
		return rv;
	}
	
	private void println(PrintWriter pw, int offset, String val)
	{
		for(int i = 0; i < offset; i++) {
			pw.print("\t");
		}
		pw.println(val);
	}
	
	public static void main(String[] args)
	{
		MediaMetaData metaData = getInstance();
		System.out.println(metaData.toString());
	}
	
	
	//Reflection helper

    static Class classForName(String className)
    {
        try{
            // ClassNotFoundException becomes an unchecked NoClassDefFoundError, so this call can
            // sit inside the synchronized expression.
            return Class.forName(className);
        }catch(ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
