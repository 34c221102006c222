/*
 * Turns an image request plus device capabilities into a URL for an image adaptation servlet,
 * choosing output format, color depth and size as query parameters. process picks the output MIME
 * type from the preference list, maps bit depth to a content-format flag, and derives width and
 * height from the request or the screen. It then either returns the servlet URL directly or, for
 * small document limits, calls the servlet first and returns an id-based URL. The constructor
 * builds the lookup tables once per instance.
 */
package oracle.panama.multimedia.impl;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import oracle.panama.http.HttpClient;
import oracle.panama.http.HttpClientFactory;
import oracle.panama.http.RequestMethod;
import oracle.panama.multimedia.ImageRequest;
import oracle.panama.multimedia.ImageResponse;
import oracle.panama.rt.util.CharacterTranscoder;

public class ImageProcessorWorker {

    /**
     * Name of the response header from which the pre-fetch branch of process reads the adapted
     * image's id.
     */
    static private String ADAPTED_IMAGE_ID = "OracleImgAdaptServletImgID";
    private Hashtable mimeToFileformat, fileformatToMime;

    /**
     * Gives the MIME type for each servlet file-format code.
     */
    static String ff2Mime[][] = {
        {"WBMP", "image/vnd.wap.wbmp"},
        {"GIFF", "image/gif"},
        {"JFIF", "image/jpeg"},
        {"PNGF", "image/png"},
        {"BMPF", "image/x-ms-bmp"},
        {"CALS", "image/x-cals"},
        {"PBMF", "image/x-portable-bitmap"},
        {"PGMF", "image/x-portable-graymap"},
        {"PICT", "image/x-pict"},
        {"PNMF", "image/x-portable-anymap"},
        {"PPMF", "image/x-portable-pixmap"},
        {"RASF", "image/x-cmu-raster"},
        {"TIFF", "image/tiff"}
        };

    /**
     * Maps MIME types to file-format codes, including aliases such as image/jpg and image/jpe that
     * map to JFIF; getFileFormat looks types up here.
     */
    static String mime2ff[][] = {
        {"image/vnd.wap.wbmp", "WBMP"},
        {"image/gif", "GIFF"},
        {"image/jpeg", "JFIF"},
        {"image/jpg", "JFIF"},
        {"image/jpe", "JFIF"},
        {"image/x-png", "PNGF"},
        {"image/png", "PNGF"},
        {"image/x-ms-bmp", "BMPF"},
        {"image/bmp", "BMPF"},
        {"image/x-cals", "CALS"},
        {"image/x-portable-bitmap", "PBMF"},
        {"image/x-portable-graymap", "PGMF"},
        {"image/x-pict", "PICT"},
        {"image/x-portable-anymap", "PNMF"},
        {"image/x-portable-pixmap", "PPMF"},
        {"image/x-cmu-raster", "RASF"},
        {"image/tiff", "TIFF"} 
        };

    /**
     * Copies the static tables into per-instance Hashtables; a key repeated in a table would keep
     * only its last value.
     */
    public ImageProcessorWorker() {
        mimeToFileformat = new Hashtable();
        for (int i = 0; i < mime2ff.length; i++) { 
            mimeToFileformat.put(mime2ff[i][0], mime2ff[i][1]);
        }
        fileformatToMime = new Hashtable();
        for (int i = 0; i < ff2Mime.length; i++) {
             fileformatToMime.put(ff2Mime[i][0], ff2Mime[i][1]);
        }
    }

