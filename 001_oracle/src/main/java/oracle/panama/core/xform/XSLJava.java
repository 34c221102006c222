/*
 * Static helpers that XSLT stylesheets call as extension functions during transcoding. They read
 * the current device's delivery-context attributes and capabilities, rewrite and split strings and
 * URLs, and adapt image and voice-grammar references. Every method that reads the device gets to
 * it through the same chain: SdkTranscoder.lookupServiceContext(), then its request, then that
 * request's SdkSession, then the session's SdkDeviceV2. So they work only while a service context
 * is active. processImage copies the one element it is given and either picks a file extension
 * with getImageFileExtnsSupportedByDevice and getDeviceSupportedImage or hands the source to the
 * image processor. Multimedia processor failures are logged and leave the original source in
 * place.
 */
package oracle.panama.core.xform;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletRequestWrapper;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponseWrapper;

import oracle.panama.multimedia.ImageRequest;
import oracle.panama.multimedia.ImageResponse;
import oracle.panama.multimedia.VoiceGrammarRequest;
import oracle.panama.multimedia.VoiceGrammarResponse;
import oracle.panama.rt.util.CharacterTranscoder;
import oracle.panama.util.MessageCatalog;
import oracle.wireless.sdk.SdkRequestWrapper;
import oracle.wireless.sdk.SdkResponseWrapper;
import oracle.wireless.sdk.SdkTranscoder;
import oracle.wireless.sdk.model.SdkDeviceV2;
import oracle.wireless.sdk.multimedia.SdkImageProcessor;
import oracle.wireless.sdk.multimedia.SdkVoiceGrammarProcessor;
import oracle.wireless.sdk.rt.SdkServiceContext;
import oracle.wireless.sdk.rt.SdkSession;
import oracle.wireless.sdk.util.Logger;
import oracle.wireless.sdk.util.XML;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Helper routines for the Portal transcoder
 * A set of functions used by the xsl processor from a stylesheet
 */
public class XSLJava {

    private static int imageFileCounter = 1;
    private static HashMap mimeToExt = new HashMap();

    static {
        mimeToExt.put("image/gif", ".gif");
        mimeToExt.put("image/jpeg", ".jpg");
        mimeToExt.put("image/vnd.wap.wbmp", ".wbmp");
        mimeToExt.put("image/png", ".png");
        mimeToExt.put("audio/midi", ".mid");
        mimeToExt.put("audio/rtttl", ".txt");
        mimeToExt.put("audio/imelody", ".mld");

    }


    /**
     * Walks from the active service context to its request, the request's SdkSession and the
     * session's device, and returns that device's string value for the named delivery-context
     * attribute. Any null link makes the next call throw NullPointerException, so this must run
     * while a service context is set. The list, boolean and int accessors below and isVoiceCapable
     * follow the same chain.
     */
    public static String getDeliveryContextAttributeString(String param)
    {
        SdkServiceContext sc = SdkTranscoder.lookupServiceContext();
        SdkRequestWrapper request = sc.getRequest();
        SdkSession session = request.getSdkSession();
        SdkDeviceV2 device = session.getDevice();
        return (device.getDeliveryContextAttributeString(param));
    }

    /**
     * Same chain as the string accessor, but returns every value of the attribute as an array.
     */
    public static String[] getDeliveryContextAttributeStringLov(String param)
    {
        SdkServiceContext sc = SdkTranscoder.lookupServiceContext();
        SdkRequestWrapper request = sc.getRequest();
        SdkSession session = request.getSdkSession();
        SdkDeviceV2 device = session.getDevice();
        return (device.getDeliveryContextAttributeLov(param));
    }

    public static boolean getDeliveryContextAttributeBoolean(String param)
    {
        SdkServiceContext sc = SdkTranscoder.lookupServiceContext();
        SdkRequestWrapper request = sc.getRequest();
        SdkSession session = request.getSdkSession();
        SdkDeviceV2 device = session.getDevice();
        return (device.getDeliveryContextAttributeBoolean(param));
    }

    public static int getDeliveryContextAttributeInt(String param)
    {
        SdkServiceContext sc = SdkTranscoder.lookupServiceContext();
        SdkRequestWrapper request = sc.getRequest();
        SdkSession session = request.getSdkSession();
        SdkDeviceV2 device = session.getDevice();
        return (device.getDeliveryContextAttributeInt(param));
    }

