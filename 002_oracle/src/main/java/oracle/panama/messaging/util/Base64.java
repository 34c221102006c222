package oracle.panama.messaging.util;

/**
 * Base64 text of binary message content (RFC 2045 alphabet).
 */
public class Base64 {

    /**
     * Returns the Base64 text of the bytes, on one line.
     */
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * Returns the bytes of Base64 text; line breaks and other characters outside the alphabet
     * are skipped.
     */
    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
