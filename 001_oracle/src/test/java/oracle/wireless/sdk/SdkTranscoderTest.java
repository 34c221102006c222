/*
 * Exercises the SdkTranscoder filter of one web app, started once for the class, by sending the
 * requests a desktop browser, a phone or another client would send and checking what comes back.
 * The device is chosen from the User-Agent and Accept headers, plus a screen-size header in one
 * test. Pages come from the apps directory on disk, and some tests write temporary pages there and
 * delete them afterwards. Links in transcoded pages carry the session in the PAsid and PAckey
 * query parameters, since this client keeps no cookies.
 */
package oracle.wireless.sdk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import oracle.wireless.sdk.util.AppsBrowser;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The jobs of the SdkTranscoder filter, each as the request a device sends to the running web app. */
class SdkTranscoderTest {

    static final String DESKTOP = "Mozilla/5.0 (X11; Linux x86_64) Firefox/120.0";
    static final String PHONE = "Nokia6600/1.0 (4.09.1) SymbianOS/7.0s Series60/2.0 Profile/MIDP-2.0";
    static final String MP = "application/vnd.wap.xhtml+xml";
    /**
     * Relative to the working directory, so the tests must run from the folder that holds
     * 001_oracle. It must also be the directory the web app serves under /apps, as the AppsBrowser
     * test checks.
     */
    static final Path APPS = Path.of("001_oracle/src/main/webapp/apps");

