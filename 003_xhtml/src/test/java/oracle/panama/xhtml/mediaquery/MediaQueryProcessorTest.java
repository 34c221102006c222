/*
 * Checks MediaQueryProcessor against a 176 x 208 pixel handheld TestXDevice: media types, min/max
 * and plain features, comma lists and not. It then checks the error kind for bad syntax, unknown
 * media types and unknown features. Two more tests run MediaMetaData.main with System.out captured
 * and MediaFeature.main in a child JVM.
 */
package oracle.panama.xhtml.mediaquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import oracle.panama.xhtml.TestXDevice;
import oracle.panama.xhtml.XDevice;

import org.junit.jupiter.api.Test;

class MediaQueryProcessorTest {

    /** 176 x 208 px at 0.25 mm a pixel: 44 x 52 mm; 8-bit colour. */
    private final XDevice phone = new TestXDevice("handheld", "DeviceWidth=176",
        "DeviceHeight=208", "PixelPitch=0.25", "BitsPerPixel=8", "Grid=false", "PagedMedia=true");

    private final MediaQueryProcessor mq = MediaQueryProcessor.getInstance();

    @Test
    void evaluatesQueriesAgainstTheDeviceAttributes() throws Exception {
        assertTrue(mq.eval("handheld", phone));
        assertTrue(mq.eval("all", phone));
        assertFalse(mq.eval("screen", phone));
        // The device is 44mm wide, so a 50mm maximum passes and a 50mm minimum fails.
        assertTrue(mq.eval("handheld and (max-device-width: 50mm)", phone));
        assertFalse(mq.eval("handheld and (min-device-width: 50mm)", phone));
        // A comma joins queries with or: screen fails, but the handheld query passes.
        assertTrue(mq.eval("screen, handheld and (min-color: 4) and (paged)", phone));
        assertFalse(mq.eval("handheld and (grid)", phone));
        assertTrue(mq.eval("not screen", phone));
        // not negates the whole "handheld and (color)" query, which this device is expected to
        // meet.
        assertFalse(mq.eval("not handheld and (color)", phone));
        // 176/208 is below 1, so it passes a 1/1 maximum and fails both a 1/1 minimum and an exact
        // 1.
        assertTrue(mq.eval("handheld and (max-device-aspect-ratio: 1/1)", phone));
        assertFalse(mq.eval("handheld and (min-device-aspect-ratio: 1/1)", phone));
        assertFalse(mq.eval("handheld and (device-aspect-ratio: 1)", phone));
    }

    @Test
    void reportsTheThreeKindsOfError() {
        assertEquals(MediaQueryException.SYNTAXERROR, assertThrows(MediaQueryException.class,
            () -> mq.eval("handheld and max-device-width: 50mm", phone)).getKind());
        assertEquals(MediaQueryException.SYNTAXERROR, assertThrows(MediaQueryException.class,
            () -> mq.eval("handheld and (color:)", phone)).getKind());
        // These are unclosed or stray parentheses, a dangling colon and an empty query; each query
        // string serves as its own failure message.
        for (String query : new String[] { "", "handheld and (color", "handheld and (color:",
                                           "handheld)" })
            assertEquals(MediaQueryException.SYNTAXERROR, assertThrows(MediaQueryException.class,
                () -> mq.eval(query, phone), query).getKind());
        assertEquals(MediaQueryException.UNKNOWNMEDIATYPE, assertThrows(MediaQueryException.class,
            () -> mq.eval("phone", phone)).getKind());
        assertEquals(MediaQueryException.UNKNOWNFEATURETYPE, assertThrows(MediaQueryException.class,
            () -> mq.eval("handheld and (max-colour: 2)", phone)).getKind());
        // grid takes no min- prefix, so min-grid counts as an unknown feature rather than a syntax
        // error.
        assertEquals(MediaQueryException.UNKNOWNFEATURETYPE, assertThrows(MediaQueryException.class,
            () -> mq.eval("handheld and (min-grid: 1)", phone)).getKind());
    }

    @Test
    void metaDataMainPrintsTheTypesAndFeatures() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Output is captured with autoflush, and System.out is restored in finally even when main
        // throws.
        System.setOut(new PrintStream(buf, true));
        try {
            MediaMetaData.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = buf.toString();
        assertTrue(text.contains("<MediaType name=\"handheld\"/>"), text);
        assertTrue(text.contains("<Category name=\"display\">"), text);
        // The ratio feature is described by its numerator and denominator features.
        assertTrue(text.contains("<MediaFeature name=\"device-aspect-ratio\" dataType=\"ratio\""
                                 + " numerator=\"device-width\" denominator=\"device-height\" supportMinMaxPrefix=\"true\""
                                 + " description=\"ratio of screen width to height\">"), text);
    }

    @Test
    void featureMainExits() throws Exception {
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), MediaFeature.class.getName())
            .redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), output);
        // The main must exit with status 0 and print nothing, stderr included.
        assertEquals("", output);
    }
}
