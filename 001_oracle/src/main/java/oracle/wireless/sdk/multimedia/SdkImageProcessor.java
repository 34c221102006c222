/*
 * Turns an image request into an image response by reading the current session's device
 * capabilities and passing them to a shared worker, together with a URL for this server's image
 * path. One eagerly created instance is handed out by getInstance, so its worker and logger are
 * shared by every caller. Any exception the worker throws reaches the caller wrapped in
 * SdkException.
 */
package oracle.wireless.sdk.multimedia;

import oracle.panama.multimedia.ImageRequest;
import oracle.panama.multimedia.ImageResponse;
import oracle.panama.multimedia.impl.ImageProcessorWorker;
import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.SdkRequestWrapper;
import oracle.wireless.sdk.model.SdkDeviceV2;
import oracle.wireless.sdk.util.Logger;

public class SdkImageProcessor {
    
    private static final SdkImageProcessor instance = new SdkImageProcessor();
    private ImageProcessorWorker m_worker = new ImageProcessorWorker();
    private Logger m_logger = Logger.getInstance();
    
    private SdkImageProcessor() {}
    
    private String getServerURL(SdkRequestWrapper request)
    {
        String servletName = "http://" + request.getServerName();
        int serverPort = request.getServerPort();
        if (serverPort != 80) 
	    servletName += ":" + serverPort; 
	
        servletName += request.getContextPath()+"/image?";
        return servletName;
    }
    
    public static final SdkImageProcessor getInstance() 
    { 
        return instance; 
    }
    
    public ImageResponse process(ImageRequest request, SdkRequestWrapper sdkrequest) 
	throws SdkException
    {
        String servletName = getServerURL(sdkrequest);
        // Every capability passed to the worker is read from this device, so the session and its
        // device must be present or this line throws.
        SdkDeviceV2 device = sdkrequest.getSdkSession().getDevice();
        
        boolean isImageCapable = device.isImageCapable();
        String[] formatPreferences = device.getImageFormatPreferences();  // get the list of image formats
        int bitsPerPixel = device.getBitsPerPixel();
        boolean isColorCapable = device.isColorCapable();
        boolean isRelativeUrlSupported = device.isSupportsRelativeURL();
        String deviceCategoryName = device.getDeviceCategoryName();
        int maxDocSize = device.getMaxDocSize();
        int screenWidth = device.getScreenWidth();
        int screenHeight = device.getScreenHeight();
        // The log line shows formatPreferences[0] when the device reports at least one format
        // preference.
        m_logger.logInfo(sdkrequest,"Multimedia Info " + "servletName " + servletName + "isImageCapable " + isImageCapable 
		+ "isColorCapable " + isColorCapable + "bitsPerPixel " + bitsPerPixel + "screenWidth " + screenWidth 
		+ "screenHeight " + screenHeight + "deviceCategoryName " + deviceCategoryName + "maxDocSize " + maxDocSize 
		+ "formatPreferences " + ((formatPreferences != null && formatPreferences.length > 0) ? formatPreferences[0] : null));
        try {
            // Argument order matters here: the worker takes color capability before relative-URL
            // support, which differs from the order the values are read above.
            ImageResponse response = m_worker.process(servletName, request, isImageCapable, isColorCapable, isRelativeUrlSupported, bitsPerPixel, screenWidth, screenHeight, 
                                                      deviceCategoryName,  maxDocSize, formatPreferences);
            return response;
        } catch(Exception e) {
            throw new SdkException(e);
        }     
    }
}
