package oracle.panama.xhtml.mediaquery;

import java.util.HashSet;
import java.util.Vector;

import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.css.CSSUtil;

/**
 * This class represents a media feature query according to CSS level 3 and it is
 * helper class for {@link MediaQuery}.
 */
class FeatureQuery
{
	/**
	 * Represents that the feature shall exactly match the provided value.
	 */
	private static final int NONE = 1;
	
	/**
	 * Represents that the feature shall be at least the provided value ("min-" prefix).
	 */
	private static final int MIN = 2;
	
	/**
	 * Represents that the feature shall be at most the provided value ("max-" prefix).
	 */
	private static final int MAX = 3;
	
	/**
	 * The operation type - NONE, MIN, MAX
	 */
	private int op;
	
	/**
	 * The media feature object referred by this qiery.
	 */
	private MediaFeature mediaFeature;

	/**
	 * The original name of the media feature used for query. 
	 */
	private String origName;
	
	/**
	 * Holds the values for the query as Strings. How more than one value is treated depends on the data type of the media feature.
	 */
	private Vector vals = null; //Vector of String's
	
	/**
	 * This constructor attempts to create a {@link MediaFeature MediaFeature} instance using the feature name provided as argument. 
	 * 
	 * @param feature The media feature name.
	 * @param vals A vector of values.
	 * @throws MediaQueryException 
	 */
	FeatureQuery(String feature, Vector vals) throws MediaQueryException
	{
		// origName keeps the name as written, including any "min-" or "max-" prefix. toString
		// rebuilds the prefix from op instead of using it.
		origName = feature;
		
		MediaMetaData meta = MediaMetaData.getInstance();
		
		//Try to get the media feature
		try {
			// getMediaFeature throws for an unknown name without a prefix and returns null for an
			// unknown name starting with "min-" or "max-". Both cases end up as null here. A name
			// registered exactly as written always keeps op at NONE.
			mediaFeature = meta.getMediaFeature(feature);
		} catch (Exception ex) {
			mediaFeature = null;
		}
		
		op = NONE;
		
		if(mediaFeature == null) {
			//A prefixed feature name needs at least 5 characters
			if(feature.length() < 5) {
				throw new MediaQueryException(MediaQueryException.UNKNOWNFEATURETYPE);
			}
			
			//copy the first 4 characters of the feature into the prefix variable
			String prefix = feature.substring(0, 4);
			
			//Try to get the media feature assuming that the prefix is not a part of the media feature name
			try {
				// The lookup is retried without the prefix, so "min-width" is looked up as
				// "width".
				mediaFeature = meta.getMediaFeature(feature.substring(4));
			} catch (Exception ex) {
				//The media feature is still unknown
				mediaFeature = null;
			}
			
			if(mediaFeature == null) {
				//If it the feature is still not recognized, throw an exception
				throw new MediaQueryException(MediaQueryException.UNKNOWNFEATURETYPE);
			}
			
			//if the feature supports minimum-maximum prefixes
			if(!mediaFeature.isSupportMinMaxPrefix()) {
				//The prefixes are not allowed for the current feature
				throw new MediaQueryException(MediaQueryException.UNKNOWNFEATURETYPE);
			}
			
			//Check if the prefix is either "min-" or "max-"
			if(prefix.equals("min-")) {
				// This is reached only when the stripped name is registered and accepts prefixes.
				// Any other four-character prefix, such as "abc-", is still rejected.
				op = MIN;
			} else {
				if(prefix.equals("max-")) {
					op = MAX;
				} else {
					//If the first four characters of the feature are not either "min-" or "max-", throw an exception, this is an unknown media feature
					throw new MediaQueryException(MediaQueryException.UNKNOWNFEATURETYPE);
				}
			}
		}
		
		// The caller's vector itself is kept, and later addVal calls append to it.
		this.vals = vals;
	}
	
	/**
	 * Adds a value to this query. If the media feature does not accept the value (boolean features, a second value for integer features
	 * or a value not allowed for distinct features) an exception is thrown.
	 * @param val The value to be added.
	 * @throws MediaQueryException 
	 */
	void addVal(String val) throws MediaQueryException
	{
		// Boolean features take no value, integer features at most one, and distinct features only
		// a value from their allowed list. Other types accept any number of values, and
		// set-of-distinct values are not checked here.
		int dataType = mediaFeature.getDataType();
		if(dataType == MediaFeature.TYPE_BOOLEAN //Boolean media features take no added value
			|| (dataType == MediaFeature.TYPE_INTEGER && vals != null && vals.size() == 1) //Integer media features support only one value
			|| (dataType == MediaFeature.TYPE_DISTINCT && !mediaFeature.isAllowedValue(val))) //Scan whether the value passed as argument is among the allowed by the current feature one.
		{
			throw new MediaQueryException(MediaQueryException.SYNTAXERROR); 
		}
		// The vector is created on the first added value, so vals stays null until then.
		if(vals == null) {
			vals = new Vector(1);
		}
		vals.add(val);
	}

