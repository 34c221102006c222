package oracle.panama.messaging.common.ems;

/**
 * SOAP serializer for LargeAnimation. It writes the animation bytes as the child parameter mAnimation,
 * and unmarshall reads it back by tag name.
 */
public class LargeAnimationSerializer extends EMSFieldSerializer
{
    public LargeAnimationSerializer()
    {
        super("mAnimation", true);
    }

    Object getField(Object src)
    {
        return ((LargeAnimation)src).mAnimation;
    }

    Object newItem()
    {
        return new LargeAnimation();
    }

    void setField(Object target, Object value)
    {
        ((LargeAnimation)target).mAnimation = (byte[])value;
    }
}
