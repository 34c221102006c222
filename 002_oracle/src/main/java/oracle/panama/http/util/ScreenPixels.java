package oracle.panama.http.util;

/**
 * Screen size in pixels, as sent by a device in the x-up-devcap-screenpixels header.
 */
public class ScreenPixels {

    private int height;
    private int width;

    public ScreenPixels(int height, int width) {
        this.height = height;
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
