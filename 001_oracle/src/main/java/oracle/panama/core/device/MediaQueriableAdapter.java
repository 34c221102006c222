package oracle.panama.core.device;

import java.util.HashSet;

import oracle.panama.model.DeviceV2;
import oracle.panama.model.MediaQueriable;
import oracle.panama.xhtml.XDeliveryContextAttribute;
import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.css.CSSUtil;
import oracle.panama.xhtml.mediaquery.MediaFeature;
import oracle.panama.xhtml.mediaquery.MediaMetaData;

/**
 * Abstract class representing an adapter that provides a common way to query media for the
 * peer object that it adapts.
 */
public abstract class MediaQueriableAdapter implements MediaQueriable {
	////////////////////////////////////////////////////////////////////
	//
	// Class member variables
	//
	////////////////////////////////////////////////////////////////////

	/** The peer DeviceV2 object. */
	private DeviceV2 peer;


	////////////////////////////////////////////////////////////////////
	//
	// Class constructor methods
	//
	////////////////////////////////////////////////////////////////////

	/**
	 * Constructor for <code>MediaQueriableAdapter</code>.
	 *
	 * @param peer the peer DeviceV2 object
	 *
	 * @exception NullPointerException if <code>peer</code> parameter is
	 * <code>null</code>.
	 */
	public MediaQueriableAdapter(DeviceV2 peer) {
		// Rejecting null here lets every getPeer() caller dereference the peer without its own
		// check.
		if (peer == null) {
			throw new NullPointerException("Peer parameter can not be null!");
		}
		this.peer = peer;
	}


	////////////////////////////////////////////////////////////////////
	//
	// Class public methods
	//
	////////////////////////////////////////////////////////////////////

	/**
	 * Returns an <code>HashSet</code> containing <code>String</code> values for
	 * a media feature.
	 *
	 * @param name the media feature name
	 *
	 * @return an <code>HashSet</code> containing <code>String</code> values for
	 * a media feature
	 */
	public HashSet getMediaFeatureSet(String name) {
		HashSet valueSet;
		int i;
		String[] values;
		String attributeName;
		XDeliveryContextAttribute dca;
		MediaFeature mf;
		int type;
		
		// Get attribute name from attribute/media feature mapping table.
		attributeName = getMatchingAttributeName(name);
		
		// Check if media feature type is correct.
		mf = MediaMetaData.getInstance().getMediaFeature(name);
		// Only data types 7 and 5 are served as sets. Any other type throws
		// UnsupportedOperationException before the peer is read. getMatchingAttributeName runs
		// first, so an unmatched name fails there instead.
		type = mf.getDataType();
		if (7 != type && 5 != type) {
				throw new UnsupportedOperationException();
		}
		
		// A missing attribute gives an empty set, never null. Repeated values in the attribute's
		// list end up as a single entry.
		valueSet = new HashSet();
		dca = getPeer().getDeliveryContextAttribute(attributeName);
		
		// Do we have something in the DeliveryContext ?
		if (dca != null) {
			values = dca.getListOfString();
			for (i = 0; i < values.length; i++) {
				valueSet.add(values[i]);
			}
			
			return valueSet;
		}
		
		return valueSet;
	}

	/**
	 * Returns a <code>String</code> value for a media feature.
	 *
	 * @param name the media feature name
	 *
	 * @return a <code>String</code> value for a media feature
	 */
	public String getMediaFeatureString(String name) {
		String attributeName;
		String valueStr;
		XDeliveryContextAttribute dca;
		MediaFeature feature;
		int type;
		
		// Get attribute name from attribute/media feature mapping table.
		attributeName = getMatchingAttributeName(name);
		
		// Check if media feature type is correct.
		feature = MediaMetaData.getInstance().getMediaFeature(name);
		type = feature.getDataType();
		if (6 != type && 4 != type) {
				throw new UnsupportedOperationException();
		}
		
		dca = getPeer().getDeliveryContextAttribute(attributeName);
		// An absent attribute yields the empty string rather than null.
		valueStr = "";
		
		// Do we have something in the DeliveryContext ?
		if (dca != null) {
			valueStr = dca.getString();
		}
		
		return valueStr;
	}

