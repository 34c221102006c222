// Stand-in for the maker's image library (not served by a registry): the properties of an image
// written by CvtCore. Only the members the image adaptation code calls.
package oracle.ord.media.img;

public class ImgProps {

    private final String contentFormat;

    ImgProps(String contentFormat) {
        this.contentFormat = contentFormat;
    }

    /** The content format the image was written in, such as 8BITLUT or MONOCHROME. */
    public String getContentFormat() {
        return contentFormat;
    }
}