    /**
     * Looks the key up in the portal catalog for the JVM's default locale, not for a locale taken
     * from the device or the request.
     */
    public static String getLocalizedMessage(String key) {
        return MessageCatalog.portalCatalog.getMessage(key, Locale.getDefault());
    }

    public static boolean isVoiceCapable() {
        SdkServiceContext sc = SdkTranscoder.lookupServiceContext();
        SdkRequestWrapper request = sc.getRequest();
        SdkSession session = request.getSdkSession();
        SdkDeviceV2 device = session.getDevice();
        return device.isVoiceCapable();
    }

    public static String replace(String src, String match, String with) {

        StringBuffer buf = new StringBuffer(1024);
        // With returnDelims set to true, each delimiter comes back as a token of its own, so the
        // text between matches is kept and each delimiter can be swapped on its own.
        StringTokenizer parser = new StringTokenizer(src, match, true);
        String token = null;

        while (parser.hasMoreTokens()) {

            token = parser.nextToken();

            // A token equals match only when match is a single character, so only one-character
            // matches are replaced. With a longer match, each of its characters still splits the
            // text but is appended unchanged. Example: replace("a,b,c", ",", ";") gives "a;b;c".
            if (token.length() == 1 && token.equals(match)) {
                token = with;
            }

            buf.append(token);

        } // end while

        return buf.toString();

    } // replace()

    public static String replaceHdmlReservedChars(String src) {
        // Replace the '>' and '$' reserved chars with "__AMP__" entity strings.
        StringBuffer buf = new StringBuffer(1024);
        char ch;
        // Every other character is copied as is. Example: "x>$1" becomes
        // "x__AMP__gt;__AMP__dol;1".
        for (int i = 0, srcLen = src.length(); i < srcLen; i++) {
            ch = src.charAt(i);
            if (ch == '>') {
                buf.append("__AMP__gt;");
            } else if (ch == '$') {
                buf.append("__AMP__dol;");
            } else {
                buf.append(ch);
            }
        }
        return buf.toString();
    }


    /**
     * Reads only the first node of the list, and only when it is a text node. An empty list
     * (item(0) gives null) or a first node of another type, such as an element, yields an empty
     * string rather than any text.
     */
    public static String replace(NodeList nodes, String match, String with) {
        Node node = nodes.item(0);
        if (node != null && node.getNodeType() == Node.TEXT_NODE) {
            Text text = (Text)node;
            return(XSLJava.replace(text.getData(), match, with));
        } else {
            return("");
        }
    }

    /**
     * Encode a string according to the UTF-8 encoding.
     *
     * @see oracle.panama.rt.util.CharacterTranscoder
     * @param string   the string to be encoded.
     * @return the encoded string.
     */
    public static String encode(String string) {
        return CharacterTranscoder.encode(string, "utf-8");
    }

    /**
     * Decode a string with the CharacterTranscoder.
     *
     * @param string the string to be decoded.
     * @return the decoded string.
     */
    public static String decode(String string) {
        return CharacterTranscoder.decode(string, null);
    }


    /**
     * Turns a query string into a list of Param elements, each with URL-unescaped param and value
     * attributes. Example: "page?a=1&b" gives Param(a, 1) and Param(b, ""). The list returned is
     * the live child list of a root element in a newly built document.
     */
    public static NodeList split(String parameters) {

        Document doc = XML.makeDocument();
        Element root = doc.createElement("root");
        doc.appendChild(root);

        // Only the text after the first '?' is parsed; a string with no '?' is treated entirely as
        // parameters.
        int ii = parameters.indexOf('?');
        if (ii >= 0) {
            parameters = parameters.substring(ii+1);
        }
        // Each pass removes one '&'-terminated segment. A trailing '&' leaves an empty remainder
        // and ends the loop. An '&&' in the middle produces a Param whose name and value are both
        // empty.
        while (parameters.length() > 0) {
            int jj = parameters.indexOf('&');
            String pname = parameters,
                val = "";
            if (jj >= 0) {
                pname = parameters.substring(0, jj);
                parameters = parameters.substring(jj + 1);
            } else {
                parameters = "";
            }
            // Splits on the first '=' only, so "k=a=b" gives name k and value "a=b". A segment
            // without '=' keeps an empty value.
            int ll = pname.indexOf('=');
            if (ll >= 0) {
                val = pname.substring(ll+1);
                pname = pname.substring(0, ll);
            }
        Element el = doc.createElement("Param");
        // decode the param and value
        String decodedPName = CharacterTranscoder.unescapeURL(pname);
        String decodedVal = CharacterTranscoder.unescapeURL(val);
        el.setAttribute("param", decodedPName);
        el.setAttribute("value", decodedVal);
        root.appendChild(el);
        }
        return (root.getChildNodes());
    }