	/**
	 * Returns a <code>boolean</code> value for a media feature.
	 *
	 * @param name the media feature name
	 *
	 * @return a <code>boolean</code> value for a media feature
	 */
	public boolean getMediaFeatureBoolean(String name) {
		String attributeName;
		XDeliveryContextAttribute dca;
		MediaFeature feature;
		int type;
		boolean rv;
		
		// Get attribute name from attribute/media feature mapping table.
		attributeName = getMatchingAttributeName(name);
		
		// Check if media feature type is correct.
		feature = MediaMetaData.getInstance().getMediaFeature(name);
		type = feature.getDataType();
		// Only data type 1 is accepted. An absent attribute reads as false.
		if (1 != type) {
				throw new UnsupportedOperationException();
		}
		
		dca = getPeer().getDeliveryContextAttribute(attributeName);
		rv = false;
		
		// Do we have something in the DeliveryContext ?
		if (dca != null) {
			rv = dca.getBoolean();
		}
		
		return rv;
	}

	/**
	 * Returns a length in the specified unit for a media feature.
	 *
	 * @param name the media feature name
	 * @param unit the desired unit for the media feature
	 *
	 * @return a length value for a media feature
	 */
	public double getMediaFeatureLength(String name, String unit) {
		String attributeName;
		MediaFeature feature;
		int type;
		DeviceV2 device;
		XDevice xd;
		boolean noConversion;
		double rv;
		float fontSize;
		
		// Get attribute name from attribute/media feature mapping table.
		attributeName = getMatchingAttributeName(name);
		
		// Check if media feature type is correct.
		feature = MediaMetaData.getInstance().getMediaFeature(name);
		type = feature.getDataType();
		if (3 != type) {
				throw new UnsupportedOperationException();
		}
		
		rv = 0;
		xd = peer.getXDevice();
		// For px on a bitmap device or em on a grid device, the stored value is returned
		// unconverted. For device-width and device-height this also means they are read from the
		// attribute rather than computed from the XDevice.
		noConversion = (CSSUtil.isBitMapDevice(xd) && "px".equals(unit)) || (CSSUtil.isGridDevice(xd) && "em".equals(unit));
		
		// The device-width and device-height branch computes the size from the XDevice. Every
		// other length is read from the delivery context.
		if (!noConversion && ("device-width".equals(name) || "device-height".equals(name))) {
			if ("device-width".equals(name)) {
				rv = CSSUtil.getAbsoluteDeviceWidth(xd);
			} else if ("device-height".equals(name)) {
				rv = CSSUtil.getAbsoluteDeviceHeight(xd);
			}
			
			// Get font size when dealing with 'em' on a bitmap device.
			if (CSSUtil.isBitMapDevice(xd) && "em".equals(unit)) {
				fontSize = CSSUtil.getFontSize(xd);
				// A zero font size returns 0 rather than dividing by zero, which in float
				// arithmetic would give infinity or NaN. For example, a size of 120 with a 12 font
				// size gives 10 em.
				if (fontSize == 0.0f) {
					return 0.0;				}
				return rv/fontSize;
			}

			// Device width/height values are returned in millimeters, let's switch
			// to points before doing unit conversion.
			rv = MediaFeature.convertToPoints(rv, "mm");
			rv = MediaFeature.convertFromPoints(rv, unit);
		} else {
			device = getPeer();
			// Stored lengths are treated as points. An absent or unparsable value becomes 0 before
			// any conversion.
			rv = MediaQueriableAdapter.getAttributeDouble(device, attributeName);
			if (!noConversion) {
				rv = MediaFeature.convertFromPoints(rv, unit);
			}
		}
		
		return rv;
	}

	/**
	 * Returns an <code>int</code> value for a media feature.
	 *
	 * @param name the media feature name
	 *
	 * @return an <code>int</code> value for a media feature
	 */
	public int getMediaFeatureInteger(String name) {
		String attributeName;
		String valueStr;
		XDeliveryContextAttribute dca;
		MediaFeature feature;
		DeviceV2 device;
		boolean isColored;
		int type;
		int rv;
		
		// Get attribute name from attribute/media feature mapping table.
		attributeName = getMatchingAttributeName(name);
		
		// Check if media feature type is correct.
		feature = MediaMetaData.getInstance().getMediaFeature(name);
		type = feature.getDataType();
		if (2 != type) {
				throw new UnsupportedOperationException();
		}

		// We want to be more strict with the color/monochrome properties
		// of MediaQueriable in the sense that we return 0 if "color" is
		// requested and our device is not a colored device.
		if ("color".equals(name) || "monochrome".equals(name)) {
			device = getPeer();
			isColored = getAttributeBoolean(device, "ColorCapable");
			// A "color" request returns 0 on a device without ColorCapable. A "monochrome" request
			// returns 0 on a colored device. In the remaining cases the attribute value is read as
			// usual.
			if (isColored != "color".equals(name)) {
				return 0;
			}
		}
		
		rv = 0;
		dca = getPeer().getDeliveryContextAttribute(attributeName);
		
		// Do we have something in the DeliveryContext ?
		if (dca != null) {
			// We need specific behaviour for booleans.
			if (dca.isBoolean()) {
				// Boolean attributes map to 1 or 0. Boolean.valueOf is true only for "true" in any
				// letter case, so null or any other text gives 0.
				return (Boolean.valueOf(dca.getString())).booleanValue() ? 1 : 0;
			} else {
				valueStr = dca.getString();
				if (valueStr != null) {
					try {
						// A non-integer string such as "8.0" fails parseInt and gives 0, the same
						// result as an absent attribute.
						rv = Integer.parseInt(valueStr);
					} catch (NumberFormatException ex) {
						rv = 0;
					}
				}
			}
		}
		
		return rv;
	}

