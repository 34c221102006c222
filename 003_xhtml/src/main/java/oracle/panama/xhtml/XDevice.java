package oracle.panama.xhtml;

import java.util.HashSet;

import org.w3c.dom.css.CSSStyleSheet;

/**
 *
 * Interface representing a CPE device.
 * 
 */
public interface XDevice
{   

  /**
   * Returns the CSS media type of the device, e.g. "handheld" or "print".
   */
  public String getMediaType();

  /**
   * Returns whether the device has the given media type.
   */
  public boolean isMediaType(String mimetype);
  
  /**
   * Returns the specified media feature. The value is returned as an integer.
   */
  public int getMediaFeatureInteger(String feature);

  /**
   * Returns the specified media feature as a length in the given units.
   */
  public double getMediaFeatureLength(String feature, String units);

  /**
   * Returns the specified media feature. The value is returned as a boolean.
   */
  public boolean getMediaFeatureBoolean(String feature);

  /**
   * Returns the specified media feature. The value is returned as a string.
   */
  public String getMediaFeatureString(String feature);

  /**
   * Returns the specified media feature. The value is returned as a
   * set of strings (e.g. "name-value" pairs).
   */
  public HashSet getMediaFeatureSet(String feature); 

  /**
   * Returns array of ordered preferences for audio formats.
   */
  public String[] getAudioFormatPreferences();

  /**
   * Returns array of ordered preferences for image formats.
   */
  public String[] getImageFormatPreferences();

  /**
   * Returns array of ordered preferences for video formats.
   */
  public String[] getVideoFormatPreferences();
  
  /**
   * Return the device category name.
   */
  public String getDeviceCategoryName();

  /**
   * DeliveryContextAttribute for every listed attribute name
   * 
   * @param name The attribute name
   *
   * @return A XDeliveryContextAttribute for attribute specified.
   *         The return value can be null, if the attribute is unknown,
   *         and hasn't been previously added.
   */
  public XDeliveryContextAttribute	getXDeliveryContextAttribute(String name);

  /**
   * This returns the run-time view of this device for the given request. Attributes can be added
   * only through the returned XRtDevice, because XDevice itself declares no add methods.
   */
  public XRtDevice			getXRtDevice(XRequest request);

  /**
   * Return the current style sheet in use.
   */
  public CSSStyleSheet 		getCSSStyleSheet();
  
}
