/*
 * Runs the CSS walk over small XHTML pages for a bitmap and a grid TestXDevice and checks the
 * computed values it leaves on elements. The checks cover the cascade from user-agent, linked,
 * embedded and inline sources, inheritance, percentages and relative units turned into device
 * pixels or ems, media filtering, and dropped invalid declarations. One test starts CSSUtil's main
 * in a child JVM. The styles helper does the walk and keys each element's style by id or by tag
 * name.
 */
package oracle.panama.xhtml.css;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import oracle.panama.xhtml.TestXDevice;
import oracle.panama.xhtml.Util;
import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.view.walker.CSSProcessingWalker;
import oracle.panama.xhtml.view.xf.XhtmlViewRenderingContext;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.NodeList;
import org.w3c.dom.css.CSSStyleDeclaration;

/**
 * The computed styles the CSS walk of an XHTML result caches on its elements (DocumentViewImpl,
 * ViewCSSImpl and the value factories and resolvers of CSSPropertiesFactoryImpl).
 */
class CSSProcessingTest {

    /**
     * Gives the base URI that relative hrefs resolve against and the working directory of the
     * child process.
     */
    @TempDir
    Path dir;

    /** 176 px wide at 0.25 mm a pixel, 12 pt font. */
    private final XDevice bitmap = new TestXDevice("handheld", "DeviceWidth=176",
        "DeviceHeight=208", "PixelPitch=0.25", "DefaultFontSize=12", "Grid=false");

    /** 20 x 8 characters of 12 pt. */
    private final XDevice grid = new TestXDevice("handheld", "DeviceWidth=20",
        "DeviceHeight=8", "DefaultFontSize=12", "Grid=true");

    /**
     * LINKED is replaced by a file name before parsing. The note paragraph has id x and is looked
     * up as "x", so the key "p" finds only the plain paragraph.
     */
    private static final String PAGE = "<html><head>"
        + "<link rel='stylesheet' type='text/css' href='LINKED'/>"
        + "<style type='text/css'>"
        + "body { margin-left: 20px; font-weight: bold; _orcl-grid-cells: 3 }"
        + "p.note { margin-left: 50%; width: 10mm; font-weight: bolder;"
        + " _orcl-sayas-format: date(dmy) time(hm) }"
        + "#x { color: #102030 }"
        + "</style></head><body>"
        + "<p class='note' id='x' style='height: 2em; _orcl-label-side: top'>text</p>"
        + "<h1>title <b style='font-size: 50%'>small</b></h1><p>plain</p></body></html>";

    @Test
    void computesTheStyleOfAPageForTwoDevices() throws Exception {
        Path linked = dir.resolve("linked.css");
        // Its @media aural block must not reach a handheld device, while the plain rule must.
        Files.writeString(linked, "p { text-align: center } @media aural { p { speak: none } }");
        String page = PAGE.replace("LINKED", linked.getFileName().toString());
        Map<String, CSSStyleDeclaration> b = styles(page, bitmap);
        Map<String, CSSStyleDeclaration> g = styles(page, grid);
        CSSStyleDeclaration body = b.get("body"), p = b.get("x");

        assertEquals("20px", body.getPropertyValue("margin-left"));
        assertEquals("10px", p.getPropertyValue("margin-left"));       // 50% of the parent's
        assertEquals("700", body.getPropertyValue("font-weight"));     // bold
        assertEquals("800", p.getPropertyValue("font-weight"));        // bolder than 700
        assertEquals("700", b.get("p").getPropertyValue("font-weight")); // inherited
        assertEquals("center", p.getPropertyValue("text-align"));      // linked sheet
        assertEquals("normal", p.getPropertyValue("speak"));           // its @media aural left out
        assertEquals("block", p.getPropertyValue("display"));          // user-agent sheet
        assertEquals("#102030", p.getPropertyValue("color"));
        assertEquals("top", p.getPropertyValue("_orcl-label-side"));   // style attribute
        assertEquals("100%", body.getPropertyValue("font-size"));      // user-agent sheet
        assertEquals("100%", b.get("b").getPropertyValue("font-size")); // 50% of h1's 200%
        assertEquals("dmy", p.getPropertyValue("_orcl-date-format"));  // set by _orcl-sayas-format
        assertEquals("hm", p.getPropertyValue("_orcl-time-format"));
        assertEquals("3", body.getPropertyValue("_orcl-grid-cells"));
        assertEquals("_null", p.getPropertyValue("_orcl-grid-cells")); // not inherited

        // Lengths become device units: 10mm at 0.25mm a pixel is 40px. Likewise 2em of 12pt is
        // 24pt, about 8.47mm, which at 0.25mm is 33.9 and is expected as 34px.
        assertEquals("176px", body.getPropertyValue("width"));         // the screen's
        assertEquals("40px", p.getPropertyValue("width"));             // 10mm / 0.25mm
        assertEquals("34px", p.getPropertyValue("height"));            // 2 x 12pt / 0.25mm
        // On the grid device the body takes the 20 stored columns. 10mm against a 12pt em of about
        // 4.23mm is 2.36, expected as 2em.
        assertEquals("20em", g.get("body").getPropertyValue("width"));
        assertEquals("2em", g.get("x").getPropertyValue("width"));     // 10mm in 12pt ems
        assertEquals("2em", g.get("x").getPropertyValue("height"));
    }