    /**
     * Asks the current servlet response to encode the URL. With no response available, the URL
     * comes back unchanged.
     */
    public static String encodeURL(String url) {
        String encodedURL = url;
        SdkServiceContext sc = SdkTranscoder.lookupServiceContext();
        SdkResponseWrapper response = sc.getResponse();
        if (response != null && response != null) {
            // The response is cast to HttpServletResponseWrapper, so it must be one or the cast
            // throws ClassCastException. NoSuchMethodError is itself a LinkageError; both handlers
            // fall back to the older encodeUrl method when encodeURL is absent at runtime.
            try {
                encodedURL = ((HttpServletResponseWrapper)response).encodeURL(url);
            } catch (NoSuchMethodError err) {
                encodedURL = ((HttpServletResponseWrapper)response).encodeUrl(url);
            } catch (LinkageError err) {
                encodedURL = ((HttpServletResponseWrapper)response).encodeUrl(url);
            }
        }
        return encodedURL;
    }


    /**
     * Uses the one-argument URLDecoder.decode, which relies on the platform default encoding. Any
     * input it cannot decode, such as a malformed %-escape, is returned exactly as given.
     */
    public static String decodeURLValue(String value) {
        try {
            return URLDecoder.decode(value);
        } catch (Exception ex) {
            return value;
        }
    }


/**
     *Function to remove special chars and and parenthesis of alphanumeric strings
     *@param inputString input String
     *@return output String
     */
    public static String strip(String inputString) {
      //remove all non alphanumerics
      String outputString = new String();
      char[] cBuffer = new char [inputString.length()];
      inputString.getChars(0,inputString.length(),cBuffer,0);
      int cntr = 0;

      // A leading digit gets a 'D' prefix, so a non-empty result never starts with a digit.
      // Example: "9 a-b" becomes "D9ab". Empty input gives an empty string.
      if (inputString.length() > 0 && Character.isDigit(cBuffer[cntr]) ) {
        //append a 'D' to outputString
        outputString += 'D';
      }
      // Character.isLetterOrDigit accepts any Unicode letter or digit, so non-ASCII letters such
      // as 'é' are kept as well.
      for (cntr = 0; cntr < inputString.length(); cntr++) {
        if (Character.isLetterOrDigit(cBuffer[cntr]) && (cBuffer[cntr] != ' ')){
          //keep letters and digits
          outputString += cBuffer[cntr];
        }
      }
      return outputString;
    }
    /**
     * Removes only parentheses, hyphens, spaces and periods, and keeps every other character,
     * including '+' and letters. Example: "(555) 123-4567" becomes "5551234567".
     */
    public static String cleanPhoneNumber(String phoneNumber)
    {
        StringBuffer s = new StringBuffer(32);
        for (int i = 0; i < phoneNumber.length(); i++)
        {
            char ch = phoneNumber.charAt(i);
            if (ch != '(' &&
                ch != ')' &&
                ch != '-' &&
                ch != ' ' &&
                ch != '.')
                s.append(ch);
        }
        return s.toString();
    }


