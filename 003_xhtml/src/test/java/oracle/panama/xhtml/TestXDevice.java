/*
 * A fake XDevice for tests: every answer comes from the name=value pairs given to the constructor
 * or is fixed. Media features are looked up through MediaMetaData's mapping to an attribute name.
 * Lengths are either read in stored screen units or converted from millimetres through CSSUtil.
 * The user-agent sheet is parsed from the classpath on each call.
 */
package oracle.panama.xhtml;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import oracle.panama.xhtml.css.CSSUtil;
import oracle.panama.xhtml.mediaquery.MediaFeature;
import oracle.panama.xhtml.mediaquery.MediaMetaData;

import org.w3c.dom.Element;
import org.w3c.dom.css.CSSStyleSheet;

/**
 * A device for the tests: delivery context attributes from name=value pairs, media features read
 * through the attribute names MediaMetaData maps them to, the user-agent sheet Style/default.css.
 */
public class TestXDevice implements XDevice {

    private final String media;
    private final Map<String, String> attrs = new HashMap<String, String>();

    /**
     * Each pair is split at its first '=', so a value may itself hold '='. A pair with no '='
     * makes substring(0, -1) throw, and a repeated name keeps its last value.
     */
    public TestXDevice(String media, String... nameValues) {
        this.media = media;
        for (String nv : nameValues) {
            attrs.put(nv.substring(0, nv.indexOf('=')), nv.substring(nv.indexOf('=') + 1));
        }
    }

    public String getMediaType() {
        return media;
    }

    public boolean isMediaType(String type) {
        return media.equals(type);
    }

    private String feature(String feature) {
        return attrs.get(MediaMetaData.getInstance().getDeliveryContextAttributeName(feature));
    }

    /**
     * A missing value gives 0, "true" gives 1 and "false" gives 0; any other text must parse as an
     * int, or a NumberFormatException escapes.
     */
    public int getMediaFeatureInteger(String feature) {
        String v = feature(feature);
        return (v == null) ? 0 : "true".equals(v) ? 1 : "false".equals(v) ? 0 : Integer.parseInt(v);
    }

    /** Screen sizes as the device adapter gives them: px or grid em as stored, else from mm. */
    public double getMediaFeatureLength(String feature, String unit) {
        // Any feature other than device-width is answered from the height.
        boolean width = "device-width".equals(feature);
        // The native unit is em when CSSUtil counts the device as a grid and px otherwise, and it
        // is read straight from DeviceWidth or DeviceHeight. For example, DeviceWidth=176 on a px
        // device gives 176 for device-width in px. A missing attribute makes parseDouble throw.
        if (CSSUtil.isGridDevice(this) ? "em".equals(unit) : "px".equals(unit)) {
            return Double.parseDouble(attrs.get(width ? "DeviceWidth" : "DeviceHeight"));
        }
        double mm = width ? CSSUtil.getAbsoluteDeviceWidth(this)
            : CSSUtil.getAbsoluteDeviceHeight(this);
        if ("em".equals(unit)) {
            return mm / CSSUtil.getFontSize(this);
        }
        // Any other unit goes from millimetres to points and then to the asked unit.
        return MediaFeature.convertFromPoints(MediaFeature.convertToPoints(mm, "mm"), unit);
    }

    public boolean getMediaFeatureBoolean(String feature) {
        return "true".equals(feature(feature));
    }

    public String getMediaFeatureString(String feature) {
        return feature(feature);
    }

    public HashSet getMediaFeatureSet(String feature) {
        return null;
    }

    public String[] getAudioFormatPreferences() {
        return new String[0];
    }

    public String[] getImageFormatPreferences() {
        return new String[0];
    }

    public String[] getVideoFormatPreferences() {
        return new String[0];
    }

    public String getDeviceCategoryName() {
        return "test";
    }

    /**
     * Every attribute is reported as a plain string: its list form is a one-element array, and its
     * boolean form is true only for exactly "true". A name that was never given yields null.
     */
    public XDeliveryContextAttribute getXDeliveryContextAttribute(final String name) {
        final String v = attrs.get(name);
        return (v == null) ? null : new XDeliveryContextAttribute() {
            public boolean isString() { return true; }
            public boolean isBoolean() { return false; }
            public boolean isListOfString() { return false; }
            public String getString() { return v; }
            public boolean getBoolean() { return "true".equals(v); }
            public String[] getListOfString() { return new String[] { v }; }
            public Element getXMLElement() { return null; }
            public String getName() { return name; }
        };
    }

    public XRtDevice getXRtDevice(XRequest request) {
        return null;
    }

    public CSSStyleSheet getCSSStyleSheet() {
        // Any failure to read or parse the sheet yields null rather than an exception.
        try {
            return CSSUtil.createStyleSheet(Util.getFileContentFromClassPath("Style/default.css"),
                                            "User Agent StyleSheet");
        } catch (Exception ex) {
            return null;
        }
    }
}
