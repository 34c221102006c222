package oracle.panama.messaging.common.ems;

/**
 * SOAP serializer for PredefinedAnimation. It writes the animation ID as the child parameter mAnimation,
 * and unmarshall reads it back by tag name.
 */
public class PredefinedAnimationSerializer extends EMSFieldSerializer
{
    public PredefinedAnimationSerializer()
    {
        super("mAnimation", false);
    }

    Object getField(Object src)
    {
        return Integer.valueOf(((PredefinedAnimation)src).mAnimation);
    }

    Object newItem()
    {
        return new PredefinedAnimation();
    }

    void setField(Object target, Object value)
    {
        ((PredefinedAnimation)target).mAnimation = ((Integer)value).intValue();
    }
}
