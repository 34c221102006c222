package oracle.panama.xhtml.mediaquery;

import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Describes a media feature loaded from the media meta data: its name, data type, category, description,
 * support for the 'min-' and 'max-' prefixes and, depending on the type, its allowed values or the
 * numerator and denominator features of a ratio.
 * <p>
 * The data type is one of boolean, integer, length, distinct, set of distinct, string, set of string and ratio.
 */
public class MediaFeature
{
	/**
	 * nameToType and typeToName must list the same eight pairs. The constructor rejects any
	 * dataType missing from nameToType, and toString prints the typeToName entry.
	 */
	public static final int TYPE_BOOLEAN = 1;
	public static final int TYPE_INTEGER = 2;
	public static final int TYPE_LENGTH = 3;
	public static final int TYPE_DISTINCT = 4;
	public static final int TYPE_SET_OF_DISTINCT = 5;
	public static final int TYPE_STRING = 6;
	public static final int TYPE_SET_OF_STRING = 7;
	public static final int TYPE_RATIO = 8;
	
	public static final String TYPE_NAME_BOOLEAN = "boolean"; 
	public static final String TYPE_NAME_INTEGER = "integer";
	public static final String TYPE_NAME_LENGTH = "length";
	public static final String TYPE_NAME_DISTINCT = "distinct";
	public static final String TYPE_NAME_SET_OF_DISTINCT = "set of distinct";
	public static final String TYPE_NAME_STRING = "string";
	public static final String TYPE_NAME_SET_OF_STRING = "set of string";
	public static final String TYPE_NAME_RATIO = "ratio";
	
	public static final String SCREEN = "screen";
	public static final String AURAL = "aural";
	public static final String HANDHELD = "handheld";

	public static final String DEVICE_WIDTH = "device-width";
	public static final String DEVICE_HEIGHT = "device-height";
	public static final String PAGED = "paged";
	public static final String ASYNC = "async";
	public static final String TABLES = "tables";
	public static final String TTY = "tty";

	/**
	 * These are unit suffixes as written in length values. Only in, cm, mm, pt and pc convert to
	 * and from points; em and px throw.
	 */
	public static final String UNIT_INCHES = "in";
	public static final String UNIT_CENTIMETERS = "cm";
	public static final String UNIT_MILLIMETERS = "mm";
	public static final String UNIT_POINTS = "pt";
	public static final String UNIT_PICAS = "pc";
	public static final String UNIT_EM = "em";
	public static final String UNIT_PIXELS = "px";	
	
	private static HashMap nameToType = new HashMap();
	static {
		nameToType.put(TYPE_NAME_BOOLEAN, new Integer(TYPE_BOOLEAN));
		nameToType.put(TYPE_NAME_INTEGER, new Integer(TYPE_INTEGER));
		nameToType.put(TYPE_NAME_LENGTH, new Integer(TYPE_LENGTH));
		nameToType.put(TYPE_NAME_DISTINCT, new Integer(TYPE_DISTINCT));
		nameToType.put(TYPE_NAME_SET_OF_DISTINCT, new Integer(TYPE_SET_OF_DISTINCT));
		nameToType.put(TYPE_NAME_STRING, new Integer(TYPE_STRING));
		nameToType.put(TYPE_NAME_SET_OF_STRING, new Integer(TYPE_SET_OF_STRING));
		nameToType.put(TYPE_NAME_RATIO, new Integer(TYPE_RATIO));
	}
	
	private static HashMap typeToName = new HashMap();
	static {
		typeToName.put(new Integer(TYPE_BOOLEAN), TYPE_NAME_BOOLEAN);
		typeToName.put(new Integer(TYPE_INTEGER), TYPE_NAME_INTEGER);
		typeToName.put(new Integer(TYPE_LENGTH), TYPE_NAME_LENGTH);
		typeToName.put(new Integer(TYPE_DISTINCT), TYPE_NAME_DISTINCT);
		typeToName.put(new Integer(TYPE_SET_OF_DISTINCT), TYPE_NAME_SET_OF_DISTINCT);
		typeToName.put(new Integer(TYPE_STRING), TYPE_NAME_STRING);
		typeToName.put(new Integer(TYPE_SET_OF_STRING), TYPE_NAME_SET_OF_STRING);
		typeToName.put(new Integer(TYPE_RATIO), TYPE_NAME_RATIO);
	}

	private String name;
	private int type;
	private boolean supportMinMaxPrefix;
	/**
	 * This is filled only for distinct and set-of-distinct features and stays empty for every
	 * other type.
	 */
	private Vector allowedValues = new Vector();
	/**
	 * Category to which this media feature belongs.
	 */
	private String category;
	/**
	 * This is a description of the media feature as was loaded from external XML document.
	 */
	private String description;
	/**
	 * These hold feature names, not MediaFeature objects, and are resolved on each getNumerator or
	 * getDenominator call.
	 */
	private String numerator;
	private String denominator;
	
