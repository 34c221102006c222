package oracle.panama.messaging.common.ems;

/**
 * SOAP serializer for PredefinedSound. It writes the sound ID as the child parameter mSound,
 * and unmarshall reads it back by tag name.
 */
public class PredefinedSoundSerializer extends EMSFieldSerializer
{
    public PredefinedSoundSerializer()
    {
        super("mSound", false);
    }

    Object getField(Object src)
    {
        return Integer.valueOf(((PredefinedSound)src).mSound);
    }

    Object newItem()
    {
        return new PredefinedSound();
    }

    void setField(Object target, Object value)
    {
        ((PredefinedSound)target).mSound = ((Integer)value).intValue();
    }
}