    /**
     * Returns an ImageResponse holding the source URL unchanged, a servlet URL carrying the
     * conversion parameters, or a servlet URL carrying an id obtained by calling the servlet.
     * Network and header failures are rethrown as a plain Exception with the underlying message.
     */
    public ImageResponse process(String servletName,
                              ImageRequest request,
                              boolean isImageCapable,
                              boolean isColorCapable,
                              boolean isRelativeUrlSupported,
                              int bitsPerPixel,
                              int screenWidth,
                              int screenHeight,
                              String deviceCategoryName,
                              int maxDocSize,
                              String[] formatPreferences)
                throws Exception {
        // Devices that cannot show images get the original URL back with no conversion.
        if (!isImageCapable) {
            //no image conversion
            ImageResponse imgResponse = new ImageResponse(request.getURL());
            return imgResponse;
        }

        /* JFIF is the default output type */
        String outFileFormatString = "JFIF", outMimeTypeString = "image/jpeg";
        String inMimeTypeString = request.getInputMimeType();
        // With no preferences the JPEG default stands. With no input type the first preference
        // wins; otherwise the loop scans from last to first and stops on a preference matching the
        // input format, so a match keeps the image's format and no match ends at index 0. Example:
        // preferences image/png, image/gif with input image/gif stop at index 1 giving GIFF; input
        // image/tiff runs through to PNGF.
        if (formatPreferences.length != 0) {
            if ( (inMimeTypeString== null) || (inMimeTypeString.length()==0)) {
                outFileFormatString = getFileFormat(formatPreferences[0]);
                outMimeTypeString = getMimeType(formatPreferences[0]);
            } else {
                String inFileFormatString = getFileFormat(inMimeTypeString);
                for (int i = formatPreferences.length-1; i >= 0; i--) {
                    outFileFormatString = getFileFormat(formatPreferences[i]);
                    outMimeTypeString = getMimeType(formatPreferences[i]);
                    if (inFileFormatString.equalsIgnoreCase(outFileFormatString)) {
                        break;
                    }
                }
            }
        }

        // set content format string based on image depth (bitsPerPixel)
        String outContentFormatString = "";
        // Color devices get a palette flag at 8 bits only for PNG or BMP, and at 4 or 2 bits;
        // other depths such as 16 or 24 add no cf parameter. Grayscale devices above 1 bit get
        // gray flags, and 1 bit or less is forced to monochrome.
        if (isColorCapable) {
            if ((bitsPerPixel == 8) && (outFileFormatString.equals("PNGF") || outFileFormatString.equals("BMPF"))) {
                outContentFormatString = "&cf=8BITLUT";
            } else if (bitsPerPixel == 4) {
                outContentFormatString = "&cf=4BITLUT";
            } else if (bitsPerPixel == 2) {
                outContentFormatString = "&cf=MONOCHROME";
            }
        } else if (bitsPerPixel > 1) {
            if (bitsPerPixel == 8) {
                // JPEG uses the plain 8-bit gray flag, other formats the lookup-table gray flag.
                if (outFileFormatString.equals("JFIF")) {
                    outContentFormatString = "&cf=8BITGRAY";
                } else {
                    outContentFormatString = "&cf=8BITLUTGRAY";
                }
            } else if (bitsPerPixel == 4) {
                outContentFormatString = "&cf=4BITLUTGRAY";
            } else if (bitsPerPixel == 2) {
                 outContentFormatString = "&cf=MONOCHROME";
            }
        } else {
            outContentFormatString = "&cf=MONOCHROME";
        }

        // set image width string based on input desired width or screen size
        String outWString = "";
        int imageWidth = request.getDesiredImageWidth();
        // A non-positive desired width (the request default is -1) falls back to screen width
        // minus 25, e.g. 176 gives &w=151. If that is still not positive, the device category
        // picks a fixed width, and an unknown category sends no w parameter.
        if (imageWidth <= 0)
            imageWidth = screenWidth - 25;

        if (imageWidth > 0) {
            outWString = "&w=" + imageWidth;
        } else if (deviceCategoryName.equals("pcbrowser")) {
            outWString = "&w=200";
        } else if (deviceCategoryName.equals("pdabrowser")) {
            outWString = "&w=150";
        } else if (deviceCategoryName.equals("microbrowser")) {
            outWString = "&w=100";
        }

        // set image height string based on input desired height or screen size
        String outHString = "";
        int imageHeight = request.getDesiredImageHeight();
        // Same fallback for height with a margin of 5, e.g. screen height 208 gives &h=203.
        if (imageHeight <= 0)
            imageHeight = screenHeight - 5;

        if (imageHeight > 0) {
            outHString = "&h=" + imageHeight;
        } else if (deviceCategoryName.equals("pcbrowser")) {
            outHString = "&h=480";
        } else if (deviceCategoryName.equals("pdabrowser")) {
            outHString = "&h=150";
        } else if (deviceCategoryName.equals("microbrowser")) {
            outHString = "&h=100";
        }

        /*
         * Create the url request syntax for the image servlet
         */
        URL u = new URL(servletName);
        // getPath keeps only the path of the servlet URL, dropping scheme, host, port and query; a
        // trailing ? is added so the parameters can follow. This form is used when the device
        // supports relative URLs.
        String relativeServletName = u.getPath();
        if (!relativeServletName.endsWith("?"))
            relativeServletName += "?";
        // The source URL is encoded and escaped so its own ? and & cannot split the servlet's
        // query string; mr=TRUE is sent in both branches below.
        String requestURL = "url=" +
        	//encode and escape the source URL as a query value
		CharacterTranscoder.encodeNEscapeValue(request.getURL(), 
			CharacterTranscoder.getDefaultJavaEncoding()) +
		outWString + outHString + outContentFormatString +
		"&mt=" + CharacterTranscoder.escapeValue(outMimeTypeString) + 
		"&mr=TRUE";

        // A nonzero limit up to 5000, negatives included, makes the worker call the servlet now
        // with p=true added and return a short URL built from the id header in place of the full
        // parameter string; 0 or e.g. 8000 returns the parameter URL directly.
        if ((maxDocSize != 0) && (maxDocSize <= 5000)) {	//fetch the adapted image id from the servlet
            HttpClientFactory factory = HttpClientFactory.getInstance();
            HttpClient httpClient;
            RequestMethod method = RequestMethod.GET;
            boolean debug = false;
            requestURL = servletName + requestURL + "&p=true";
            String responseURL = "id=";
            httpClient = factory.createHttpClient(requestURL, method, debug);
            try {
                httpClient.connect();

                try {
                    // A failure reading the header is rethrown with the client's effective URL in
                    // the message.
                    responseURL += httpClient.getResponseHeader(ADAPTED_IMAGE_ID);
                } catch (Exception ex) {
                    String errMsg = "Error reading header data from \"" +
                                    httpClient.getEffectiveURL().toExternalForm() +
                                    "\" Error Message: " + ex.getLocalizedMessage();
                    throw new Exception(errMsg);
                }

            } catch (MalformedURLException ex) {
                throw new Exception(ex.getLocalizedMessage());
            } catch (IOException ex) {
                throw new Exception(ex.getLocalizedMessage());
            }

            // The id URL is rooted at the servlet path or at the full servlet name, depending on
            // relative URL support, as in the direct branch below.
            if (isRelativeUrlSupported)
                    responseURL = relativeServletName + responseURL;
            else
                    responseURL = servletName + responseURL;

            ImageResponse imgResponse = new ImageResponse(responseURL);
            return imgResponse;
        }
        else {
            if (isRelativeUrlSupported)
                    requestURL = relativeServletName + requestURL;
            else
                    requestURL = servletName + requestURL;

            ImageResponse imgResponse = new ImageResponse(requestURL);
            return imgResponse;
        }
    }

    /**
     * Maps a MIME type to a file-format code, ignoring anything after the first space; e.g.
     * image/jpg gives JFIF. An unknown type yields its upper-cased subtype, so image/x-foo gives
     * X-FOO, and a string without a slash is upper-cased whole. A space at index 0 is not
     * stripped, so the whole string is looked up.
     */
    private String getFileFormat(String mType) {
        int spaceIndex = mType.indexOf(' ');
        String ret = null;
        if (spaceIndex > 0) {
            ret = (String) mimeToFileformat.get(mType.substring(0, spaceIndex));
        } else {
            ret = (String) mimeToFileformat.get(mType);
        }

        // unknown mime type: use the upper-cased subtype
        if (ret == null )
            ret=mType.substring(mType.indexOf('/')+1).toUpperCase();

        return(ret);
    }

    /**
     * Returns the MIME type with anything from the first space on removed, the same key
     * getFileFormat looks up.
     */
    private String getMimeType(String mType) {
        int spaceIndex = mType.indexOf(' ');
        if (spaceIndex > 0) {
            return mType.substring(0, spaceIndex);
        } else {
            return mType;
        }
    }

}
