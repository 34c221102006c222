/*
 * Checks the static HttpHeaderParser methods for Accept, Accept-Language and the screen pixels
 * header, including malformed input.
 */
package oracle.panama.http.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class HttpHeaderParserTest {

    @Test
    void acceptHeaderGivesTheMimeTypesWithoutParameters() {
        // Parameters such as q are dropped and spaces trimmed, and the header's order is kept
        // rather than sorted by quality.
        assertArrayEquals(new String[] { "text/html", "application/xhtml+xml", "*/*" },
            HttpHeaderParser.parseAcceptHeader("text/html, application/xhtml+xml;q=0.9 ,*/*;q=0.1"));
    }

    @Test
    void acceptLanguageGivesTheLocaleOfHighestQuality() {
        assertEquals(new Locale("en", "gb"), HttpHeaderParser.parseAcceptLangugeHeader("da;q=0.5, en-gb;q=0.8, en;q=0.7"));
        // A language with no q counts as highest, so da beats en-gb at 0.8.
        assertEquals(new Locale("da", ""), HttpHeaderParser.parseAcceptLangugeHeader("da, en-gb;q=0.8"));
        assertEquals(new Locale("en", "gb"), HttpHeaderParser.parseAcceptLangugeHeader("da; q=0.5, en-gb; q=0.8"));
        // A quality of 0 and an unparsable quality both leave no usable language, giving null.
        assertNull(HttpHeaderParser.parseAcceptLangugeHeader("fr;q=0, de;q=x"));
    }

    @Test
    void screenPixelsHeaderGivesHeightAndWidth() {
        // The first number is the height and the second the width.
        ScreenPixels pixels = HttpHeaderParser.parseXUpDevCapScreenPixelsHeader("120,96");
        assertEquals(120, pixels.getHeight());
        assertEquals(96, pixels.getWidth());

        // A wrong separator yields 0 by 0 rather than an exception.
        ScreenPixels bad = HttpHeaderParser.parseXUpDevCapScreenPixelsHeader("120x96");
        assertEquals(0, bad.getHeight());
        assertEquals(0, bad.getWidth());
    }
}
