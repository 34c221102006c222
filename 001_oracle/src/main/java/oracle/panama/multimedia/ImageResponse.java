/*
 * Carries the URL a client should fetch for the adapted image.
 */
package oracle.panama.multimedia;

public class ImageResponse {
    
    String url;
    
    public ImageResponse(String url) {
        this.url = url;
    }
    
    public String getURL() {
        return url;
    }
}