    /**
     * Rejoins words that are separated by non-breaking spaces (U+00A0), inserting breakString
     * before a word that would run past screenWidth. The non-breaking spaces themselves are not
     * copied. length is the column the text starts at and is carried along as the running column.
     */
    public static String handleSoftBreak(String text, int screenWidth, String breakString, int length)
    {
        // A width of zero or less disables wrapping and only turns each non-breaking space into a
        // plain space. This also keeps the later modulo from dividing by zero.
        if (screenWidth <= 0)
            return text.replace('\u00A0', ' ');

        Vector v = new Vector(10);
        StringBuffer buf = new StringBuffer(256);

        // Splits on every U+00A0 into the vector and always produces at least one token.
        // Consecutive separators give empty tokens, and text with no separator gives one token
        // holding all of it.
        int i = 0;
        int j = text.indexOf('\u00A0');
        boolean done = false;
        while (true)
        {
            String token;
            if (j >= 0)
            {
                token = text.substring(i, j);
                i = j + 1;
                j = text.indexOf('\u00A0', i);
            }
            else
            {
                token = text.substring(i);
                done = true;
            }
            v.addElement(token);
            if (done)
                break;
        }

        for (i = 0; i < v.size(); i++)
        {
            String textElement = (String)v.elementAt(i);
            int textElementLen = textElement.length();
            // A word wider than the screen is appended without a break, and the column wraps
            // modulo the width. Example: width 10, column 3 and a 12-character word give column (3
            // + 12) % 10 = 5.
            if (textElementLen > screenWidth)
            {
                buf.append(textElement);
                length += textElementLen;
                length = length % screenWidth;
                continue;
            }

            // Example with width 6, start column 0 and words abcd, efgh, ij. abcd sets the column
            // to 4. efgh would reach 8, so breakString goes before it and the column becomes 4. ij
            // reaches exactly 6, which is not past the width, so it is appended and the column
            // wraps to 0. The result is "abcd" + breakString + "efghij".
            if (length + textElementLen > screenWidth)
            {
                buf.append(breakString);
                buf.append(textElement);
                length = textElementLen;
            }
            else
            {
                buf.append(textElement);
                length += textElementLen;
                length = length % screenWidth;
            }
        }

        return buf.toString();
    }
    /**
     * Serializes only the first node of the list with XML.valueOf; an empty list gives an empty
     * string.
     */
    public static String printXMLNode(NodeList nodeList)
    {
        if (nodeList.getLength() > 0)
        {
            Node node = nodeList.item(0);
            return(XML.valueOf(node));
        }
        return("");
    }


    // ----------------------------------------------------------
    //             Multimedia Transcoding related apis
    //-----------------------------------------------------------

    public static String[] getAudioFileExtnsSupportedByDevice()
    {
        // Returns the device's audio extensions as an array, whereas the image variant below joins
        // its extensions into one string.
        SdkServiceContext sc = SdkTranscoder.lookupServiceContext();
        SdkRequestWrapper request = sc.getRequest();
        SdkSession session = request.getSdkSession();
        SdkDeviceV2 device = session.getDevice();
        return(device.getAudioFileExtensions());

    }

    /**
     * Joins the device's image extensions with single spaces, the format getDeviceSupportedImage
     * splits on. Example: {"gif", "png"} gives "gif png", and an empty array gives an empty
     * string.
     */
    public static String getImageFileExtnsSupportedByDevice()
    {
        SdkServiceContext sc = SdkTranscoder.lookupServiceContext();
        SdkRequestWrapper request = sc.getRequest();
        SdkSession session = request.getSdkSession();
        SdkDeviceV2 device = session.getDevice();

        String[] fileExtns = device.getImageFileExtensions();
        StringBuffer buf = new StringBuffer(32);
        boolean firstEntry = true;
        for(int i=0 ; i<fileExtns.length;i++)
        {
            if(!firstEntry)
            {
                buf.append(" ");
            }
            firstEntry = false;
            buf.append(fileExtns[i]);
        }
        return buf.toString();

    }

    // deviceImages is a string of the images that the device can accept.
    // availableImages is a string with the order of desirability of the images.
    // returns the image that will satisfy both availableImages and deviceImages.
    //(in the order specified by available images)
    // returns "" if none found

    public static String getDeviceSupportedImage(String deviceImages, String availableImages)
    {

        // The order of availableImages sets the preference. For each of its tokens, the device
        // list is scanned from the start with a fresh tokenizer, so the first available token the
        // device also lists wins. Example: device "gif wbmp png" and available "png gif" give
        // "png". Matching is exact and case-sensitive.
        StringTokenizer aImages = new StringTokenizer(availableImages.trim(), " ", false);
        StringTokenizer dImages = null;
        String dtoken = null;
        String atoken = null;

        // If there is an image extension in availableImages that matches one in deviceImages
        // use it.
        while(aImages.hasMoreTokens())
        {
            atoken = aImages.nextToken();

            dImages = new StringTokenizer(deviceImages.trim(), " ", false);
            while(dImages.hasMoreTokens()) {
                dtoken = dImages.nextToken() ;
                if ( atoken.equals(dtoken) ) {
                    return(dtoken);
                }
            }
        }
        return ("") ;
    }