    @Test
    void sheetsWhoseMediaDoNotMatchAreLeftOut() throws Exception {
        // The bitmap device is 176px at 0.25mm, 44mm wide. The first sheet fails both screen and
        // its 100mm minimum, the second meets its maximum, and the third is for aural only.
        Map<String, CSSStyleDeclaration> s = styles("<html><head>"
            + "<style type='text/css' media='screen, handheld and (min-device-width: 100mm)'>"
            + "p { text-align: right }</style>"
            + "<style type='text/css' media='handheld and (max-device-width: 100mm)'>"
            + "p { text-decoration: underline }</style>"
            + "<style type='text/css' media='aural'>p { color: red }</style>"
            + "</head><body><p>text</p></body></html>", bitmap);
        assertEquals("left", s.get("p").getPropertyValue("text-align"));
        assertEquals("underline", s.get("p").getPropertyValue("text-decoration"));
        assertEquals("_null", s.get("p").getPropertyValue("color"));
    }

    @Test
    void anInvalidValueDropsOnlyItsDeclaration() throws Exception {
        Map<String, CSSStyleDeclaration> s = styles("<html><head><style type='text/css'>"
            + "p { color: 12; text-align: right }</style></head><body><p>text</p></body></html>", bitmap);
        assertEquals("right", s.get("p").getPropertyValue("text-align"));
        assertEquals("_null", s.get("p").getPropertyValue("color"));
    }

    @Test
    void utilMainPrintsTheSheetsOfTheFile() throws Exception {
        // The file the child process is expected to read, holding one sheet inside a sheets
        // element.
        Files.writeString(dir.resolve("D:\\tmp\\a.xml"),
            "<sheets>p { color: #ff0000; margin-top: 2em }</sheets>");
        // The child runs with this JVM's classpath and the temp dir as its working directory, with
        // stderr merged into stdout so a failure's trace shows in the assertion message.
        Process proc = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java")
            .getPath(), "-cp", System.getProperty("java.class.path"), CSSUtil.class.getName())
            .directory(dir.toFile()).redirectErrorStream(true).start();
        // All output is read before waitFor so the child cannot block on a full pipe.
        String out = new String(proc.getInputStream().readAllBytes());
        assertEquals(0, proc.waitFor(), out);
        assertTrue(out.contains("p { color: #ff0000; margin-top: 2em; }"), out);
    }

    /**
     * Walks the page with CSSProcessingWalker as the XHTML result processor does and gives the
     * computed style it cached on each element (by id, else by name).
     */
    private Map<String, CSSStyleDeclaration> styles(String page, XDevice device)
        throws Exception {
        // The context needs the base URI for the linked sheet, the device for media queries and
        // unit conversion, and the source document before the walk starts.
        XFormsDocument doc = (XFormsDocument)Util.parseResult(page).getOwnerDocument();
        XhtmlViewRenderingContext context = new XhtmlViewRenderingContext();
        context.setBaseURI(dir.toUri().toURL());
        context.setXDevice(device);
        context.setSourceDocument(doc);
        new CSSProcessingWalker(context).walkDocument(doc);
        Map<String, CSSStyleDeclaration> result = new HashMap<String, CSSStyleDeclaration>();
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            // Every element of the parsed result is cast to XFormsAbstractElement to reach the
            // style the walk cached. A later element with the same key replaces an earlier one.
            XFormsAbstractElement e = (XFormsAbstractElement)all.item(i);
            result.put(e.hasAttribute("id") ? e.getAttribute("id") : e.getTagName(),
                       (CSSStyleDeclaration)e.getStyle());
        }
        return result;
    }
}
