package oracle.wireless.imagex;

/**
 * This defines enumerated types of supported image formats
 */
public class ImageFormats
{
    protected String formatID = null;

    /**
     * Each format is one shared instance, and equals is not overridden, so formats compare by
     * identity; the protected constructor lets subclasses add formats.
     */
    public static final ImageFormats BMP    = new ImageFormats( "BMPF");
    public static final ImageFormats GIF    = new ImageFormats( "GIFF");
    public static final ImageFormats WBMP   = new ImageFormats( "WBMP");

    /**
     * Construct a format with the given ID; use the predefined constants instead.
     * @param id format ID
     */
    protected ImageFormats( String id)
    {
        this.formatID = id;
    }

    public String getID()
    {
        return this.formatID;
    }

    public String toString()
    {
        return this.formatID;
    }
}
