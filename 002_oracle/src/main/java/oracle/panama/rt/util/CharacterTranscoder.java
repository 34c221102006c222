package oracle.panama.rt.util;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.panama.rt.RequestParameterNames;

/**
 * This class provides some methods to help escape and unescape various
 * character sets.
 */
public class CharacterTranscoder {
    /**
     * Characters escapeValue leaves as they are: ASCII letters, digits and -_.!~*'().
     */
    static String unreserved = new String(
        "-_.!~*'()" +
        "ABCDEFGHIJ" +
        "KLMNOPQRST" +
        "UVWXYZabcd" +
        "efghijklmn" +
        "opqrstuvwx" +
        "yz0123456789");

    /**
     * Adds &/:;?= so that escapeURL keeps query structure, while escapeValue turns these into %XX.
     */
    static String unreservedURL = new String(
        "&/:;?=" +
        "-_.!~*'()" +
        "ABCDEFGHIJ" +
        "KLMNOPQRST" +
        "UVWXYZabcd" +
        "efghijklmn" +
        "opqrstuvwx" +
        "yz0123456789");

    /**
     * Lookup tables indexed by a char code below 128. Java already fills new boolean arrays with
     * false, so the clearing loops change nothing.
     */
    static boolean[] testUnreserved = new boolean[128];
    static boolean[] testUnreservedURL;

    static {
        // This performs a linear sweep toward the default states
        for (int i = 0; i < testUnreserved.length; i += 1) {
            testUnreserved[i] = false;
        }
        for (int i = 0; i < unreserved.length(); i += 1) {
            testUnreserved[unreserved.charAt(i)] = true;
        }
        testUnreservedURL = new boolean[128];
        for (int i = 0; i < testUnreservedURL.length; i += 1) {
            testUnreservedURL[i] = false;
        }
        for (int i = 0; i < unreservedURL.length(); i += 1) {
            testUnreservedURL[unreservedURL.charAt(i)] = true;
        }
    }

    private final static String ISO8859_LATIN = "ISO8859_1";
    final static private String UTF_8 = "UTF-8";
    private final static String ENCODINGSETS_PROPERTY = "oracle.panama.core.admin.EncodingSets";
    private final static String ENCODINGSETS_PROPERTY_2 = "oracle.panama.core.xform.EncodingSets";
    private final static String IANANAME = "iananame";
    private final static String JAVANAME = "javaname";
    private static String defaultJavaEncoding = null;
    private static HashMap ianaToJava = null; // Key is IANA character encoding set value, value is Java encoding set value. Both keys and values are String.
    private static HashMap javaToIana = null; // Key is Java character encoding set value, value is IANA encoding set value. Both keys and values are String.

    static
    {
        // ISO8859_1 is used when file.encoding is unset.
        defaultJavaEncoding = System.getProperty("file.encoding", ISO8859_LATIN);
        // A missing EncodingSets bundle makes this throw, which fails class initialization, so no
        // method of this class can be used.
        initCharSetsTable();
    }

    /**
     * Translates a string held in ISO8859_1 to the given Java encoding.
     * The input is returned unchanged for ISO8859_1 or on any failure.
     *
     * @param     input   the input string
     * @return    the decoded/translated string
     */
    public static String decodeUsedByRuntimeOnly(String input, String javaEncoding) {
        String newstr;
        try {
            if ( javaEncoding == ISO8859_LATIN )
            {
                newstr = input;
            } else
            {
                // Each char becomes one byte (chars above 0xFF become '?'), and those bytes are
                // read in javaEncoding. For example, "Ã©" read as UTF-8 becomes "é".
                newstr = new String(input.getBytes(ISO8859_LATIN), javaEncoding);
            }
        } catch (Exception ex) {
            newstr = input;
        }
        return newstr;
    }

