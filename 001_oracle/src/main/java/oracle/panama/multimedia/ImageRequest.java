/*
 * Holds the source image URL plus optional target width, height, size limit and input MIME type
 * for one image adaptation request.
 */
package oracle.panama.multimedia;

import java.net.MalformedURLException;
import java.net.URL;

public class ImageRequest {

    private String url;
    /**
     * -1 means unset; the worker treats any non-positive width or height as a cue to size the
     * image from the screen instead.
     */
    private int desiredImageWidth = -1;
    private int desiredImageHeight = -1;
    private int desiredSizeLimit = -1;
    /**
     * Empty means the input type is unknown, which makes the worker take the first format
     * preference as it stands.
     */
    private String inputMimeType = "";

    public ImageRequest(String url) throws MalformedURLException {
            // The URL object is built only to validate the string; a malformed one throws
            // MalformedURLException before the field is set.
            new URL(url);
            this.url = url;
    }

    public String getURL() {
            return url;
    }
    
    public int getDesiredImageWidth() { 
            return desiredImageWidth; 
    }

    public void setDesiredImageWidth(int width) { 
            desiredImageWidth = width; 
    }

    public int getDesiredImageHeight() { 
            return desiredImageHeight; 
    }

    public void setDesiredImageHeight(int height) { 
            desiredImageHeight = height; 
    }

    public int getDesiredSizeLimit() { 
            return desiredSizeLimit; 
    }

    public void setDesiredSizeLimit(int sizeLimit) { 
            desiredSizeLimit = sizeLimit; 
    }

    public void setInputMimeType(String mimeType) { 
            inputMimeType = mimeType; 
    }

    public String getInputMimeType() {
            return inputMimeType;
    }

}
