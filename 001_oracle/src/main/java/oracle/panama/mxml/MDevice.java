package oracle.panama.mxml;

/**
 * This interface represents the active target device.
 */
public interface MDevice
{
    /**
     * Get the name of the Device deviceCategory
     */
    public String getDeviceCategoryName();


}