    /**
     * Translates java character encoding set to ISO8859_1
     * @param     input   the input string
     * @return    the decoded/translated string
     */
    public static String encodeUsedByRuntimeOnly(String input, String javaEncoding) {
        String newstr;
        try {
            if ( javaEncoding == ISO8859_LATIN )
            {
                newstr = input;
            } else
            {
                // The inverse step: "é" with UTF-8 gives the two chars "Ã©", one char per encoded
                // byte.
                newstr = new String(input.getBytes(javaEncoding), ISO8859_LATIN);
            }
        } catch (Exception ex) {
            newstr = input;
        }
        return newstr;
    }

    /**
     * Translates the string from low Latin encoding to Java encoding
     * set passed in. This method does not escape string.
     * @param     input   the input string
     * @param     javaEncoding  the string containing encoding name (e.g. "Cp933")      
     * @return    the decoded/translated string
     */
    public static String decode(String input, String javaEncoding) {
        // A null or empty encoding leaves the input untouched. Otherwise an IANA name is first
        // mapped to a Java name, and unknown names pass through as given.
        if ( javaEncoding == null || javaEncoding.length() == 0 )
            return input;
        else
            javaEncoding = getJavaEncoding(javaEncoding);
        String newstr;
        try {
            if ( ! javaEncoding.equals(ISO8859_LATIN))
            {
                newstr = new String(input.getBytes(ISO8859_LATIN),javaEncoding);
            } else
            {
                newstr =input;
            }
        } catch (Exception ex) {
            newstr = input;
        }
        return newstr;
    }

    
    /**
     * Translates the string with java encoding set to a string with low 
     * Latin encoding (the actual state of the string) and escape the string
     * to be URL valid.
     *
     * @param     input   the input string representing Java internal encoding
     * @param     javaEncoding  the string containing encoding name (e.g. "Cp933")
     * @return    the encoded/translated string (escaped, ready for an URL)
     */
    public static String encodeNEscapeURL(String input, String javaEncoding) {
        // null and "" are returned before encoding.
        if ( input == null || input.length() == 0 )
            return input;
        // Encoding comes first, so each char is a single byte below 0x100 and each %XX is one
        // byte. For example, "é" in UTF-8 becomes "Ã©", then "%C3%A9".
        String newstr = escapeURL(encode(input,javaEncoding));
        return newstr;
    }


    /**
     * Translates the string from Java internal encoding set to low Latin 
     * encoding.  and escape the string to be URL valid.
     *
     * @param     input   the input string representing data
     * @return    the encoded/translated string (escaped, ready for an URL)
     */
    public static String encodeNEscapeValue(String input, String javaEncoding) {
        if ( input == null || input.length() == 0 )
            return input;
        // Same as encodeNEscapeURL, but &/:;?= are escaped too, e.g. "a=b" becomes "a%3Db".
        String newstr = escapeValue(encode(input,javaEncoding));
        return newstr;
    }

    /**
     * Translates javaEncoding string to a string with ISO8859_1
     * encoding (the actual state of the string) 
     *
     * @param     input   the input string
     * @return    the encoded/translated string
     */
    public static String encode(String input, String javaEncoding) {
        if ( javaEncoding == null || javaEncoding.length() == 0 )
            return input;
        else
            javaEncoding = getJavaEncoding(javaEncoding);
        String newstr;
        try {
            if ( ! javaEncoding.equals(ISO8859_LATIN))
            {
                newstr = new String(input.getBytes(javaEncoding), ISO8859_LATIN);
            } else
            {
                newstr =input;
            }
        } catch (Exception ex) {
            newstr = input;
        }
        return newstr;
    }

