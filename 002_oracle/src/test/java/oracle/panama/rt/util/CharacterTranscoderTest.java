/*
 * Tests the transcoder's percent-escaping and unescaping of values and URLs, its conversion of
 * strings to a one-char-per-byte form and back, and the mapping between IANA and Java encoding
 * names.
 */
package oracle.panama.rt.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CharacterTranscoderTest {

    @Test
    void valuesAndUrlsAreEscapedAndUnescaped() {
        // In values a space becomes '+', and '/', '=' and newline become %2F, %3D and %0A.
        assertEquals("a+b%2Fc%3D%0A", CharacterTranscoder.escapeValue("a b/c=\n"));
        // escapeURL keeps the URL's own separators '/', '?', '=' and '&' and only changes the
        // space.
        assertEquals("/p?a=b+c&d", CharacterTranscoder.escapeURL("/p?a=b c&d"));
        assertEquals("a bA", CharacterTranscoder.unescapeURL("a+b%41"));
        assertThrows(IllegalArgumentException.class, () -> CharacterTranscoder.unescapeURL("%zz"));

        // %XX bytes are read in the given encoding, %uXXXX as UTF-16
        assertEquals("\u00e9 \u20ac!", CharacterTranscoder.unescapeValue("%C3%A9+%u20AC%21", "UTF-8"));
        // The same character arrives as two bytes in UTF-8 but as the single byte E9 in ISO8859_1.
        assertEquals("\u00e9", CharacterTranscoder.unescapeValue("%E9", "ISO8859_1"));
        // a sequence cut short by the end of the input is kept as it is
        assertEquals("50%", CharacterTranscoder.unescapeValue("50%", "UTF-8"));
        assertEquals("\u00e9%u20A", CharacterTranscoder.unescapeValue("%u00E9%u20A", "UTF-8"));
    }

    @Test
    void stringsAreEncodedToBytePerCharFormAndBack() {
        // The string is encoded to bytes first and each byte is then escaped, so é becomes C3 A9
        // in UTF-8.
        assertEquals("%C3%A9", CharacterTranscoder.encodeNEscapeValue("\u00e9", "UTF-8"));
        assertEquals("%82%A0", CharacterTranscoder.encodeNEscapeValue("\u3042", "Shift_JIS"));
        // The charset name is matched without regard to case: "euc-jp" decodes what "EUC-JP"
        // encoded.
        assertEquals("\u3042", CharacterTranscoder.decode(CharacterTranscoder.encode("\u3042", "EUC-JP"), "euc-jp"));
        // Each ISO-8859-1 byte maps to the char of the same value, so é stays the same.
        assertEquals("\u00e9", CharacterTranscoder.encode("\u00e9", "ISO-8859-1"));
    }

    @Test
    void ianaAndJavaNamesMapBothWays() {
        assertEquals("SJIS", CharacterTranscoder.getJavaEncoding("shift_jis"));
        // null falls back to ISO8859_1, while an unknown name is returned as it stands.
        assertEquals("ISO8859_1", CharacterTranscoder.getJavaEncoding(null));
        assertEquals("x-unknown", CharacterTranscoder.getJavaEncoding("x-unknown"));
        assertEquals("Shift_JIS", CharacterTranscoder.getIANAEncoding("SJIS"));
        assertEquals("UTF-8", CharacterTranscoder.getIANAEncoding("UTF8"));
        assertEquals("ISO-8859-1", CharacterTranscoder.getIANAEncoding("ISO8859_1"));
    }
}