    /**
     * Takes a one-node list from the stylesheet. For a SimpleImage, SimpleHref or SimpleAction
     * element, it rewrites the src attribute on a copy according to the element's
     * addImageExtension attribute.
     */
    public static NodeList
    processImage(NodeList nl,
         String defaultExt)
    {
        if(nl.getLength()==1)
        {
            Node n = nl.item(0);
            if( (n.getNodeType()==Node.ELEMENT_NODE) &&
                (n.getNodeName().equals("SimpleImage") ||
                 n.getNodeName().equals("SimpleHref") ||
                 n.getNodeName().equals("SimpleAction")))
            {
                // The XSLT processor hands its nodes read-only, so the change is made on a copy,
                // which is returned in a list of its own.
                Document copy = XML.makeDocument();
                Element simpleImageElt = (Element)copy.appendChild(copy.importNode(n, true));
                nl = copy.getChildNodes();
                String srcAttribute = simpleImageElt.getAttribute("src");
                // Mode selection: "false" leaves src alone, and "auto" or "adapt" (in any case)
                // sends it to the image processor. Any other value, including an absent attribute,
                // for which getAttribute returns "", appends a file extension.
                boolean addImageExtension = true;
                boolean autoAdapt = false;
                String addImageExtnAttr =
                  simpleImageElt.getAttribute("addImageExtension");
                if (addImageExtnAttr.equalsIgnoreCase("false")) {
                    addImageExtension = false;
                } else if (addImageExtnAttr.equalsIgnoreCase("auto") ||
                           addImageExtnAttr.equalsIgnoreCase("adapt")) {
                    autoAdapt = true;
                }
                if(srcAttribute!=null && !"".equals(srcAttribute))
                {
                    // Extension-mode example: src "logo", available "png gif" and device "gif
                    // wbmp" give src "logo.gif".
                    if(!autoAdapt && addImageExtension)
                    {
                        String imagesSupportedByDevice = XSLJava.getImageFileExtnsSupportedByDevice();
                        String availableImageFormats =
                            simpleImageElt.getAttribute("available");
                        String imageExtn = getDeviceSupportedImage(imagesSupportedByDevice,
                                                                   availableImageFormats);
                        if(imageExtn != null && !"".equals(imageExtn))
                        {
                            StringBuffer buf = new StringBuffer();
                            buf.append(srcAttribute);
                            buf.append(".");
                            buf.append(imageExtn);
                            simpleImageElt.setAttribute("src", buf.toString());
                        }
                        else
                        {
                            // With no match, a non-empty available list marks the copy with
                            // imagematched="false" and keeps src as it is. Only when available is
                            // empty is defaultExt appended; for example, "logo" with defaultExt
                            // "gif" becomes "logo.gif".
                            if(availableImageFormats != null && availableImageFormats.length() != 0)
                            {
                                simpleImageElt.setAttribute("imagematched", "false");
                            }
                            else if(defaultExt != null && defaultExt.length() != 0)
                            {
                                StringBuffer buf = new StringBuffer();
                                buf.append(srcAttribute);
                                buf.append(".");
                                buf.append(defaultExt);
                                simpleImageElt.setAttribute("src", buf.toString());
                            }
                        }

                    }
                    else if(autoAdapt)
                    {
                         SdkServiceContext sc = SdkTranscoder.lookupServiceContext();
                         SdkRequestWrapper sdkRequest = sc.getRequest();
                         // The whole adapt branch runs under one catch. A missing processor leaves
                         // src unchanged, and any exception is logged at info level while src
                         // keeps its original value.
                         try {
                             SdkImageProcessor processor = SdkImageProcessor.getInstance();
                             if(processor!=null)
                             {
                                 StringBuffer buf = new StringBuffer();
                                 buf.append(srcAttribute);
                                 String availableImageFormats = simpleImageElt.getAttribute("available");

                                 // The requested file is src plus the best device match from
                                 // available or, with no match, the first available format. With
                                 // available empty, src is sent without an extension. An available
                                 // value of only blanks yields no token, so nextToken throws and
                                 // the branch ends in the catch.
                                 if(availableImageFormats != null && availableImageFormats.length() != 0)
                                 {
                                     String imagesSupportedByDevice = XSLJava.getImageFileExtnsSupportedByDevice();
                                     String imageExtn = getDeviceSupportedImage(imagesSupportedByDevice,
                                                                                availableImageFormats);
                                     if(imageExtn != null && imageExtn.length() != 0)
                                     {
                                         buf.append(".");
                                         buf.append(imageExtn);
                                     }
                                     else
                                     {
                                         StringTokenizer aImages = new StringTokenizer(availableImageFormats.trim(),
                                                                                       " ", false);
                                         // choose the first available image format
                                         String firstExtn = aImages.nextToken();
                                         buf.append(".");
                                         buf.append(firstExtn);
                                     }
                                 }
                                 ImageRequest request = new ImageRequest(buf.toString());
                                 //set the image sizes
                                 String ht = simpleImageElt.getAttribute("height");
                                 if ( !( "".equals(ht) ) && ( ht != null)) {
                                     int h = Integer.parseInt(ht);
                                     request.setDesiredImageHeight(h);
                                 }
                                 String wd = simpleImageElt.getAttribute("width");
                                 if ( !( "".equals(wd) ) && (wd != null)) {
                                     int w = Integer.parseInt(wd);
                                     request.setDesiredImageWidth(w);
                                 }
                                 ImageResponse response = processor.process(request,
                                                                            sdkRequest);
                                 // The URL the processor returns for the adapted image replaces
                                 // src in the copy.
                                 simpleImageElt.setAttribute("src",response.getURL());
                             }
                         } catch(Exception ex) {
                             Logger.getInstance().logInfo(sdkRequest,
                                     new StringBuffer().append("MultimediaException ")
                                     .append(ex.getMessage()).toString());
                         }
                    }
                }
            }
        }
        // A list of exactly one SimpleImage, SimpleHref or SimpleAction element comes back as a list
        // of its copy, changed only when src is not empty; any other list is returned as it is.
        return(nl);
    }



