/*
 * Copies a device's name, MIME type and screen size into a snapshot that later changes to the
 * device do not alter.
 */
package oracle.wireless.sdk.rt;

import oracle.wireless.sdk.model.SdkDeviceV2;

public class DeviceInfo {
    
    String name;
    String mimeType;
    int screenHeight;
    int screenWidth;
    
    public DeviceInfo(SdkDeviceV2 device) {
        this.name=device.getName();
        this.mimeType = device.getMimeType();
        // A missing MIME type becomes "" so getMimeType never returns null.
        if(this.mimeType==null) {
            this.mimeType="";
        }
        this.screenHeight=device.getScreenHeight();
        this.screenWidth=device.getScreenWidth();
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getMimeType() {
        return this.mimeType;
    }
    
    public int getScreenHeight() {
        return this.screenHeight;
    }
    
    public int getScreenWidth() {
        return this.screenWidth;
    }
}