    /**
      * This is the heart of the character escaping (converting to some
      * agreed subset, it's also the worst performanc-ing part). For
      * this form of escaping (UTF-8, for URL-s) efficiency becomes a real
      * issue.
      */
    private static String escapeStringSecondPhase(String url, int start, StringBuffer newans, boolean[] unreselvedCharacters) {
        // At the time of running we know that "newans" contains the
        // account of the escaped part of the string
        for (int i = start; i < url.length(); i += 1) {
            // Continues the escaping from start onward. newans already holds everything before
            // start.
            char c = url.charAt(i);
            boolean isReselvedCharacter = false;
            // A bit nonoptimal but we'd rather avoid array subscript out of bounds
            try {
                // c >= 128 is tested first, so with the 128-entry tables passed here the index is
                // always in range.
                isReselvedCharacter =
                    (c >= 128) || !unreselvedCharacters[c];
            } catch (IndexOutOfBoundsException ex) {
                // When triggered, we know this is a reserved character
                isReselvedCharacter = true;
            } catch (Exception ex) {
                // ..and if we ever get weird, then we are treating it as
                // a reserved character
                isReselvedCharacter = true;
            }
            // If reserved...
            if (isReselvedCharacter) {
                // A space becomes '+', not "%20". The unescape methods turn '+' back into a space.
                if (c == ' ') {
                    // ... and it's a space, we process it as +
                    newans.append('+');
                } else {
                    // just print as Integer hexa.
                    newans.append("%");
                    // Hex is padded to two digits, e.g. '\n' gives "%0A". A char above 0xFF gives
                    // more digits, e.g. U+20AC gives "%20AC", so callers encode first.
                    String hex = Integer.toHexString(c).toUpperCase();
                    if (hex.length() == 1) {
                        newans.append("0");
                    }
                    newans.append(hex);
                }
            } else {
                // ..otherwise we leave it unchanged
                newans.append(c);
            }
        }
        return newans.toString();
    }

    /**
      * This is the heart of the character escaping (converting to some
      * agreed subset, it's also the worst performanc-ing part). For
      * this form of escaping (UTF-8, for URL-s) efficiency becomes a real
      * issue.
      */
    private static String escapeString(String url, boolean[] unreselvedCharacters) {
        // Optimistically set it as already escaped
        for (int i = 0; i < url.length(); i++) {
            // The fast path scans until the first char that needs escaping. Nothing is copied
            // before that point.
            char c = url.charAt(i);
            boolean isReselvedCharacter = false;
            // A bit nonoptimal but we'd rather avoid array subscript out of bounds
            try {
                isReselvedCharacter =
                    (c >= 128) || !unreselvedCharacters[c];
            } catch (IndexOutOfBoundsException ex) {
                // When triggered, we know this is a reserved character
                isReselvedCharacter = true;
            } catch (Exception ex) {
                // ..and if we ever get weird, then we are treating it as
                // a reserved character
                isReselvedCharacter = true;
            }
            // If reserved...
            if (isReselvedCharacter) {
                // ..then we switch to escaped
               StringBuffer newans = new StringBuffer(url.length() * 2);
               // On the first hit, the clean prefix is copied into a buffer of twice the input
               // length, and the rest is handed to the second phase.
               newans.append(url.substring(0, i));
                if (c == ' ') {
                    // ... and it's a space, we process it as +
                    newans.append('+');
                } else {
                    // just print as Integer hexa.
                    newans.append("%");
                    String hex = Integer.toHexString(c).toUpperCase();
                    if (hex.length() == 1) {
                        newans.append("0");
                    }
                    newans.append(hex);
                }
               return escapeStringSecondPhase(url, i+1, newans, unreselvedCharacters);
            }
        }
        // Nothing needed escaping: the same String object is returned. A null url throws
        // NullPointerException at url.length().
        return url;
    }

    /**
      * Translate string to an URL subset by escaping.
      */
    public static String escapeURL(String url) {
        return escapeString(url, testUnreservedURL);
    }

    /**
      * Translate string to a value subset by escaping.
      */
    public static String escapeValue(String value) {
        return escapeString(value, testUnreserved);
    }