	/**
	 * Evaluates a length media feature. Without values it checks that the device has a non-zero length for the feature.
	 * Pixel lengths never match on grid devices. A device length of 0 satisfies a "min-" query but not a "max-" query.
	 * @param featureName The name of the feature, handled currently.
	 * @param vals The allowed values
	 * @return true if the device value is assumed to satisfy the condition, false otherwise.  
	 */
	boolean handleLengthMediaQuery(String featureName, Vector vals, XDevice device)
	{
		// With no value the query only checks presence, and a millimetre length of 0 counts as
		// absent.
		if(vals == null || vals.size() == 0) {
			//If values are not specified then just check if there is such media feature
			return (device.getMediaFeatureLength(featureName, MediaFeature.UNIT_MILLIMETERS) != 0);
		}

		// Only the first value is used. Leading digits and dots form the number and the rest is
		// the unit, so "12.5cm" gives 12.5 and "cm". A value with no unit stays in millimetres, so
		// "40" means 40 mm.
		String lenStr = (String)vals.elementAt(0);
		String unit = MediaFeature.UNIT_MILLIMETERS;
		String len = "";
		
		StringBuffer lenBuffer = new StringBuffer();
		char[] lenChars = lenStr.toCharArray();
		for(int i = 0; i < lenChars.length; i++) {
			if(Character.isDigit(lenChars[i]) || lenChars[i] == '.') {
				lenBuffer.append(lenChars[i]);
			} else {
				unit = lenStr.substring(i);
				break;
			}
		}
		len = lenBuffer.toString();
		
		//Pixel lengths do not apply to grid devices
		if(CSSUtil.isGridDevice(device) && MediaFeature.UNIT_PIXELS.equals(unit)) {
			// This is checked before parsing, so a pixel query on a grid device is false for every
			// op.
			return false;
		}

		// A value without leading digits leaves len empty, and parseDouble throws
		// NumberFormatException.
		double expectedLen = Double.parseDouble(len);
		
		// The device length is requested in the query's own unit, so no conversion happens here.
		double deviceLen = device.getMediaFeatureLength(featureName, unit);
		
		switch(op) {
			case NONE:
				return (expectedLen == deviceLen);
				
			case MIN:
				// A device length of 0 is treated as unknown: it satisfies any "min-" query but no
				// "max-" query.
				return ((deviceLen >= expectedLen) || deviceLen == 0);
			
			case MAX:
				return ((expectedLen >= deviceLen) && deviceLen != 0);
		}
		return false;
	}

