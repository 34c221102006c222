package oracle.panama.messaging.common.ems;

/**
 * SOAP serializer for UserDefinedSound. It writes the sound bytes as the child parameter mSound,
 * and unmarshall reads it back by tag name.
 */
public class UserDefinedSoundSerializer extends EMSFieldSerializer
{
    public UserDefinedSoundSerializer()
    {
        super("mSound", true);
    }

    Object getField(Object src)
    {
        return ((UserDefinedSound)src).mSound;
    }

    Object newItem()
    {
        return new UserDefinedSound();
    }

    void setField(Object target, Object value)
    {
        ((UserDefinedSound)target).mSound = (byte[])value;
    }
}
