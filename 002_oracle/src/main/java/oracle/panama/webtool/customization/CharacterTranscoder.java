/*
 * Converts text between charsets using strings in which each char carries one byte in the
 * ISO-8859-1 range, and percent-escapes and unescapes URLs and form values. It also maps IANA
 * charset names to Java charset names and back. The static initializers build two 128-entry tables
 * of characters left unescaped, then load the name maps from a resource bundle; a missing bundle
 * makes class initialization fail. Outgoing text typically goes through encode and then
 * escapeValue or escapeURL. Incoming text goes back through unescapeURL and then decode, with
 * getJavaEncoding translating the charset name first.
 */
package oracle.panama.webtool.customization;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CharacterTranscoder
{

    /**
     * Characters that escapeValue leaves unchanged. unreservedURL adds & / : ; ? = so that
     * escapeURL keeps a URL's structure intact.
     */
    static String unreserved = new String("-_.!~*'()ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789");
    static String unreservedURL = new String("&/:;?=-_.!~*'()ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789");

    /**
     * Indexed by char code. Every code outside the unreserved set, including all control
     * characters, stays false and is escaped.
     */
    static boolean testUnreserved[] = new boolean[128];
    static {
	for(int i=0;i<testUnreserved.length;i++)
	    testUnreserved[i] = false;
	for(int i = 0; i < unreserved.length(); i++)
	    testUnreserved[unreserved.charAt(i)] = true;
    }

    static boolean testUnreservedURL[];
    static {
	testUnreservedURL = new boolean[128];
	for(int i = 0; i < testUnreservedURL.length; i++)
	    testUnreservedURL[i] = false;
	for(int i = 0; i < unreservedURL.length(); i++)
	    testUnreservedURL[(int)unreservedURL.charAt(i)] = true;
    }

    private static final String ISO8859_LATIN = "ISO8859_1";
    private static final String UTF_8 = "UTF-8";
    private static final String ENCODINGSETS_PROPERTY = "oracle.panama.core.admin.EncodingSets";
    private static final String ENCODINGSETS_PROPERTY_2 = "oracle.panama.core.xform.EncodingSets";  // backward compatibility
    private static final String IANANAME = "iananame";
    private static final String JAVANAME = "javaname";
    private static String defaultJavaEncoding = System.getProperty("file.encoding", ISO8859_LATIN);
    
    private static HashMap ianaToJava = null;
    private static HashMap javaToIana = null;

    static {
        // Static initializers run in textual order, so this call must stay below the null
        // assignments of ianaToJava and javaToIana; placed above them, those assignments would
        // wipe the loaded maps.
        initCharSetsTable();
    }

    public static String decodeUsedByRuntimeOnly(String str, String p_encoding)
    {
        String newstr = null;
        try
        {
            // This identity check only short-circuits when the caller passes the same string
            // instance, such as the constant handed out by getJavaEncoding. An equal but distinct
            // string still goes through the byte round trip.
            if  (p_encoding==ISO8859_LATIN)
                return str;
            // Reinterprets the chars as ISO-8859-1 bytes and decodes them in p_encoding. Any
            // failure, such as an unknown charset, returns the input unchanged.
            newstr=new String(str.getBytes(ISO8859_LATIN), p_encoding);
        }
        catch(Exception ex)
        {
            newstr=str;
        }
        return (newstr);
    }

    /**
     * Reverse of decodeUsedByRuntimeOnly: encodes in p_encoding and exposes the resulting bytes as
     * ISO-8859-1 chars.
     */
    public static String encodeUsedByRuntimeOnly(String str, String p_encoding) {
        String newstr = null;
        try {
            if (p_encoding == ISO8859_LATIN)
                return str;
            newstr = new String(str.getBytes(p_encoding), ISO8859_LATIN);
        } catch (Exception ex) {
            newstr = str;
        }

        return (newstr);
    }

    /**
     * A null or empty encoding returns the input unchanged. The IANA name is first mapped to a
     * Java name; with UTF-8, the two chars 0xC3 0xA9 become é.
     */
    public static String decode(String str, String p_encoding) {
        String newstr = null;
        if ((p_encoding == null) || (p_encoding.length() == 0)) {
            return str;
        }
        p_encoding = getJavaEncoding(p_encoding);
        try {
            if (!p_encoding.equals(ISO8859_LATIN))
                newstr = new String(str.getBytes(ISO8859_LATIN), p_encoding);
            else
                newstr = str;
        } catch (Exception ex) {
            newstr = str;
        }
        return newstr;
    }

    public static String encodeNEscapeURL(String url, String encoding) {
        if ((url == null) || (url.length() == 0))
            return url;
        return escapeURL(encode(url, encoding));
    }

    public static String encodeNEscapeValue(String str, String encoding) {
        if ((str == null) || (str.length() == 0))
            return str;
        return escapeValue(encode(str, encoding));
    }

    /**
     * Reverse of decode. With UTF-8, é becomes the two byte-chars 0xC3 0xA9, which escapeValue
     * then renders as %C3%A9.
     */
    public static String encode(String str, String p_encoding) {
        String newstr = null;

        if ((p_encoding == null) || (p_encoding.length() == 0)) {
            return str;
        }
        p_encoding = getJavaEncoding(p_encoding);
        try {
            if (!p_encoding.equals(ISO8859_LATIN))
                newstr = new String(str.getBytes(p_encoding), ISO8859_LATIN);
            else
                newstr = str;
        } catch (Exception ex) {
            newstr = str;
        }

        return newstr;
    }

    private static String escapeStringSecondPhase(String url, int i, StringBuffer newans, boolean[] unreservedCharacteres) {
        boolean newchar = false;
        for (; i < url.length(); i++) {
            int c = url.charAt(i);
            try
            {
            	// The c < 128 test keeps the table index in range, so every non-ASCII char is
            	// escaped.
            	newchar = !(c < 128 && unreservedCharacteres[c]);
            }
            catch (IndexOutOfBoundsException ex){
                newchar = true;
            }
            catch (Exception ex)
            {
            	 newchar = true;
            }
            if (newchar) {
                if (c == 32) {
                    newans.append('+');
                } else {
                    newans.append("%");
                    // Uses the hex of the whole char code. Code 10 pads to %0A, but a char above
                    // 0xFF yields three or four digits: 0x20AC becomes %20AC.
                    String hex = Integer.toHexString(c).toUpperCase();
                    if (hex.length() == 1) {
                        newans.append("0");
                    }
                    newans.append(hex);
                }
            } else {
                newans.append((char) c);
            }
        }
        return newans.toString();
    }

    /**
     * Scans for the first char that needs escaping and returns the same instance if there is none.
     * Otherwise it copies the clean prefix into a buffer twice the input length and continues in
     * escapeStringSecondPhase. A space becomes +, not %20.
     */
    private static String escapeString(String url, boolean[] unreservedCharacteres) {
        boolean newchar = false;
        for (int i = 0; i < url.length(); i++) {
            int c = url.charAt(i);

            try
            {
            	newchar = !(c < 128 && unreservedCharacteres[c]);
            }
            catch (IndexOutOfBoundsException ex){
                newchar = true;
            }
            catch (Exception ex)
            {
            	 newchar = true;
            }
            
            if (newchar){
                StringBuffer newans = new StringBuffer(url.length() * 2);
                newans.append(url.substring(0, i));
                if (c == 32) {
                    newans.append('+');
                } else {
                    newans.append("%");
                    String hex = Integer.toHexString(c).toUpperCase();
                    if (hex.length() == 1) {
                        newans.append("0");
                    }
                    newans.append(hex);
                }
                return escapeStringSecondPhase(url, i + 1, newans, unreservedCharacteres);
            }
        }
        return url;
    }

    public static String escapeURL(String url)
    {
	return escapeString(url, testUnreservedURL);
    }

    public static String escapeValue(String str)
    {
	return escapeString(str, testUnreserved);
    }

    /**
     * A % must be followed by two hex digits. Non-hex digits raise IllegalArgumentException, while
     * a % too near the end makes substring throw StringIndexOutOfBoundsException, which is not
     * caught here.
     */
    private static String unescapeURLSecondPhase(String str, int i, StringBuffer strBuf) {
        for (; i < str.length(); i++) {
            char ch = str.charAt(i);
            switch (ch) {
                case '+':
                    strBuf.append(' ');
                    break;
                case '%':
                    try {
                        strBuf.append((char) Integer.parseInt(str.substring(i + 1, i + 3), 16));
                        i += 2;
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException();
                    }
                    break;
                default:
                    strBuf.append(ch);
            }
        }
        return strBuf.toString();
    }

    /**
     * Returns the same instance when the input has no + or %. At the first one it copies the
     * prefix and finishes in unescapeURLSecondPhase. Each %XX yields one char, so multi-byte text
     * still needs decode afterwards.
     */
    public static String unescapeURL(String str) {

        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            switch (ch) {
                case '+':
                    StringBuffer strBuf = new StringBuffer(str.length());
                    strBuf.append(str.substring(0, i));
                    strBuf.append(' ');
                    return unescapeURLSecondPhase(str, i + 1, strBuf);
                case '%':
                    try {
                        strBuf = new StringBuffer(str.length());
                        strBuf.append(str.substring(0, i));
                        strBuf.append((char) Integer.parseInt(str.substring(i + 1, i + 3), 16));
                        i += 2;
                        return unescapeURLSecondPhase(str, i + 1, strBuf);
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException();
                    }
            }
        }
        return str;
    }

    
    public static String getDefaultJavaEncoding() {
        return defaultJavaEncoding;
    }

   
    /**
     * null maps to ISO8859_1 and the exact name UTF-8 maps to itself. Other names are looked up
     * upper-cased, and unknown names are returned unchanged to be used as Java names directly.
     */
    public static String getJavaEncoding(String ianaName) {
        if (ianaName == null)
            return ISO8859_LATIN;
        else if (UTF_8.equals(ianaName))
            return UTF_8;
        String javaName = (String)ianaToJava.get(ianaName.toUpperCase());
        if (javaName == null)
            javaName =  ianaName;
        return javaName;
    }

  
    /**
     * Unlike getJavaEncoding, this lookup is case-sensitive. null gives ISO-8859-1, and the Java
     * name UTF8 gives UTF-8.
     */
    public static String getIANAEncoding(String javaName) {
        if (javaName == null)
            return "ISO-8859-1";
        else if ("UTF8".equals(javaName))
            return UTF_8;
        String ianaName = (String)javaToIana.get(javaName);
        if (ianaName == null)
            ianaName = javaName;
        return ianaName;
    }

   
    private static synchronized void initCharSetsTable() {
        ianaToJava = new HashMap();     
        javaToIana = new HashMap();

        ResourceBundle bundle = null;
        try {
            bundle = ResourceBundle.getBundle(ENCODINGSETS_PROPERTY);
        }
        catch (Exception ex) {
           
            // A missing bundle is reported on stderr, with a hint about the older property name,
            // then rethrown, which aborts class initialization.
            System.err.println("The properties file " + ENCODINGSETS_PROPERTY + " not found");
            System.err.println("If the file " + ENCODINGSETS_PROPERTY_2 + " is present, please move and rename it to " + ENCODINGSETS_PROPERTY);
            throw new MissingResourceException(ex.toString(), ENCODINGSETS_PROPERTY, "domain");
        }

        // Keys have the form id.iananame or id.javaname, and each iananame entry is paired with
        // the javaname of the same id. For example, u8.iananame=UTF-8 with u8.javaname=UTF8 stores
        // UTF-8 -> UTF8 and UTF8 -> UTF-8. Keys with no dot after at least one character are
        // reported and skipped.
        Enumeration en = bundle.getKeys();
        String key;
        while(en.hasMoreElements()) {
        	key = (String)en.nextElement();
            if (key == null)
                continue;
            key = key.trim();
            if (key.length() == 0)
                continue;
            int point = key.indexOf('.');
            if (point < 1) {
                System.err.println("Invalid entry key = " + key + " in " + ENCODINGSETS_PROPERTY + ".properties file.");
                continue;
            }
            String id = key.substring(0, point);
            String val = bundle.getString(key);
            if (key.substring(point+1).equals(IANANAME)) {
                String javaname = bundle.getString(id+"."+JAVANAME);
                if (javaname == null) {
                    System.err.println("Cannot find " + id+"."+JAVANAME + " key in " + ENCODINGSETS_PROPERTY);
                    continue;
                }
                else {
                    // Replaces equal strings with the shared constants, so the identity checks in
                    // the *UsedByRuntimeOnly methods match names returned by getJavaEncoding.
                    String value = javaname;
                    if (ISO8859_LATIN.equals(value))
                        value = ISO8859_LATIN;
                    else if (UTF_8.equals(value))
                        value = UTF_8;
                    // The IANA key is stored upper-cased to match getJavaEncoding's lookup. A
                    // later entry with the same IANA name overwrites an earlier one.
                    ianaToJava.put(val.toUpperCase(), value);
                    javaToIana.put(value, val);
                }
            }
        }
    }

    /**
     * Does no % processing. It only reinterprets s through decode, using the platform
     * file.encoding, or 8859_1 if that property is unset.
     */
    public static String unescapeValue(String s) {
        String encoding=System.getProperty("file.encoding", "8859_1");
        return decode(s, encoding);
    }




    /**
     * Handles +, %XX and %uXXXX in one pass. Plain chars and %XX bytes collect in sb and are
     * decoded with encoding; each %uXXXX adds two bytes to a run decoded as UnicodeBig, and every
     * switch between the two kinds flushes sb first. For example, a%C3%A9%u20AC with UTF-8 flushes
     * aé at the %u and the euro sign at the end.
     */
    public static String unescapeValue(String s, String encoding) {

        StringBuffer sbout = new StringBuffer();
        StringBuffer sb = new StringBuffer();
        boolean inUnicode = false;
        String enc = encoding;
        for (int i=0; i<s.length(); i++) {
            char c = s.charAt(i);
            switch(c) {
            case '+':
                if (inUnicode) { 
                    flush(sb, sbout, enc); 
                    sb = new StringBuffer();
                    inUnicode = false;
                }
                enc = encoding;
                
                sb.append(' ');
                break;
            case '%':
                if (i+1 < s.length() && s.charAt(i+1) == 'u') {  
                    if (!inUnicode) {
                        flush(sb, sbout, enc); 
                        sb = new StringBuffer();
                        inUnicode = true;
                    }
                    try {
                        String digits = s.substring(i+2, i+6);
                        sb.append((char)Integer.parseInt(digits.substring(0, 2), 16));
                        sb.append((char)Integer.parseInt(digits.substring(2, 4), 16));
                        enc = "UnicodeBig";
                        i += 5;
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException();
                    } catch (StringIndexOutOfBoundsException e) {
                        flush(sb, sbout, enc);
                        sb = new StringBuffer(s.substring(i));
                        inUnicode = false;
                        enc = encoding;
                        i = s.length();
                    }
                    
                }
                else {  
                    if (inUnicode) { 
                        flush(sb, sbout, enc);  
                        sb = new StringBuffer();
                        inUnicode = false;
                    }
                    enc = encoding;
                    try {
                        sb.append((char)Integer.parseInt(s.substring(i+1, i+3), 16));
                        i += 2;
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException();
                    } catch (StringIndexOutOfBoundsException e) {
                        String rest = s.substring(i);
                        sb.append(rest);
                        if (rest.length()==2)
                            i++;
                    }
                }
                break;
            default: 
                if (inUnicode) { 
                    flush(sb, sbout, enc); 
                    sb = new StringBuffer();
                    inUnicode = false;
                }
                enc = encoding;
                sb.append(c);
                break;
            }
        }
        flush(sb, sbout, enc);
        return sbout.toString();
    }
    
    /**
     * Turns each buffered char back into its low byte via 8859_1, then decodes the bytes in
     * encoding. If that charset name is unsupported, it falls back to the platform default
     * charset.
     */
    private static void flush(StringBuffer sb, StringBuffer sbout, String encoding) {
        String result = sb.toString();
        byte[] inputBytes;
        try {
            inputBytes = result.getBytes("8859_1");
        } catch (UnsupportedEncodingException e) {
            inputBytes = result.getBytes();
        }
        try {
            sbout.append(new String(inputBytes, encoding));
        } catch (UnsupportedEncodingException e) {
            sbout.append(new String(inputBytes));
        }
    }
    
}
