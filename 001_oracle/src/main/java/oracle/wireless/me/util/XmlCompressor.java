package oracle.wireless.me.util;

import java.util.Hashtable;

/**
 * XML Compressor is used to shorten the tags in a given XML. This is done by
 * looking up a pre-defined dictionary. If the tag is not in the dictionary it will 
 * not be compressed. 
 */
public class XmlCompressor {

    private static final Object xmlLock = new Object();
    private static volatile XmlCompressor instance = null;
    /**
     * The index of each tag is its code, so "param" encodes as "3" and "faultString" as "20".
     * Reordering or inserting entries changes the codes, and text encoded before would decode to
     * the wrong tags.
     */
    private String[] tagArray = {
        "methodCall",
        "methodName",
        "params", 
        "param", 
        "value", 
        "i4", 
        "int", 
        "boolean", 
        "string", 
        "double", 
        "dateTime.iso8601", 
        "base64", 
        "struct", 
        "member", 
        "name", 
        "array", 
        "data", 
        "methodResponse",
        "fault",
        "faultCode",
        "faultString"};

    private Hashtable tagLookup = new Hashtable();

    private XmlCompressor() {
        for (int i = 0; i < tagArray.length; i++) {
            tagLookup.put(tagArray[i], new Integer(i));
        }
    }
    
    /**
     * Compresses the given XML String by replacing each tag found in the
     * dictionary with its numeric code.
     * 
     * @param xmlString the XML string to compress.
     * @return the compressed XML string if compression took place, the original XML
     * string if nothing was compressed.
     */
    public String encodeXml(String xmlString) {                    
        StringBuffer result = new StringBuffer();
        int[] indexArr = new int[] {-1,-1};
        int index = 0;
        
        // Each pass copies text up to and including '<' or "</", replaces the name with its code,
        // and leaves '>' or "/>" for the next copy. For example, "<value>x</value>" becomes
        // "<4>x</4>".
        indexArr = nextTag(xmlString, index);
        while (indexArr[0] != -1) {
            
            result.append(xmlString.substring(index, indexArr[0]+1));
            // The name runs up to '>', so a tag with attributes such as "<param a='1'>" is not a
            // dictionary key and stays unchanged.
            String tag = xmlString.substring(indexArr[0]+1, indexArr[1]);
            String code = getTagCode(tag);
            result.append(code);
            index = indexArr[1];
            indexArr = nextTag(xmlString, index);
        }
        
        result.append(xmlString.substring(index));

        return result.toString();
               
    }

    /**
     * Decompresses the given XML string if any tags where encoded, otherwise
     * returns the original XML string.
     * 
     * @param xmlString the string to decompress
     * @return the decompressed XML string if any tags where encoded, the original 
     * otherwise.
     */
    public String decodeXml(String xmlString) {
        StringBuffer result = new StringBuffer();
        int[] indexArr = new int[] {-1,-1};
        int index = 0;
        
        indexArr = nextTag(xmlString, index);
        while (indexArr[0] != -1) {
            
            result.append(xmlString.substring(index, indexArr[0]+1));
            // Any tag text that parses as an index within the dictionary is replaced, so decoding
            // assumes its input came from encodeXml.
            String code = xmlString.substring(indexArr[0]+1, indexArr[1]);
            String tag = getTagFromCode(code);
            result.append(tag);
            index = indexArr[1];
            indexArr = nextTag(xmlString, index);
        }
        
        result.append(xmlString.substring(index));
        
        return result.toString();
            
    }

    /**
     * Returns the code of a tag if it exists in the dictionary. If the tag
     * does not exist then returns the same tag.
     * 
     * @param xmlTag the tag we are looking for the code of.
     * @return the code of the tag if it exists, otherwise the same tag.
     */
    public String getTagCode(String xmlTag) {

        Integer code = (Integer) tagLookup.get(xmlTag);
        if (code != null) {
            return code.toString();
        }
        else {
            return xmlTag;
        }
    }

    /**
     * Returns the tag value of a code, if it exists in the dictionary. If 
     * the code does not exist, returns the same code.
     * 
     * @param xmlCode the code looking up the tag value for
     * @return the tag value of the code if it exists, otherwise the same code.
     */
    public String getTagFromCode(String xmlCode) {
        int code = -1;
        try {
            code = Integer.parseInt(xmlCode);
            if (code >= 0 && code < tagArray.length) {
                return tagArray[code];
            }
            else {
                return xmlCode;
            }
        }
        catch (Exception e) {
            // A non-numeric or null code ends up here and is returned unchanged.
            return xmlCode;
        }
    }
    
    
    /**
     * Finds the next tag name starting at the given index.
     * Returns the positions enclosing the tag name, or {-1,-1} if none.
     */
    private int[] nextTag(String xml, int index) {
        
        int startIndex, endIndex;
        int[] retArr = new int[] {-1,-1};
        
        startIndex = xml.indexOf('<', index);
        if (startIndex != -1) {
            if (startIndex + 1 < xml.length() && xml.charAt(startIndex + 1) == '/') {
                startIndex++;
            }
            endIndex = xml.indexOf('>', startIndex);
            if (endIndex != -1) {
                // The '/' of a self-closing tag is left out of the name, so "<data/>" encodes as
                // "<16/>".
                if (xml.charAt(endIndex -1) == '/') {
                    endIndex--;
                }
                // An empty name, as in "<>" or "</>", returns {-1,-1}, and the caller then copies
                // the rest of the string unchanged.
                if (endIndex > startIndex + 1) {
                    retArr[0] = startIndex;
                    retArr[1] = endIndex;
                }
            }
        }
                
        return retArr;
    }



    public static XmlCompressor getInstance() {

        // The lock is taken only while no instance exists. The second check inside it keeps two
        // threads from each building one.
        if (instance == null) {
            synchronized (xmlLock) {
                if (instance == null) {
                    instance = new XmlCompressor();
                }
            }

        }

        return instance;
    }
}
