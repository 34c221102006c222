package oracle.panama.xhtml.view;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import oracle.panama.xhtml.XDeliveryContextAttribute;
import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.XRequest;
import oracle.panama.xhtml.XRtDevice;

import org.w3c.dom.css.CSSStyleSheet;

/**
 * Test-only device: one media type and the features a test gives it (lengths in px; an em is
 * 10px).
 */
class TestXDevice implements XDevice
{
  private final String mediaType;
  private final Map<String, Object> features = new HashMap<String, Object>();

  TestXDevice(String mediaType, Object... featureValuePairs)
  {
    this.mediaType = mediaType;
    for (int i = 0; i < featureValuePairs.length; i += 2)
      features.put((String)featureValuePairs[i], featureValuePairs[i + 1]);
  }

  public String getMediaType()
  {
    return mediaType;
  }

  public boolean isMediaType(String mimetype)
  {
    return mediaType.equals(mimetype);
  }

  public int getMediaFeatureInteger(String feature)
  {
    Object v = features.get(feature);
    return v instanceof Number ? ((Number)v).intValue() : 0;
  }

  public double getMediaFeatureLength(String feature, String units)
  {
    Object v = features.get(feature);
    double px = v instanceof Number ? ((Number)v).doubleValue() : 0;
    return "em".equals(units) ? px / 10 : px;
  }

  public boolean getMediaFeatureBoolean(String feature)
  {
    return Boolean.TRUE.equals(features.get(feature));
  }

  public String getMediaFeatureString(String feature)
  {
    Object v = features.get(feature);
    return v == null ? null : v.toString();
  }

  public HashSet getMediaFeatureSet(String feature)
  {
    Object v = features.get(feature);
    return v instanceof HashSet ? (HashSet)v : null;
  }

  public String[] getAudioFormatPreferences()
  {
    return new String[0];
  }

  public String[] getImageFormatPreferences()
  {
    return new String[0];
  }

  public String[] getVideoFormatPreferences()
  {
    return new String[0];
  }

  public String getDeviceCategoryName()
  {
    return mediaType;
  }

  public XDeliveryContextAttribute getXDeliveryContextAttribute(String name)
  {
    return null;
  }

  public XRtDevice getXRtDevice(XRequest request)
  {
    return null;
  }

  public CSSStyleSheet getCSSStyleSheet()
  {
    return null;
  }
}
