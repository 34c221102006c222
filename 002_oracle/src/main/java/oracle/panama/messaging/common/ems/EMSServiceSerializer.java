package oracle.panama.messaging.common.ems;

/**
 * SOAP serializer for EMSService. It writes the insertion position as the child parameter mPosition,
 * and unmarshall reads it back by tag name.
 */
public class EMSServiceSerializer extends EMSFieldSerializer
{
    public EMSServiceSerializer()
    {
        super("mPosition", false);
    }

    Object getField(Object src)
    {
        return Integer.valueOf(((EMSService)src).mPosition);
    }

    Object newItem()
    {
        return new EMSService();
    }

    void setField(Object target, Object value)
    {
        ((EMSService)target).mPosition = ((Integer)value).intValue();
    }
}