    /**
      * Translate leftover (coming two chars by two chars) from URL state to UTF-8 state.
      */
    private static String unescapeURLSecondPhase(String input, int start, StringBuffer strBuf) {
        // work with what's yet to be processed..
        for (int i = start; i < input.length(); i += 1) { // ..for every char..
            // Rebuilds the text from start onward. strBuf already holds the decoded part before
            // start.
            char ch = input.charAt(i);
            switch (ch) {
            case '%': // ..if it's a '%'..
                try { // ..get the next two chars and process them...
                    // Each %XX adds one char from 0 to 255; bytes are not combined into multibyte
                    // characters. Non-hex digits throw IllegalArgumentException. A '%' with fewer
                    // than two chars after it throws StringIndexOutOfBoundsException.
                    strBuf.append((char) Integer.parseInt(
                                      input.substring(i + 1, i + 3), 16));
                    // Together with the loop increment, this steps past the '%' and both digits.
                    i += 2; // ..as we have processed those, then jump them
                } catch (NumberFormatException ex) {
                   throw new IllegalArgumentException();
                }
                break;
            case '+': // ..if it's a '+', we just add a space
                strBuf.append(' ');
                break;
            default:  // only w/ normal characters
                strBuf.append(ch);
                break;
            }
        }
       return strBuf.toString();
    }

    /**
     * Translates a URL-escaped string back, turning '+' into a space and
     * %XX sequences into characters.
     */
    public static String unescapeURL(String input) {
        // ..cycle trough the String
        for (int i = 0; i < input.length(); i += 1) {
            // ..just to make it more readable...
            char ch = input.charAt(i);
            // ..depending on the char..
            switch (ch) {
            // Same two-phase pattern as escapeString: the input itself is returned when it holds
            // no '%' or '+'. For example, "a+b%41" gives "a bA".
            case '%': // a '%' indicates unicode pair
                try { // we catch any exception and we throw a single one to the caller..
                      // ..start the string account in output
                    StringBuffer strBuf = new StringBuffer(input.length());
                    strBuf.append(input.substring(0,i));
                      // get the two next digits and add them too
                    strBuf.append( (char) Integer.parseInt(
                                       input.substring(i+1, i+3), 16));
                      // ..including the Unicode pair in the normal string scanning
                      // ..reason being that some unicode chars coded in UTF-8
                      // ..are coded by one pair or by two pairs of digits
                    i +=2;
                    // i already points at the second hex digit, so i + 1 is the first char after
                    // the sequence.
                    return unescapeURLSecondPhase(input, i + 1, strBuf);
                } catch (NumberFormatException ex) {
                    throw new IllegalArgumentException();
                }
            case '+':
                {
                    StringBuffer strBuf = new StringBuffer(input.length());
                    strBuf.append(input.substring(0,i));
                    // add space (because '+' represent space)
                    strBuf.append(' ');
                    return unescapeURLSecondPhase(input, i + 1, strBuf);
                }
            } // done with an instruction
        } // done with the whole input
        return input;
    }

    /**
     * Get the default java character encoding set for the JVM
     */
    public static String getDefaultJavaEncoding(){
        return defaultJavaEncoding;
    }

    /**
     * Get java character encoding set for IANA character set name
     */
    public static String getJavaEncoding(String ianaName){
        // null maps to ISO8859_1, and the exact string "UTF-8" maps to itself. Other names are
        // looked up in upper case, and unknown ones come back as given.
        if ( ianaName == null )
            return ISO8859_LATIN;
        else if ( UTF_8.equals(ianaName) )
            return UTF_8;
        String javaName = (String) ianaToJava.get(ianaName.toUpperCase()); 
        if ( javaName == null )
            javaName = ianaName;
        return javaName;
    }

    /**
     * Get IANA character encoding set name giving java character set name
     */
    public static String getIANAEncoding(String javaName){
        if ( javaName == null )
            return "ISO-8859-1";
        else if ( "UTF8".equals(javaName) )
            return UTF_8;
        // This lookup is case-sensitive, because javaToIana keys keep their case from the
        // properties file.
        String ianaName = (String) javaToIana.get(javaName); 
        if ( ianaName == null )
            ianaName = javaName;
        return ianaName;
    }

