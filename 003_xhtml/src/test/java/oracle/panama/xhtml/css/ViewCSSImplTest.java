package oracle.panama.xhtml.css;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import oracle.panama.xhtml.TestXDevice;
import oracle.panama.xhtml.XDevice;
import oracle.xml.parser.v2.DOMParser;

import org.apache.batik.css.CSSDocumentHandler;
import org.apache.batik.css.CSSOMStyleSheet;
import org.apache.batik.css.DOMMediaList;
import org.apache.batik.css.DOMStyleSheetList;
import org.apache.batik.css.value.ValueFactoryMap;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.css.sac.Parser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.css.DocumentCSS;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.stylesheets.StyleSheetList;
import org.w3c.dom.views.AbstractView;
import org.w3c.dom.views.DocumentView;

class ViewCSSImplTest {

    @TempDir
    Path dir;

    /** 176 px wide at 0.25 mm a pixel, 12 pt font. */
    private final XDevice bitmap = new TestXDevice("handheld", "DeviceWidth=176",
        "DeviceHeight=208", "PixelPitch=0.25", "DefaultFontSize=12", "Grid=false");

    /** 20 x 8 characters of 12 pt. */
    private final XDevice grid = new TestXDevice("handheld", "DeviceWidth=20",
        "DeviceHeight=8", "DefaultFontSize=12", "Grid=true");

    private static final String PAGE = "<html><head>"
        + "<link rel='stylesheet' type='text/css' href='LINKED'/>"
        + "<style type='text/css'>"
        + "body { margin-left: 20px; font-weight: bold; _orcl-grid-cells: 3 }"
        + "p.note { margin-left: 50%; width: 10mm; font-weight: bolder }"
        + "#x { color: #102030 }"
        + "</style></head><body>"
        + "<p class='note' id='x' style='height: 2em; _orcl-label-side: top'>text</p>"
        + "<p>plain</p></body></html>";

    @Test
    void computesTheStyleOfAPageForTwoDevices() throws Exception {
        Map<String, CSSStyleDeclaration> b = styles(page(), bitmap);
        Map<String, CSSStyleDeclaration> g = styles(page(), grid);
        CSSStyleDeclaration body = b.get("body"), p = b.get("x");

        assertEquals("20px", body.getPropertyValue("margin-left"));
        assertEquals("10px", p.getPropertyValue("margin-left"));       // 50% of the parent's
        assertEquals("700", body.getPropertyValue("font-weight"));     // bold
        assertEquals("800", p.getPropertyValue("font-weight"));        // bolder than 700
        assertEquals("700", b.get("p").getPropertyValue("font-weight")); // inherited
        assertEquals("center", p.getPropertyValue("text-align"));      // linked sheet
        assertEquals("block", p.getPropertyValue("display"));          // user-agent sheet
        assertEquals("#102030", p.getPropertyValue("color"));
        assertEquals("top", p.getPropertyValue("_orcl-label-side"));   // style attribute
        assertEquals("3", body.getPropertyValue("_orcl-grid-cells"));
        assertEquals("_null", p.getPropertyValue("_orcl-grid-cells")); // not inherited

        assertEquals("176px", body.getPropertyValue("width"));         // the screen's
        assertEquals("40px", p.getPropertyValue("width"));             // 10mm / 0.25mm
        assertEquals("34px", p.getPropertyValue("height"));            // 2 x 12pt / 0.25mm
        assertEquals("20em", g.get("body").getPropertyValue("width"));
        assertEquals("2em", g.get("x").getPropertyValue("width"));     // 10mm in 12pt ems
        assertEquals("2em", g.get("x").getPropertyValue("height"));
    }

    @Test
    void sheetsWhoseMediaDoNotMatchAreLeftOut() throws Exception {
        Document doc = parse("<html><body><p>text</p></body></html>");
        Map<String, CSSStyleDeclaration> s = styles(doc, bitmap,
            sheet("p { text-align: right }", "screen, handheld and (min-device-width: 100mm)"),
            sheet("p { text-decoration: underline }", "handheld and (max-device-width: 100mm)"),
            sheet("p { color: red }", "aural"));
        assertEquals("left", s.get("p").getPropertyValue("text-align"));
        assertEquals("underline", s.get("p").getPropertyValue("text-decoration"));
        assertEquals("_null", s.get("p").getPropertyValue("color"));
    }