	/**
	 * Evaluates this feature query against the given device.
	 */
	boolean eval(XDevice device)
	{
		// Each data type has its own matching rule, and any other type returns false.
		String featureName = mediaFeature.getName();
		int dataType = mediaFeature.getDataType();
		
		switch(dataType) {
			case MediaFeature.TYPE_BOOLEAN: {
				boolean boolVal = device.getMediaFeatureBoolean(featureName);
				return boolVal;
			} //case TYPE_BOOLEAN
		
			case MediaFeature.TYPE_INTEGER: {
				int intVal = device.getMediaFeatureInteger(featureName);
				// With no value, an integer feature matches only when the device reports a
				// non-zero value.
				if(vals == null || vals.size() == 0) {
					//No test except media feature availability.
					if(intVal == 0) {
						//Value equals to 0 means that there is no such media feature in the current media device.
						return false;
					}
					return true;
				}
				
				// A non-numeric value throws NumberFormatException here.
				int expected = Integer.parseInt((String)vals.elementAt(0));
				switch(op) {
					case NONE:
						return expected == intVal;
					case MIN:
						return intVal >= expected;
					case MAX:
						return expected >= intVal;
				}
				break;
			} //case TYPE_INTEGER
			case MediaFeature.TYPE_LENGTH: {
				return handleLengthMediaQuery(featureName, vals, device);
			}
			
			case MediaFeature.TYPE_DISTINCT:
			case MediaFeature.TYPE_STRING: {
				// Distinct and string features compare only the first value, case-sensitively. A
				// null device value never matches.
				String strVal = device.getMediaFeatureString(featureName);
				if(vals == null || vals.size() == 0) {
					return false;
				}
				return ((strVal != null) ? strVal.equals((String)vals.elementAt(0)) : false);
			}
			
			case MediaFeature.TYPE_SET_OF_DISTINCT:
			case MediaFeature.TYPE_SET_OF_STRING:
			{
				HashSet setVal = device.getMediaFeatureSet(featureName);
				
				if(setVal == null) {
					return false;
				}
				
				if(vals == null || vals.size() == 0) {
					return false;
				}
				
				// A set feature matches when any one of the query values is in the device set.
				for(int i = 0, n = vals.size(); i < n; i++) {
					if(setVal.contains(vals.elementAt(i))) {
						return true;
					}
				}
				
				return false;
			}
			
			case MediaFeature.TYPE_RATIO: {
				if(vals == null || vals.size() == 0) {
					return false;
				}				
				
				// Numerator and denominator must share one type, either integer or length,
				// otherwise a RuntimeException is thrown. Lengths are read in points and truncated
				// to int.
				MediaMetaData metaData = MediaMetaData.getInstance();
				MediaFeature feature = metaData.getMediaFeature(featureName);
				MediaFeature numerator = feature.getNumerator();
				MediaFeature denominator = feature.getDenominator();
				
				String numeratorName = numerator.getName();
				String denominatorName = denominator.getName();
				
				int numeratorType = numerator.getDataType();
				int denominatorType = denominator.getDataType();
				
				if(numeratorType != denominatorType) {
					throw new RuntimeException("numeratorType != denominatorType");
				}
				
				if(numeratorType != MediaFeature.TYPE_INTEGER && numeratorType != MediaFeature.TYPE_LENGTH) {
					throw new RuntimeException("numeratorType != denominatorType");
				}
				
				int numeratorValue = 0; 
				int denominatorValue = 0;
				
				if(numeratorType == MediaFeature.TYPE_INTEGER) {
					numeratorValue = device.getMediaFeatureInteger(numeratorName);
					denominatorValue = device.getMediaFeatureInteger(denominatorName);
				} else {
					numeratorValue = (int) device.getMediaFeatureLength(numeratorName, MediaFeature.UNIT_POINTS);
					denominatorValue = (int) device.getMediaFeatureLength(denominatorName, MediaFeature.UNIT_POINTS);
				}
			
				// The value must contain '/', so "4/3" splits into "4" and "3".
				String ratioStr = (String) vals.elementAt(0);
				int index = ratioStr.indexOf('/');
				if(index < 0) {
					return false;
				}
				String beforeSlash = ratioStr.substring(0, index);
				String afterSlash = ratioStr.substring(index + 1);
				
				if(beforeSlash == null || beforeSlash.length() == 0 || afterSlash == null || afterSlash.length() == 0) {
					return false;
				}
				
				// Ratios are compared by cross-multiplying instead of dividing. For a 320x240
				// device and "4/3", 320*3 = 960 equals 240*4 = 960. With positive numbers, MIN
				// means the device ratio is at least the query ratio. Parse errors give false.
				try {
					switch(op) {
						case NONE:
							return (numeratorValue * Integer.parseInt(afterSlash) == denominatorValue * Integer.parseInt(beforeSlash) );
						case MIN:
							return (numeratorValue * Integer.parseInt(afterSlash) >= denominatorValue * Integer.parseInt(beforeSlash) );
						case MAX:
							return (numeratorValue * Integer.parseInt(afterSlash) <= denominatorValue * Integer.parseInt(beforeSlash) );
					}
				} catch(Throwable e) {
					return false;
				}
			}
		}

		return false;
	}
	
	public String toString()
	{
		StringBuffer buff = new StringBuffer();
			
		buff.append("(");
			
		// This produces text like "(min-width:40mm)", with each value preceded by its own colon.
		String name = mediaFeature.getName();
		
		switch(op) {
			case MIN:
				buff.append("min-" + name);
				break;
			case MAX:
				buff.append("max-" + name);
				break;
			default:
				buff.append(name);
		}
		
		if(vals != null && vals.size() > 0) {
			for(int i = 0; i < vals.size(); i++) {
				buff.append(":" + (String)vals.elementAt(i));
			}
		}
		
		buff.append(")");
		
		return buff.toString();
	}
}