    /**
     * Reads pairs "<id>.iananame" and "<id>.javaname". Only iananame keys create entries, each
     * joined with the javaname of the same id. For example, ISO-8859-1 with ISO8859_1 maps both
     * ways.
     */
    static private synchronized void initCharSetsTable() {
        ianaToJava = new HashMap();
        javaToIana = new HashMap();
        ResourceBundle bundle = null;
        String prop = ENCODINGSETS_PROPERTY; 
        try {
            // A missing bundle is rethrown after printing hints, so class loading fails rather
            // than running with empty tables.
            bundle = ResourceBundle.getBundle(ENCODINGSETS_PROPERTY);
        } catch (Exception ex) {
            System.err.println("The properties file "+ENCODINGSETS_PROPERTY+" not found");
            System.err.println("If the file "+ENCODINGSETS_PROPERTY_2+" is present, please move and rename it to "+ENCODINGSETS_PROPERTY);
            throw new MissingResourceException(ex.toString(),
                       ENCODINGSETS_PROPERTY,
                       "domain");
        }
        Enumeration en = bundle.getKeys();
        for (; en.hasMoreElements(); ) {
            String key = (String)en.nextElement();
            if ( key == null ) continue;
            key = key.trim();
            if ( key.length() == 0 ) continue;
            int point = key.indexOf('.');
            // Rejects keys with no dot or a leading dot, e.g. "iananame" or ".x".
            if ( point < 1 ) {
                System.err.println("Invalid entry key = "+key+" in "+prop+".properties file.");
                continue;
            }
            String id = key.substring(0,point);
            String val = bundle.getString(key);
            if ( key.substring(point+1).equals(IANANAME )) {
                String javaname = bundle.getString(id+"."+JAVANAME);
                if ( javaname == null ) {
                    System.err.println("Cannot find "+id+"."+JAVANAME+" key in "+prop);
                    continue;
                }
                String value = javaname;
                // Swapping an equal string for the constant makes the stored value that very
                // instance. The == tests in the *UsedByRuntimeOnly methods match on that instance.
                if ( ISO8859_LATIN.equals(value) ) {
                    value = ISO8859_LATIN;
                } else if ( UTF_8.equals(value) ) {
                    value = UTF_8;
                }
                // IANA keys are stored upper-cased so getJavaEncoding matches any case. When an
                // IANA or Java name repeats, whichever key the bundle enumerates last wins.
                ianaToJava.put(val.toUpperCase(), value);
                javaToIana.put(value, val);
            }
        }
    }