    @Test
    void cascadeOrdersDeclarations() throws Exception {
        Document doc = parse("<html><body><div class='a'>"
            + "<p id='i' style='font-style: italic; text-align: right'>x</p>"
            + "</div></body></html>");
        Map<String, CSSStyleDeclaration> s = styles(doc, bitmap, sheet(
            "p { text-align: justify !important; font-variant: small-caps; color: green }"
            + "div.a p { font-variant: normal; speak: bogus; text-transform: uppercase }"
            + "p { text-transform: lowercase }"
            + "body { color: maroon } #i { color: inherit }", null));
        CSSStyleDeclaration p = s.get("i");
        assertEquals("justify", p.getPropertyValue("text-align"));   // !important over inline
        assertEquals("italic", p.getPropertyValue("font-style"));    // inline over sheets
        assertEquals("normal", p.getPropertyValue("font-variant"));  // more specific selector
        assertEquals("uppercase", p.getPropertyValue("text-transform"));
        assertEquals("normal", p.getPropertyValue("speak"));         // invalid value dropped
        assertEquals("#800000", p.getPropertyValue("color"));        // inherit over p's green
    }

    @Test
    void utilMainPrintsTheSheetsOfTheFile() throws Exception {
        Files.writeString(dir.resolve("D:\\tmp\\a.xml"),
            "<sheets>p { color: #ff0000; margin-top: 2em }</sheets>");
        Process proc = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java")
            .getPath(), "-cp", System.getProperty("java.class.path"), CSSUtil.class.getName())
            .directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(proc.getInputStream().readAllBytes());
        assertEquals(0, proc.waitFor(), out);
        assertTrue(out.contains("p { color: #ff0000; margin-top: 2em; }"), out);
    }

    private Document page() throws Exception {
        Path linked = dir.resolve("linked.css");
        Files.writeString(linked, "p { text-align: center } @media aural { p { speak: none } }");
        return parse(PAGE.replace("LINKED", linked.toUri().toString()));
    }

    private static Document parse(String xml) throws Exception {
        DOMParser parser = new DOMParser();
        parser.setPreserveWhitespace(false);
        parser.parse(new StringReader(xml));
        return parser.getDocument();
    }

    private final Parser parser = CSSDocumentHandler.createParser();
    private final ValueFactoryMap factories = new ValueFactoryMapImpl(parser);

    private CSSStyleSheet sheet(String text, String media) {
        CSSOMStyleSheet css = new CSSOMStyleSheet(null, null, "", "", (media == null) ? null
            : new DOMMediaList(media), null, factories, parser);
        css.appendRules(text);
        return css;
    }

    /**
     * The computed style of each element (by id, else by name), walked as CSSProcessingWalker
     * does: link and style elements add their sheets, the device gives the user-agent sheet.
     */
    private Map<String, CSSStyleDeclaration> styles(Document doc, XDevice device,
                                                    CSSStyleSheet... sheets) {
        Documents view = new Documents();
        for (CSSStyleSheet s : sheets) {
            view.sheets.append(s);
        }
        ViewCSSImpl css = new ViewCSSImpl(view, device);
        css.setUserAgentStyleSheet(device.getCSSStyleSheet());
        Map<String, CSSStyleDeclaration> result = new HashMap<String, CSSStyleDeclaration>();
        walk(doc.getDocumentElement(), view, css, result);
        return result;
    }

    private void walk(Element e, Documents view, ViewCSS css,
                      Map<String, CSSStyleDeclaration> result) {
        if ("link".equals(e.getTagName())) {
            CSSOMStyleSheet ss = new CSSOMStyleSheet(e, null, e.getAttribute("href"), "",
                new DOMMediaList(e.getAttribute("media")), null, factories, parser);
            CSSDocumentHandler.parseStyleSheet(ss, e.getAttribute("href"));
            view.sheets.append(ss);
        } else if ("style".equals(e.getTagName())) {
            view.sheets.append(sheet(e.getTextContent(), null));
        }
        CSSStyleDeclaration sd = css.getComputedStyle(new BatikElementAdapter(e, factories), "");
        result.put(e.hasAttribute("id") ? e.getAttribute("id") : e.getTagName(), sd);
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                walk((Element)n, view, css, result);
            }
        }
    }

    /** The document's view and sheets, as DocumentViewImpl gives them. */
    private static class Documents implements DocumentView, DocumentCSS {
        final DOMStyleSheetList sheets = new DOMStyleSheetList();

        public AbstractView getDefaultView() {
            return null;
        }

        public StyleSheetList getStyleSheets() {
            return sheets;
        }

        public CSSStyleDeclaration getOverrideStyle(Element elt, String pseudoElt) {
            return null;
        }
    }
}
