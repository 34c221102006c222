package oracle.panama.messaging.common.ems;

/**
 * SOAP serializer for SmallPicture. It writes the picture bytes as the child parameter mPixels,
 * and unmarshall reads it back by tag name.
 */
public class SmallPictureSerializer extends EMSFieldSerializer
{
    public SmallPictureSerializer()
    {
        super("mPixels", true);
    }

    Object getField(Object src)
    {
        return ((SmallPicture)src).mPixels;
    }

    Object newItem()
    {
        return new SmallPicture();
    }

    void setField(Object target, Object value)
    {
        ((SmallPicture)target).mPixels = (byte[])value;
    }
}
