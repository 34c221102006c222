package oracle.panama.messaging.common;

import java.util.Hashtable;

/**
 * Holds image parameters as string values under the keys below. Because Hashtable rejects null
 * values, passing null to any setter throws NullPointerException.
 */
public class Graphics extends Hashtable {

    /** Mime type, value is <code>"application/ota_graphics"</code>.
     */
    public static final String MIME = "application/ota_graphics";

    /** Graphics parameter, value is <code>"graphics"</code>. Type is String.
     *  The encoded image.
     */
    public static final String GRAPHICS = "graphics";

     /** Graphics parameter, value is <code>"graphics-type"</code>. Type is String.
     *  The type of the image.
     */
    public static final String GRAPHICS_TYPE = "graphics-type";

    /** Graphics parameter, value is <code>"graphics-width"</code>.
     *  The width of the image in pixels.
     */
    public static final String GRAPHICS_WIDTH = "graphics-width";

    /** Graphics parameter, value is <code>"graphics-height"</code>.
     *  The height of the image in pixels.
     */
    public static final String GRAPHICS_HEIGHT = "graphics-height";

    /** Graphics parameter, value is <code>"graphics-encoding"</code>. Type is String.
     *  The encoding of the image.
     */
    public static final String GRAPHICS_ENCODING = "graphics-encoding";

    /** Graphics parameter, value is <code>"operator"</code>. Type is String.
     *  The operator for whom the image is intended.
     */
    public static final String OPERATOR = "operator";

    /** Graphics parameter, value is <code>"oplogo"</code>. Type is String.
     *  The operator logo.
     */
    public static final String OPERATOR_LOGO = "oplogo";

    /** Graphics parameter, value is <code>"cli"</code>. Type is String.
     *  The group indicator (CLI) logo.
     */
    public static final String GROUP_GRAPHICS = "cli";

    /** Graphics parameter, value is <code>"gms"</code>. Type is String.
     *  Use this type for picture messages.
     */
    public static final String PICTURE_MESSAGE = "gms";

    /** Graphics parameter, value is <code>"phone-model"</code>. Type is String.
     *  The target phone model number.
     */
    public static final String PHONE_MODEL = "phone-model";

    /** Graphics parameter, value is <code>"OTA-ASCII"</code>. Type is String.
     *  Use this graphics-encoding value for OTA-ASCII encoded images.
     */
    public static final String GRAPHICS_ENC_OTA_ASCII = "OTA-ASCII";

    public void setGraphics(String image) {
        this.put(GRAPHICS, image);
    }

    public void setGraphicsEncoding(String enc) {
        this.put(GRAPHICS_ENCODING, enc);
    }

    public void setGraphicsType(String type) {
        this.put(GRAPHICS_TYPE, type);
    }

    /**
     * Width and height are stored as decimal strings, not as Integer objects.
     */
    public void setGraphicsWidth(int width) {
        this.put(GRAPHICS_WIDTH, String.valueOf(width));
    }

    public void setGraphicsHeight(int height) {
        this.put(GRAPHICS_HEIGHT, String.valueOf(height));
    }

    public void setOperator(String operator) {
        this.put(OPERATOR, operator);
    }

    public void setPhoneModel(String model) {
        this.put(PHONE_MODEL, model);
    }
}