    public static String unescapeValue(String value)
    {
        // Only transcodes chars read as ISO8859_1 bytes into file.encoding. '%' and '+' are left
        // as they are.
        String encoding = System.getProperty("file.encoding","8859_1");
        return decode(value,encoding);
    }
    /**
      * Translate string, using the given character encoding to determine
      * which encoding to use for % sequences
      */
    public static String unescapeValue(String input, String enc)
    {
        // sb gathers one run of byte-valued chars. A run ends when input switches between %uXXXX
        // sequences, decoded as UnicodeBig, and anything else, decoded in enc. For example,
        // "%u00E9" gives bytes 00 E9, which decode to "é".
        StringBuffer sbout = new StringBuffer();
        StringBuffer sb = new StringBuffer();

        boolean inUnicode = false; // true while collecting a % sequence
        String defaultEnc = enc;

        // cycle trough the String chars
        for (int i = 0 ; i < input.length() ; i += 1) {
            char ch = input.charAt(i);
            switch (ch) {
                case '%': // a ')%' indicates a % sequence.
                    if (i + 1 < input.length() && input.charAt(i+1) == 'u') {
                        if (inUnicode == false) {
                            flush(sb, sbout, enc);
                            sb = new StringBuffer();
                            inUnicode = true;
                        }
                        try {
                            // get the next 4 digits and add them to a buffer.
                            // data is big endian
                            String digits = input.substring(i+2, i+6);
                            sb.append((char)Integer.parseInt(digits.substring(0, 2), 16));
                            sb.append((char)Integer.parseInt(digits.substring(2, 4), 16));
                            // With the loop increment, this skips all six chars of "%uXXXX".
                            i += 5;  // 1 char, 2 for URL, 2 for data
                            enc = "UnicodeBig"; 
                        } catch (NumberFormatException ex) {
                            throw new IllegalArgumentException();
                        } catch (StringIndexOutOfBoundsException ex) {
                            // invalid sequence, just output the chars read so far
                            flush(sb, sbout, enc);
                            sb = new StringBuffer(input.substring(i));
                            inUnicode = false;
                            enc = defaultEnc;
                            i = input.length();
                        }
                    }
                    else {
                        if (inUnicode) {
                            flush(sb, sbout, enc);
                            sb = new StringBuffer();
                            inUnicode = false;
                        }
                        // A plain %XX ends any UnicodeBig run and goes back to the caller's
                        // encoding.
                        enc = defaultEnc;
                        try {
                            // get the next two digits and add them.
                            // depending on JVM present char encoding
                            sb.append((char)Integer.parseInt(input.substring(i+1, i+3), 16));
                            i += 2; // skip the two hex digits
                        } catch (NumberFormatException ex) {
                            throw new IllegalArgumentException();
                        } catch (StringIndexOutOfBoundsException ex) {
                            // invlaid sequence, just output the bytes read so far
                            String rest = input.substring(i);
                            sb.append(rest);
                            // rest starts at the '%'. When only "%X" remains, i++ plus the loop
                            // increment moves past both chars.
                            if (rest.length() == 2) i++;
                        }
                    }
                    break;
                case '+': // a '+'
                    if (inUnicode) {
                        flush(sb, sbout, enc);
                        sb = new StringBuffer();
                        inUnicode = false;
                    }
                    enc = defaultEnc;
                    // just add a space (because of the +)
                    sb.append(' ');
                    break;
                default: // other chars
                    if (inUnicode) {
                        flush(sb, sbout, enc);
                        sb = new StringBuffer();
                        inUnicode = false;
                    }
                    enc = defaultEnc;
                    // just add
                    sb.append(ch);
                    break;
            }
        }
        // some chars left...
        flush(sb, sbout, enc);
        return sbout.toString();
    }

    /**
     * Chars are turned back into bytes one-to-one through ISO8859_1, then decoded. An unsupported
     * encoding falls back to the platform default.
     */
    private static void flush(StringBuffer sb, StringBuffer sbout, String encoding)
    {
        String result = sb.toString();
        byte[] inputBytes = null;
        try {
            inputBytes = result.getBytes("8859_1");
        } catch (UnsupportedEncodingException uee) {
            inputBytes = result.getBytes();  // Use default encoding
        }
        try {
            sbout.append(new String(inputBytes, encoding));
        } catch (UnsupportedEncodingException uee) {
            sbout.append(new String(inputBytes));
        }
    }
    
    /**
     * Retrieves the character encoding parameter from the request
     * parameters string
     * @params parameters The parameters
     * @returns The character encoding parameter, or null if it is not
     *          part of the request
     */
   public static String getCharacterEncoding(String parameters) {
      String encoding = null;
      // Takes the first occurrence. The value runs from just after "PAencoding=" to the next '&'
      // or the end, e.g. "a=1&PAencoding=Shift_JIS&b=2" gives "Shift_JIS". A null parameters
      // string throws NullPointerException.
      int index = parameters.indexOf(RequestParameterNames.CHARACTER_ENCODING);
      if (index >= 0) {
         // skip the parameter name and the following '='
         int endIndex = parameters.indexOf('&', index +
             RequestParameterNames.CHARACTER_ENCODING.length() + 1);
         // Any '&' found lies past index, so endIndex > 0 simply means one was found.
         if (endIndex > 0) {
            encoding = parameters.substring(index +
                RequestParameterNames.CHARACTER_ENCODING.length() + 1, endIndex);
         } else {
            encoding = parameters.substring(index +
                RequestParameterNames.CHARACTER_ENCODING.length() + 1);
         }
         // The value arrives URL-escaped, so '+' and %XX are decoded here.
         encoding = unescapeURL(encoding);
      }
      return encoding;
   }
}