     public static NodeList processRegularImage(NodeList nl, String defaultExt)
     {
          return null;
     }

     /**
      * Function to truncate a string to a smaller length
      * @param str - The string to be truncated
      * @param len - Maximum length of the string after truncation
      * @param wannaCutAtStart - Set to true if you want the string to be truncated at the start
      */
     public static String truncate(String str, int len, boolean wannaCutAtStart) {
        StringBuffer sb=new StringBuffer();
        // Null, empty and all-blank input give an empty string; otherwise the string is trimmed
        // before it is measured.
        if (str == null || str.length() == 0 || str.trim().length() == 0) {
          return(new String(""));
        }
        str = str.trim();
        // Only strings longer than len + 3 are cut, so a shortened result with its "..." is
        // exactly len + 3 characters long. Example with len 5: "abcdefghij" (10 > 8) becomes
        // "abcde...", or "...fghij" when cutting at the start. An 8-character string is returned
        // whole.
        if (str.length() > len+3) {
          if(wannaCutAtStart) {
            sb.append("...");
            sb.append(str.substring(str.length() - len));
          }
          else {
            sb.append(str.substring(0, len));
            sb.append("...");
          }
          return(sb.toString());
        } else {
          return(str);
        }
      }

    public static NodeList
    processMultipartAudio(NodeList nl,
                String defaultExt)
    {
        return null;
    }

    public static NodeList processMultipartImage(NodeList nl, String defaultExt)
    {
        return null;
    }

    public static NodeList
    processSmilImage(NodeList nl, String defaultExt)
    {
        return(processMultipartImage(nl, defaultExt));
    }

    public static String processGrammar(String grammarsrc,
                                        String inputType,
                                        String inputMimeType,
                                        String outputType,
                                        String outputMimeType,
                                        String name,
                                        String context,
                                        String uid,
                                        String version,
                                        String xmlLang,
                                        String mode,
                                        String root,
                                        String tagFormat,
                                        String xmlBase)
    {
        // Sends the grammar source and its input and output types to the voice grammar processor,
        // and returns the URL of the converted grammar.
        SdkVoiceGrammarProcessor processor =
            SdkVoiceGrammarProcessor.getInstance();
        // The service context lookup sits outside the try, so a failure there is not caught by
        // this method.
        SdkServiceContext sc = SdkTranscoder.lookupServiceContext();
        SdkRequestWrapper request = sc.getRequest();

        // Any exception inside the try is logged and grammarsrc itself is returned, including the
        // NullPointerException from a null processor instance.
        try {
            // Grammar attributes are passed as name/value pairs under their XML attribute names,
            // such as xml:lang and tag-format.
            String[][] params = { { "name",         name },
                                  { "context",      context },
                                  { "uid",          uid },
                                  { "version",      version },
                                  { "xml:lang",     xmlLang },
                                  { "mode",         mode },
                                  { "root",         root },
                                  { "tag-format",   tagFormat },
                                  { "xml:base",     xmlBase } };

            VoiceGrammarRequest vRequest =
                new VoiceGrammarRequest(grammarsrc,
                                        inputType,
                                        inputMimeType,
                                        outputType,
                                        outputMimeType,
                                        params);
            VoiceGrammarResponse vResponse = processor.process(vRequest,
                                                               request);
            return (vResponse.getURL());
        } catch(Exception e) {
            Logger.getInstance().logInfo(request,
             new StringBuffer().append("MultimediaException ")
             .append(e.getMessage()).toString());
            return (grammarsrc);
        }
    }