	/**
	 * Returns the media type for the media queriable object that an adapter
	 * wraps.
	 *
	 * @return the media type for the media queriable object that an adapter
	 * wraps.
	 */
	public abstract String getMediaType();

	/**
	 * Indicates whether <code>mediaType</code> argument is the media type for
	 * the media queriable object that an adapter wraps.
	 *
	 * @param mediaType the possible media type for the media queriable object
	 *
	 * @return <code>true</code> if <code>mediaType</code> argument is the
	 * media type for the media queriable object that an adapter wraps;
	 * <code>false</code> otherwise.
	 */
	public boolean isMediaType(String mediaType) {
		// A null media type never matches, even when getMediaType() returns null.
		if (mediaType == null) {
			return false;
		}
		
		return mediaType.equals(getMediaType());
	}

	
	////////////////////////////////////////////////////////////////////
	//
	// Internal support methods
	//
	////////////////////////////////////////////////////////////////////

	/**
	 * Returns the attribute name matching a media feature name.
	 *
	 * @param name the media feature name
	 *
	 * @return the attribute name matching a media feature name.
	 *
	 * @throws IllegalArgumentException if <code>name</code> parameter is a
	 * media feature name that does not apply to the media queriable object that
	 * an adapter wraps.
	 */
	public abstract String getMatchingAttributeName(String name) throws IllegalArgumentException;

	/**
	 * Returns the peer device attached to this adapter.
	 *
	 * @return the peer device attached to this adapter
	 */
	protected DeviceV2 getPeer() {
		return peer;
	}
	

	////////////////////////////////////////////////////////////////////
	//
	// Internal support methods
	//
	////////////////////////////////////////////////////////////////////

	/**
	 * Returns the double value for the specified attribute name of the
	 * specified device, or 0 at no matching attribute.
	 *
	 * @param device the device object to look for delivery context attribute
	 * @param name the name of the delivery context attribute to look for
	 *
	 * @return the double value for the specified attribute name of the
	 * specified device, or 0 at no matching attribute
	 *
	 * @exception NullPointerException if <code>device</code> or
	 * <code>name</code> parameters are <code>null</code>.
	 */
	public static double getAttributeDouble(DeviceV2 device, String name) {
		XDeliveryContextAttribute dca;
		String valueStr;
		double rv;
		
		if (device == null || name == null) {
			throw new NullPointerException("Device parameter is null, or name parameter is null!");
		}

		dca = device.getDeliveryContextAttribute(name);
		
		rv = 0;
		// Do we have something in the DeliveryContext ?
		if (dca != null) {
			valueStr = dca.getString();
			if (valueStr != null) {
				try {
					// An unparsable value falls back to 0, so callers cannot tell it apart from an
					// absent attribute or a stored zero.
					rv = Double.parseDouble(valueStr);
				} catch (NumberFormatException ex) {
					rv = 0;
				}
			}
		}
		
		return rv;
	}

	/**
	 * Returns the boolean value for the specified attribute name of the
	 * specified device.
	 *
	 * @param device the device object to look for delivery context attribute
	 * @param name the name of the delivery context attribute to look for
	 *
	 * @return the boolean value for the specified attribute name of the
	 * specified device
	 *
	 * @exception NullPointerException if <code>device</code> or
	 * <code>name</code> parameters are <code>null</code>.
	 */
	public static boolean getAttributeBoolean(DeviceV2 device, String name) {
		XDeliveryContextAttribute dca;
		
		if (device == null || name == null) {
			throw new NullPointerException("Device parameter is null, or name parameter is null!");
		}
		
		dca = device.getDeliveryContextAttribute(name);
		// An absent attribute reads as false.
		if (dca == null) {
			return false;
		}
		
		return dca.getBoolean();
	}
}