    static WebAppServer server;
    /**
     * No cookie handler, unlike the J2ME fixture's client, so any session must travel in the URLs.
     */
    static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    @BeforeAll
    static void start() throws Exception {
        server = new WebAppServer();
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    static HttpResponse<String> get(String url, String userAgent, String accept) throws Exception {
        return CLIENT.send(request(url, userAgent, accept).build(), HttpResponse.BodyHandlers.ofString());
    }

    static HttpRequest.Builder request(String url, String userAgent, String accept) {
        // A URL starting with http is used as it is, and anything else is taken as a path under
        // the web app's base URL, so relative src and href values can be sent unchanged.
        return HttpRequest.newBuilder(URI.create(url.startsWith("http") ? url : server.getBaseUrl() + url))
                .header("User-Agent", userAgent).header("Accept", accept);
    }

    static String contentType(HttpResponse<?> r) {
        return r.headers().firstValue("Content-Type").orElse("");
    }

    static String first(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(m.find(), regex + " in " + text);
        // Returns the first group of the first match with &amp; turned back into &, since hrefs in
        // the markup escape the separators between query parameters.
        return m.group(1).replace("&amp;", "&");
    }

    @Test
    void xformsPageBecomesHtmlForTheDesktopBrowser() throws Exception {
        HttpResponse<String> r = get("/apps/index.xhtml", DESKTOP, "text/html,application/xhtml+xml");
        assertEquals(200, r.statusCode());
        assertTrue(contentType(r).startsWith("text/html"), contentType(r));
        assertTrue(r.body().contains("<h1>Welcome</h1>"), r.body());
        assertTrue(r.body().contains("<td>Small</td>"), r.body());
        // Only the heading and the table cell must come through; the text extra: must not reach
        // the desktop output.
        assertFalse(r.body().contains("extra:"), r.body());
    }

    @Test
    void xformsFormBecomesMobileProfileForThePhone() throws Exception {
        HttpResponse<String> r = get("/apps/order.xhtml", PHONE, MP + ", image/png");
        assertTrue(contentType(r).startsWith(MP), contentType(r));
        assertTrue(r.body().contains("-//WAPFORUM//DTD XHTML Mobile 1.0//EN"), r.body());
        assertTrue(r.body().contains("<option value=\"small\" selected=\"selected\">Small</option>"), r.body());
        // Form control names are generated as XF plus digits, so only their shape is matched.
        assertTrue(r.body().matches("(?s).*<label>Count <input name=\"XF\\d+\" value=\"1\"/></label>.*"), r.body());
    }

    @Test
    void utf8PageWithoutCharsetKeepsItsNonAsciiText() throws Exception {
        // The temp page goes into the apps directory itself so the running app serves it by name,
        // and finally deletes it.
        Path page = Files.createTempFile(APPS, "menu", ".mp");
        try {
            // Files.writeString writes the copy as UTF-8 and the page declares no charset, so the
            // accented letters and the euro sign must come through intact.
            Files.writeString(page, Files.readString(APPS.resolve("phone.mp")).replace("Sunny today.", "Crème brûlée costs €3"));
            HttpResponse<String> r = get("/apps/" + page.getFileName(), PHONE, MP);
            assertTrue(r.body().contains("<p>Crème brûlée costs €3</p>"), r.body());
        } finally {
            Files.delete(page);
        }
    }

    @Test
    void mobileProfilePageWithoutDoctypeRenders() throws Exception {
        Path page = Files.createTempFile(APPS, "nodoctype", ".mp");
        try {
            Files.writeString(page, Files.readString(APPS.resolve("phone.mp")).replaceFirst("<!DOCTYPE[^>]*>", ""));
            // Both a desktop and a phone must render the page without its DOCTYPE, with the
            // session added to its link.
            for (String userAgent : new String[] {DESKTOP, PHONE}) {
                HttpResponse<String> r = get("/apps/" + page.getFileName(), userAgent, MP + ", text/html");
                assertEquals(200, r.statusCode(), r.body());
                assertTrue(r.body().matches("(?s).*<p>Sunny today.</p>.*<a href=\"[^\"]*/apps/index.xhtml\\?PAsid=.*"), r.body());
            }
        } finally {
            Files.delete(page);
        }
    }

    @Test
    void unlistedPhoneIsFoundByAcceptAndScreenSize() throws Exception {
        // the second screen is far smaller than the one phone that takes the type
        for (String pixels : new String[] {"128,160", "40,40"}) {
            // The user agent is unknown, so the device has to come from the Accept list and
            // x-up-devcap-screenpixels, and both sizes must get the mobile profile page.
            HttpResponse<String> r = CLIENT.send(request("/apps/phone.mp", "SomePhone/2.0", "image/png, " + MP)
                    .header("x-up-devcap-screenpixels", pixels).build(), HttpResponse.BodyHandlers.ofString());
            assertTrue(contentType(r).startsWith(MP), contentType(r));
            assertTrue(r.body().contains("<p>Sunny today.</p>"), r.body());
        }
    }

    @Test
    void mobileProfilePageStaysMobileProfile() throws Exception {
        HttpResponse<String> r = get("/apps/phone.mp", PHONE, MP);
        assertTrue(contentType(r).startsWith(MP), contentType(r));
        assertTrue(r.body().contains("<p>Sunny today.</p>"), r.body());
    }

    @Test
    void xadApplicationGetsTheMidTierParameters() throws Exception {
        HttpResponse<String> r = get("/apps/order.xad", DESKTOP, "text/html");
        assertEquals(200, r.statusCode());
        String uri = first("midTierURI=\"([^\"]*)\"", r.body());
        assertEquals(server.getBaseUrl() + "/apps/order.xad", uri);
        // The query ends with an exclamation mark after the PAckey digits, as in every cached link
        // below.
        assertTrue(first("midTierQP=\"([^\"]*)\"", r.body()).matches("PAsid=\\d+&PAckey=\\d+!"), r.body());
    }

    @Test
    void xformsClientFoundByAcceptGetsTheXFormsPage() throws Exception {
        HttpResponse<String> r = get("/apps/order.xhtml", "PocketXForms/1.0", "application/vnd.oracle.xhtml+xforms");
        // This client is matched by its Accept type alone and gets the XForms markup back, with
        // the page's own URL as midTierURI.
        assertEquals("application/vnd.oracle.xhtml+xforms", contentType(r));
        assertTrue(r.body().contains("<xforms:submission"), r.body());
        assertTrue(r.body().contains("midTierURI=\"" + server.getBaseUrl() + "/apps/order.xhtml\""), r.body());
    }

    @Test
    void mobileXmlPageBecomesHtmlWithCachedLinks() throws Exception {
        HttpResponse<String> r = get("/apps/hello.mxml", DESKTOP, "text/html");
        assertTrue(r.body().contains("<p>Hello from MobileXML</p>"), r.body());
        String href = first("<a href=\"([^\"]*)\">Home</a>", r.body());
        // The link keeps the target page's address and adds the session and cache key.
        assertTrue(href.matches(Pattern.quote(server.getBaseUrl()) + "/apps/index.xhtml\\?PAsid=\\d+&PAckey=\\d+!"), href);
    }

    @Test
    void mobileXmlImageGetsAFileTypeThePhoneTakes() throws Exception {
        HttpResponse<String> page = get("/apps/hello.mxml", PHONE, MP + ", image/png");
        String src = first("<img src=\"([^\"]*)\" alt=\"Logo\"", page.body());
        // The src stays the original logo.png, made absolute, because the phone's Accept list
        // already takes PNG.
        assertEquals(server.getBaseUrl() + "/apps/logo.png", src);
        HttpResponse<byte[]> image = CLIENT.send(request(src, PHONE, "image/png").build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertEquals("image/png", contentType(image));
    }

    @Test
    void plainTextAndImagePassThrough() throws Exception {
        HttpResponse<String> text = get("/apps/notes.txt", DESKTOP, "text/html");
        assertTrue(contentType(text).startsWith("text/plain"), contentType(text));
        // Plain text and PNG bodies must be exactly the files on disk.
        assertEquals(Files.readString(APPS.resolve("notes.txt")), text.body());
        HttpResponse<byte[]> image = CLIENT.send(request("/apps/logo.png", PHONE, MP + ", image/png").build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertEquals("image/png", contentType(image));
        assertArrayEquals(Files.readAllBytes(APPS.resolve("logo.png")), image.body());
    }

    @Test
    void imageInAPageComesFromTheImageServletAtThePhonesSize() throws Exception {
        HttpResponse<String> page = get("/apps/index.xhtml", PHONE, MP + ", image/png");
        String src = first("<img src=\"([^\"]*)\" alt=\"Logo\"", page.body());
        // Here the src is a relative /image URL, and request() prefixes the base URL before
        // fetching it.
        assertTrue(src.startsWith("/image?url="), src);
        HttpResponse<byte[]> image = CLIENT.send(request(src, PHONE, "image/png").build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertEquals("image/png", contentType(image));
        BufferedImage logo = ImageIO.read(new ByteArrayInputStream(image.body()));
        assertEquals(32, logo.getWidth());
        assertEquals(32, logo.getHeight());
    }

    @Test
    void linkedStyleSheetUnderAppsAppliesOnTheDeviceOfItsMedium() throws Exception {
        Path page = APPS.resolve("linked-test.xhtml"), sheet = APPS.resolve("linked-test.css");
        // The stylesheet sets a grid display with a grid-cells property, and the link limits it to
        // the handheld medium.
        Files.writeString(sheet, "div { display: grid; _orcl-grid-cells: 2 }");
        Files.writeString(page, "<html xmlns='http://www.w3.org/1999/xhtml'"
                + " profile='http://xmlns.oracle.com/ias/dtds/xhtml+xforms/0.9.0/xhtml'><head><title>T</title>"
                + "<link rel='stylesheet' type='text/css' media='handheld' href='linked-test.css'/></head>"
                + "<body><div class='g'><p>A</p><p>B</p></div></body></html>");
        try {
            // the phone lays the div out as a grid; the desktop keeps it
            assertFalse(get("/apps/linked-test.xhtml", PHONE, MP).body().contains("<div class=\"g\">"));
            assertTrue(get("/apps/linked-test.xhtml", DESKTOP, "text/html").body().contains("<div class=\"g\">"));
        } finally {
            Files.delete(page);
            Files.delete(sheet);
        }
    }

    @Test
    void submittedFormGetsTheNextPageAndItsLinksKeepTheSession() throws Exception {
        HttpResponse<String> form = get("/apps/order.xhtml", DESKTOP, "text/html");
        String action = first("<form method=\"post\" action=\"([^\"]*)\"", form.body());
        String sid = first("PAsid=(\\d+)", action);
        String fields = "";
        // Each labelled input is found by its label text and given a value, and the pairs are
        // joined with & into a urlencoded body.
        String[][] values = {{"Name", "Ann"}, {"City", "Boston"}, {"Date", "2026-12-24"}, {"Count", "2"}};
        for (String[] v : values)
            fields += first(v[0] + " <input name=\"(XF\\d+)\"", form.body()) + "=" + v[1] + "&";
        fields += first("Size <select name=\"(XF\\d+)\"", form.body()) + "=large&";
        // The submit button's own name=value pair is sent as well, choosing the Send action.
        fields += first("<input type=\"submit\" name=\"(XF\\d+)\" value=\"Send\"", form.body()) + "=Send";
        HttpResponse<String> next = CLIENT.send(request(action, DESKTOP, "text/html")
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(fields)).build(), HttpResponse.BodyHandlers.ofString());
        assertTrue(next.body().contains("<h1>Thank you</h1>"), next.body());

        // the link is cached in the session: PAckey stands for the page's URL
        String home = first("<a href=\"([^\"]*)\">Home</a>", next.body());
        // The link in the next page must keep the session id taken from the form's action.
        assertEquals(sid, first("PAsid=(\\d+)", home));
        assertTrue(home.startsWith(server.getBaseUrl() + "/apps/index.xhtml?"), home);
        HttpResponse<String> back = get(home, DESKTOP, "text/html");
        assertTrue(back.body().contains("<h1>Welcome</h1>"), back.body());
        // an empty cache key stands for no cached page
        HttpResponse<String> empty = get("/apps/index.xhtml?PAckey=", DESKTOP, "text/html");
        assertTrue(empty.body().contains("<h1>Welcome</h1>"), empty.body());
    }

    @Test
    void submissionAnsweredWithAnImageGetsTheImage() throws Exception {
        HttpResponse<String> form = get("/apps/order.xhtml", DESKTOP, "text/html");
        String action = first("<form method=\"post\" action=\"([^\"]*)\"", form.body());
        // Presses the Logo button instead of Send, and the answer must be the PNG file itself,
        // passed through unchanged.
        String logo = first("<input type=\"submit\" name=\"(XF\\d+)\" value=\"Logo\"", form.body());
        HttpResponse<byte[]> r = CLIENT.send(request(action, DESKTOP, "text/html,image/png")
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(logo + "=Logo")).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals("image/png", contentType(r));
        assertArrayEquals(Files.readAllBytes(APPS.resolve("logo.png")), r.body());
    }

    @Test
    void contentRetrieverFetchesAndTranscodesAPageWithItsRefererAndLinksThroughTheRetriever() throws Exception {
        HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String[] seen = new String[2];
        origin.createContext("/news.mp", exchange -> {
            seen[0] = exchange.getRequestURI().getRawQuery();
            seen[1] = exchange.getRequestHeaders().getFirst("Referer");
            byte[] page = Files.readAllBytes(APPS.resolve("phone.mp"));
            exchange.getResponseHeaders().set("Content-Type", MP);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        origin.start();
        try {
            int port = origin.getAddress().getPort();
            // The path /xproxy/http/host/port/path names the origin page. day=1 reaches it as the
            // query, while PAreferer is taken off and sent as the Referer header.
            HttpResponse<String> r = get("/xproxy/http/127.0.0.1/" + port + "/news.mp?day=1&PAreferer=http://127.0.0.1/from",
                    DESKTOP, "text/html");
            assertEquals("day=1", seen[0]);
            assertEquals("http://127.0.0.1/from", seen[1]);
            assertTrue(contentType(r).startsWith("text/html"), contentType(r));
            assertTrue(r.body().contains("<p>Sunny today.</p>"), r.body());
            String home = first("<a href=\"([^\"]*)\">Home</a>", r.body());
            // Links in the fetched page are rewritten to go back through /xproxy with a session
            // and cache key.
            assertTrue(home.matches("/xproxy\\?PAsid=\\d+&PAckey=\\d+!"), home);
        } finally {
            origin.stop(0);
        }
    }

    @Test
    void logFileViewerShowsTheLog() throws Exception {
        get("/apps/notes.txt", DESKTOP, "text/plain");
        // The page requested just before must show up in the log, along with the startup line.
        HttpResponse<String> r = get("/log", DESKTOP, "text/plain");
        assertEquals(200, r.statusCode());
        assertTrue(contentType(r).startsWith("text/plain"), contentType(r));
        assertTrue(r.body().contains("Starting up WDK"), r.body());
        assertTrue(r.body().contains("/apps/notes.txt"));
    }

    @Test
    void appsBrowserListsTheAppsDirectoryTheFilterSetUp() throws Exception {
        AppsBrowser browser = new AppsBrowser();
        // Canonical paths let a relative and an absolute form of the same directory compare equal.
        assertEquals(APPS.toFile().getCanonicalPath(), Path.of(browser.getAbsolutePath()).toFile().getCanonicalPath());
        assertTrue(Arrays.asList(browser.getApplications()).contains("hello.mxml"));
    }

    @Test
    void unknownDeviceAndBrokenPageGetAnError() throws Exception {
        // An unknown user agent with an Accept type that nothing takes ends in a 500.
        assertEquals(500, get("/apps/index.xhtml", "Unknown/1.0", "foo/bar").statusCode());
        HttpResponse<String> broken = get("/apps/broken.mxml", DESKTOP, "text/html");
        assertEquals(500, broken.statusCode());
        // A page that is not well-formed XML gets a 500 whose body names the problem.
        assertTrue(broken.body().contains("The result returned by the application is not well-formed XML."), broken.body());
    }
}
