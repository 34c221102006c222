package oracle.panama.messaging.common.ems;

/**
 * SOAP serializer for SmallAnimation. It writes the animation bytes as the child parameter mAnimation,
 * and unmarshall reads it back by tag name.
 */
public class SmallAnimationSerializer extends EMSFieldSerializer
{
    public SmallAnimationSerializer()
    {
        super("mAnimation", true);
    }

    Object getField(Object src)
    {
        return ((SmallAnimation)src).mAnimation;
    }

    Object newItem()
    {
        return new SmallAnimation();
    }

    void setField(Object target, Object value)
    {
        ((SmallAnimation)target).mAnimation = (byte[])value;
    }
}
