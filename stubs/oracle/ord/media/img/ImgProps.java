// Stand-in for the maker's image library (not served by a registry): the properties of an image
// written by CvtCore. Only the members the image adaptation code calls.
package oracle.ord.media.img;

public class ImgProps {

    private final String contentFormat;
    private final int width;
    private final int height;

    ImgProps(String contentFormat, int width, int height) {
        this.contentFormat = contentFormat;
        this.width = width;
        this.height = height;
    }

    /** The content format the image was written in, such as 8BITLUT or MONOCHROME. */
    public String getContentFormat() {
        return contentFormat;
    }

    /** The width of the image written, in pixels. */
    public int getWidth() {
        return width;
    }

    /** The height of the image written, in pixels. */
    public int getHeight() {
        return height;
    }
}