	/**
	 * DOM returns an absent attribute as an empty string. An absent dataType is therefore "" and
	 * throws MediaQueryException(UNKNOWNFEATURETYPE).
	 */
	MediaFeature(Element elem) throws MediaQueryException
	{
		name = elem.getAttribute("name");
		String dataType = elem.getAttribute("dataType");
		Integer typeObj = (Integer)nameToType.get(dataType);
		if(typeObj == null) {
			throw new MediaQueryException(MediaQueryException.UNKNOWNFEATURETYPE);
		}
		type = typeObj.intValue();
		String supportMinMaxPrefixAttr = elem.getAttribute("supportMinMaxPrefix");
		supportMinMaxPrefix = getBooleanValue(supportMinMaxPrefixAttr);
		description = elem.getAttribute("description");
		
		//Obtain the name of the category
		Element parent = (Element) elem.getParentNode();
		// The parent element is cast to Element and taken as the category, and its name attribute
		// becomes the category name.
		category = parent.getAttribute("name");
		
		if(type == MediaFeature.TYPE_DISTINCT || type == MediaFeature.TYPE_SET_OF_DISTINCT) {			
			// getElementsByTagName searches all descendants. Each AllowedValue must start with a
			// text node, whose value is stored untrimmed.
			NodeList valueNL = elem.getElementsByTagName("AllowedValue");
			int valueLen = valueNL.getLength();
			
			for(int i = 0; i < valueLen; i++) {
				Element valueEl = (Element)valueNL.item(i);
				Text textNode = (Text)valueEl.getFirstChild();
				String value = textNode.getNodeValue();
				allowedValues.addElement(value);
				
			} //for(int i = 0; i < valueLen; i++)
			return;
		}
		
		if(type == MediaFeature.TYPE_RATIO) {
			// Only names are stored. Resolving them here through MediaMetaData.getInstance() would
			// start a second load, because the singleton is assigned only after its constructor
			// returns. Storing names also lets the referenced features appear later in the XML.
			numerator = elem.getAttribute("numerator");
			denominator = elem.getAttribute("denominator");
			return;
		}
	}
	
	/**
	 * The check is case-insensitive, so "Yes", "TRUE" and "on" give true. Null, empty and any
	 * other value give false.
	 */
	public static boolean getBooleanValue(String value)
	{
		boolean rv = "yes".equals(value)
		|| "yes".equalsIgnoreCase(value)
		|| "true".equals(value)
		|| "true".equalsIgnoreCase(value)
		|| "on".equals(value)
		|| "on".equalsIgnoreCase(value);
		return rv;
	}

	/**
	 * This renders the feature in the shape of its XML source. For ratio features it resolves
	 * numerator and denominator through MediaMetaData.
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("<MediaFeature name=\"");
		buffer.append(getName());
		buffer.append("\" dataType=\"");
		buffer.append(typeToName.get(new Integer(getDataType())));
		
		if(type == MediaFeature.TYPE_RATIO) {
			buffer.append("\" numerator=\"");
			buffer.append(getNumerator().getName());
			buffer.append("\" denominator=\"");
			buffer.append(getDenominator().getName());
		}
		
		buffer.append("\" supportMinMaxPrefix=\"");
		buffer.append(isSupportMinMaxPrefix());
		buffer.append("\" description=\"");
		buffer.append(getDescription());
		buffer.append("\">");
		buffer.append(System.getProperty("line.separator"));
		
		if(type == MediaFeature.TYPE_DISTINCT || type == MediaFeature.TYPE_SET_OF_DISTINCT) {
			for(int i = 0; i < allowedValues.size(); i++) {
				buffer.append("\t" + "<AllowedValue>");
				buffer.append(allowedValues.elementAt(i));
				buffer.append("</AllowedValue>");
				buffer.append(System.getProperty("line.separator"));
			}
		}
		
		buffer.append("</MediaFeature>");
		return buffer.toString();
	}
	
	/**
	 * Returns the name of this media feature.
	 * @return The name of this media feature.
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Returns the data type of this media feature. The possible data types are 
	 * 
	 * {@link #TYPE_BOOLEAN TYPE_BOOLEAN}, {@link #TYPE_INTEGER TYPE_INTEGER}, {@link #TYPE_LENGTH TYPE_LENGTH}, {@link #TYPE_DISTINCT TYPE_DISTINCT}, {@link #TYPE_SET_OF_DISTINCT TYPE_SET_OF_DISTINCT},
	 * {@link #TYPE_STRING TYPE_STRING}, {@link #TYPE_SET_OF_STRING TYPE_SET_OF_STRING}, {@link #TYPE_RATIO TYPE_RATIO}
	 * @return The data type of this media feature. 
	 */
	public int getDataType()
	{
		return type;
	}
	
	/**
	 * Returns whether the prefixes 'min-' and 'max-' could be used with this media feature.
	 * @return <code>true</code> if the prefixes are allowed
	 */
	public boolean isSupportMinMaxPrefix()
	{
		return supportMinMaxPrefix;
	}
	