    public static String getAbsoluteURL() {
    String absURL = null;
    SdkServiceContext sc = SdkTranscoder.lookupServiceContext();
    SdkRequestWrapper request = sc.getRequest();
    StringBuffer url = new StringBuffer();
    url.append(((ServletRequestWrapper) request).getScheme());
    url.append("://");
    url.append(((ServletRequestWrapper) request).getServerName());
    url.append(":");
    url.append(((ServletRequestWrapper) request).getServerPort());
    url.append(getServletPath(request));
    absURL = url.toString();
    return absURL;
    }

    public static String getCatSpeech(String xml) {
        return xml;
    }


    /**
     * Returns the context path followed by the servlet path; falls back to the
     * servlet path alone, and to the request URI when that is null.
     */
    public static final String getServletPath(SdkRequestWrapper request) {
        String servletPath;
        try {
            // StringBuffer.append writes a null value as the text "null", so the concatenated path
            // is never null. Only the fallback below can give null and reach the request-URI
            // branch.
            servletPath = new StringBuffer().append(((HttpServletRequestWrapper)
                request).getContextPath()).append(((HttpServletRequestWrapper)
                request).getServletPath()).toString();
        } catch (NoSuchMethodError err) {
            // Covers servlet APIs without getContextPath by using the servlet path alone.
            servletPath = ((HttpServletRequestWrapper) request).getServletPath();
        }

        if (servletPath == null) {
            servletPath = ((HttpServletRequestWrapper) request).getRequestURI();
        }

        return servletPath;
    }

    /**
     * Appends name=value to a URL already cached in the session. The key is the text between the
     * '=' and the next '!' after the last "PAckey" in pckeyurl; for example, "...PAckey=17!x"
     * gives key "17". Returns true only when the entry was rewritten and stored back.
     */
    public static boolean reCacheURL(String pckeyurl, String name, String value) {
        try {
            int ind = pckeyurl.lastIndexOf("PAckey");
            if (ind != -1) {
                int ind_eq = pckeyurl.indexOf("=", ind);
                int ind_delim = pckeyurl.indexOf("!", ind);
                // If no '!' follows, ind_delim is -1 and the test fails. A '!' that comes before
                // the '=' also fails. Both cases return false.
                if (ind_eq != -1 && ind_eq < ind_delim) {
                    String key = pckeyurl.substring(ind_eq + 1, ind_delim);

                    SdkServiceContext sc = SdkTranscoder.lookupServiceContext();
                    SdkRequestWrapper request = sc.getRequest();
                    SdkSession session = request.getSdkSession();

                    String origurl = session.retrieveURL(key);
                    // name and value are encoded with the character encoding found for the cached
                    // URL, then appended after the original URL text with '&'.
                    String encoding = CharacterTranscoder.getCharacterEncoding(origurl);

                    StringBuffer buf = new StringBuffer(origurl);
                    buf.append("&").append(CharacterTranscoder.encode(name, encoding)).append("=").
                        append(CharacterTranscoder.encode(value, encoding));

                    // Stores the extended URL under the same key, replacing the old entry, and
                    // then logs the conversion.
                    session.cacheURL(key, buf.toString());
                    Logger.getInstance().logRT(request,
                                               new StringBuffer().append("XSLJAVA urlconversion:").append(name).
                                               append(":").append(value).append(":").append(pckeyurl).append(":").
                                               append(buf.toString()).append(":").append(true).
                                               toString());

                    return true;
                }
            }
        } catch (Exception ignore) {
        }
        // Any exception is swallowed and reported only as false. One example is a null cached URL,
        // which new StringBuffer cannot take.
        return false;
    }

}
