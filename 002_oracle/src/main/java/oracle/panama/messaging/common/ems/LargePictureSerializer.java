package oracle.panama.messaging.common.ems;

/**
 * SOAP serializer for LargePicture. It writes the picture bytes as the child parameter mPixels,
 * and unmarshall reads it back by tag name.
 */
public class LargePictureSerializer extends EMSFieldSerializer
{
    public LargePictureSerializer()
    {
        super("mPixels", true);
    }

    Object getField(Object src)
    {
        return ((LargePicture)src).mPixels;
    }

    Object newItem()
    {
        return new LargePicture();
    }

    void setField(Object target, Object value)
    {
        ((LargePicture)target).mPixels = (byte[])value;
    }
}