	/**
	 * Returns the vector of allowed values. This method works only for media features with type <code>TYPE_DISTINCT</code> and
	 * <code>TYPE_SET_OF_DISTINCT</code>.
	 * @return The Vector of String objects representing the possible/allowed values of distinct media feature.
	 */
	public Vector getAllowedValue()
	{
		// Other types throw UnsupportedOperationException rather than returning the empty vector.
		// The internal vector is returned, so changes to it affect isAllowedValue.
		if((type != TYPE_DISTINCT) && (type != TYPE_SET_OF_DISTINCT)) {
			throw new UnsupportedOperationException();
		}
		return allowedValues;
	}

	/**
	 * Returns whether the passed value is allowed for this media feature or not. This method works only for media features with type <code>TYPE_DISTINCT</code> and <code>TYPE_SET_OF_DISTINCT</code>.
	 * @param value The value to be checked against the internal list of allowed values.
	 * @return true if the provided value is in the allowed list.
	 */
	public boolean isAllowedValue(String value)
	{
		if((type != TYPE_DISTINCT) && (type != TYPE_SET_OF_DISTINCT)) {
			throw new UnsupportedOperationException();
		}
		// Matching is exact and case-sensitive.
		return allowedValues.contains(value);
	}
	
	public String getDescription() 
	{
		return description;
	}
	
	/**
	 * @throws UnsupportedOperationException if data type is not TYPE_RATIO
	 * @return The media feature used as numerator of the ratio.
	 */
	public MediaFeature getNumerator() throws UnsupportedOperationException
	{		
		if(type != MediaFeature.TYPE_RATIO) {
			throw new UnsupportedOperationException();
		}
		
		// getMediaFeature throws IllegalArgumentException when the stored name is empty or
		// unregistered.
		MediaMetaData metaData = MediaMetaData.getInstance();
		MediaFeature feature = metaData.getMediaFeature(numerator);
		return feature;
	}
	
	/**
	 * @throws UnsupportedOperationException if data type is not TYPE_RATIO
	 * @return The media feature used as denominator of the ratio.
	 */
	public MediaFeature getDenominator() throws UnsupportedOperationException
	{
		if(type != MediaFeature.TYPE_RATIO) {
			throw new UnsupportedOperationException();
		}
		
		MediaMetaData metaData = MediaMetaData.getInstance();
		MediaFeature feature = metaData.getMediaFeature(denominator);
		return feature;
	}	
	
	/**
	 * Converts a value in inches, centimeters, millimeters, points or picas to points.
	 * @param value The value to be conveted
	 * @param unit Unit may be inches, centimeters, millimeters, points, picas.
	 * @return The converted value under points.
	 */
	public static double convertToPoints(double value, String unit)
	{
		// There are 72 points per inch, 2.54 cm and 25.4 mm per inch, and 12 points per pica. So 1
		// in = 72 pt, 25.4 mm = 72 pt and 2 pc = 24 pt.
		double rv = 0.0d;
		if(UNIT_INCHES.equals(unit)) {
			rv = 72*value;
		} else if(UNIT_CENTIMETERS.equals(unit)) {
			rv = 72*value/2.54d;
		} else if(UNIT_MILLIMETERS.equals(unit)) {
			rv = 72*value/25.4d;
		} else if(UNIT_POINTS.equals(unit)) {
			rv = value;
		} else if(UNIT_PICAS.equals(unit)) {
			rv = 12*value;
		}  else {
			throw new IllegalArgumentException("Unsupported unit = \"" + unit + "\"");
		}
		return rv;		
	}

	/**
	 * Converts a value in points to inches, centimeters, millimeters, points or picas.
	 * @param value The value in points to be conveted
	 * @param unit Unit may be inches, centimeters, millimeters, points, picas.
	 * @return The converted value in the given unit.
	 */
	public static double convertFromPoints(double value, String unit)
	{
		// This is the inverse of convertToPoints: 72 pt gives 1 in, 2.54 cm, 25.4 mm and 6 pc.
		double rv = 0.0d;
		if(UNIT_INCHES.equals(unit)) {
			rv = value/72;
		} else if(UNIT_CENTIMETERS.equals(unit)) {
			rv = value/72*2.54d;
		} else if(UNIT_MILLIMETERS.equals(unit)) {
			rv = value/72*2.54d*10;
		} else if(UNIT_POINTS.equals(unit)) {
			rv = value;
		} else if(UNIT_PICAS.equals(unit)) {
			rv = value/12;
		} else {
			throw new IllegalArgumentException("Unsupported unit = \"" + unit + "\"");
		}
		return rv;			
	}
	
	public static void main(String[] args)
	{
		double pointsPerInch = convertToPoints(1, MediaFeature.UNIT_INCHES);
		// One inch becomes 72 points and then 2.54 centimetres. Nothing is printed.
		pointsPerInch = convertFromPoints(pointsPerInch, MediaFeature.UNIT_CENTIMETERS);
		System.exit(0);	
	}	
}
