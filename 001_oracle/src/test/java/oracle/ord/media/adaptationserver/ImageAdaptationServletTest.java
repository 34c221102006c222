/*
 * Runs the /image servlet end to end against a loopback JDK HttpServer that serves one generated
 * 200x100 picture as PNG and as JPEG. start builds and encodes the picture, binds the image server
 * and then creates the WebAppServer; stop shuts both down. Requests go through get, with a url
 * parameter from url pointing at the image server, and image checks the status and content type
 * and that ImageIO can decode the body. The tests cover conversion at set sizes, a kept aspect
 * ratio, passing an image through unchanged, multipart upload, prepare then fetch by id, size
 * limits and error answers.
 */
package oracle.ord.media.adaptationserver;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import oracle.wireless.sdk.WebAppServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The /image servlet in the web app, converting images served on loopback. */
class ImageAdaptationServletTest {

    private static WebAppServer app;
    private static HttpServer images;
    private static String imageBase;
    private static byte[] png;
    private static byte[] jpeg;
    private static final HttpClient client = HttpClient.newHttpClient();

    @BeforeAll
    static void start() throws Exception {
        // Red is x (0..199), green is 2y (0..198) and blue is the low byte of x*y, so every
        // channel stays within 0..255 and no shifted value spills into a neighbouring channel.
        BufferedImage src = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                src.setRGB(x, y, (x << 16) | (y * 2 << 8) | ((x * y) & 255));
            }
        }
        // Both encodings are kept, so the passthrough check can compare the returned bytes with
        // the JPEG that was served.
        png = encode(src, "png");
        jpeg = encode(src, "jpeg");
        images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only /pic.png and /pic.jpg exist; every other path gets an HTML 404 page, which the
            // missing-image case relies on.
            byte[] body = path.equals("/pic.png") ? png : path.equals("/pic.jpg") ? jpeg : null;
            if (body == null) {
                body = "<html>not here</html>".getBytes(StandardCharsets.US_ASCII);
                exchange.getResponseHeaders().set("Content-Type", "text/html");
                exchange.sendResponseHeaders(404, body.length);
            } else {
                // The type follows the extension, so the servlet is told which format it is
                // reading.
                exchange.getResponseHeaders().set("Content-Type",
                                                  path.endsWith(".png") ? "image/png" : "image/jpeg");
                exchange.sendResponseHeaders(200, body.length);
            }
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        images.start();
        // Holds scheme, host and port only; url appends the path.
        imageBase = "http://127.0.0.1:" + images.getAddress().getPort();
        app = new WebAppServer();
    }

    @AfterAll
    static void stop() throws Exception {
        app.close();
        images.stop(0);
    }

    private static byte[] encode(BufferedImage image, String format) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /**
     * The query follows "/image?" as given, so it starts without an ampersand. The body is kept as
     * bytes because it is binary.
     */
    private static HttpResponse<byte[]> get(String query) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(app.getBaseUrl() + "/image?" + query)).build(),
                           HttpResponse.BodyHandlers.ofByteArray());
    }

    /**
     * Encoded with UTF-8 so that the colons and slashes stay inside the one url parameter.
     */
    private static String url(String path) {
        return "url=" + URLEncoder.encode(imageBase + path, StandardCharsets.UTF_8);
    }

    /**
     * ImageIO.read returns null for bytes that no installed reader recognises, so assertNotNull
     * proves that the body really is a picture of that type.
     */
    private static BufferedImage image(HttpResponse<byte[]> response, String mimeType) throws Exception {
        assertEquals(200, response.statusCode());
        assertTrue(response.headers().firstValue("Content-Type").orElse("").startsWith(mimeType));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(response.body()));
        assertNotNull(image, mimeType);
        return image;
    }

    @Test
    void convertsPngAndJpegToGifWbmpAndJpegAtTheAskedSize() throws Exception {
        for (String in : new String[] { "/pic.png", "/pic.jpg" }) {
            for (String mt : new String[] { "image/gif", "image/vnd.wap.wbmp", "image/jpeg" }) {
                // mr=false asks for exactly 90x60, although that is 3:2 and the source is 2:1.
                BufferedImage out = image(get(url(in) + "&w=90&h=60&mr=false&mt=" + mt), mt);
                assertEquals(90, out.getWidth(), in + " " + mt);
                assertEquals(60, out.getHeight(), in + " " + mt);
            }
        }
        // Keeping the ratio, the image fits inside the asked size.
        BufferedImage kept = image(get(url("/pic.png") + "&w=100&h=100&mt=image/gif&cf=MONOCHROME"),
                                   "image/gif");
        // With the ratio kept, 200x100 fits into 100x100 at a scale of min(100/200, 100/100) =
        // 0.5, which gives 100x50.
        assertEquals(100, kept.getWidth());
        assertEquals(50, kept.getHeight());
        // Asked in its own type and size, the image is sent as it is.
        assertArrayEquals(jpeg, get(url("/pic.jpg") + "&mt=image/jpeg").body());
    }

    @Test
    void convertsAnUploadedImage() throws Exception {
        // The multipart body is built by hand: three form fields, then the image part, each opened
        // by --boundary, and finally the closing --boundary--.
        String boundary = "----upload-boundary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String[] field : new String[][] { { "mt", "image/gif" }, { "w", "50" }, { "h", "25" } }) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0]
                        + "\"\r\n\r\n" + field[1] + "\r\n").getBytes(StandardCharsets.US_ASCII));
        }
        // The filename carries a Windows path. The expected Content-Disposition of pic.gif shows
        // the directory dropped and the extension changed to match image/gif.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; "
                    + "filename=\"C:\\photos\\pic.png\"\r\nContent-Type: image/png\r\n\r\n")
                   .getBytes(StandardCharsets.US_ASCII));
        body.write(png);
        // The CRLF before the closing delimiter belongs to the delimiter, not to the PNG data.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
        HttpResponse<byte[]> response = client.send(
            HttpRequest.newBuilder(URI.create(app.getBaseUrl() + "/image"))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(),
            HttpResponse.BodyHandlers.ofByteArray());
        BufferedImage out = image(response, "image/gif");
        assertEquals(50, out.getWidth());
        assertEquals(25, out.getHeight());
        assertEquals("attachment; filename=pic.gif",
                     response.headers().firstValue("Content-Disposition").orElse(null));
    }

    @Test
    void preparesThenServesByIdAndRefusesAnUnknownId() throws Exception {
        // With p=true the answer carries only an id, both in the OracleImgAdaptServletImgID header
        // and as the body text. A second request with id= returns the converted 40x20 PNG.
        HttpResponse<byte[]> prepared = get(url("/pic.jpg") + "&w=40&h=20&mt=image/png&p=true");
        assertEquals(200, prepared.statusCode());
        String id = prepared.headers().firstValue("OracleImgAdaptServletImgID").orElse(null);
        assertNotNull(id);
        assertEquals(id, new String(prepared.body(), StandardCharsets.US_ASCII).trim());

        BufferedImage out = image(get("id=" + id), "image/png");
        assertEquals(40, out.getWidth());
        assertEquals(20, out.getHeight());

        // The next integer after the issued id is expected to be unknown and to be answered with
        // 404.
        assertEquals(404, get("id=" + (Integer.parseInt(id) + 1)).statusCode());
    }

    @Test
    void aMaximumDocumentSizeGivesASmallerGif() throws Exception {
        String query = url("/pic.png") + "&w=200&h=100&mt=image/gif";
        // The limit is a third of the GIF's size at the full 200x100, so the servlet has to shrink
        // the picture to get under it.
        int limit = get(query).body().length / 3;
        HttpResponse<byte[]> small = get(query + "&mds=" + limit);
        image(small, "image/gif");
        assertTrue(small.body().length < limit, small.body().length + " >= " + limit);
        // A limit that no GIF meets ends in the error answer once nothing is left to shrink.
        assertEquals(404, get(url("/pic.png") + "&mt=image/gif&mds=10").statusCode());
    }

    @Test
    void aMaximumDocumentSizeWithoutAWidthOrHeightShrinksTheImagesOwnSize() throws Exception {
        // With no w or h, the only way to meet a 1500-byte limit is to go below the source's own
        // 200-pixel width.
        HttpResponse<byte[]> small = get(url("/pic.png") + "&mt=image/gif&mds=1500");
        BufferedImage out = image(small, "image/gif");
        assertTrue(small.body().length < 1500, small.body().length + " bytes");
        assertTrue(out.getWidth() < 200, out.getWidth() + " wide");
    }

    @Test
    void aMissingOrBadUrlGetsAnError() throws Exception {
        // Three error cases, each answered with 404: no url at all, a url that the image server
        // answers with 404, and a url that is not a URL.
        assertEquals(404, get("mt=image/gif").statusCode());
        assertEquals(404, get(url("/missing.png") + "&mt=image/gif&w=10").statusCode());
        assertEquals(404, get("url=nonsense&mt=image/gif").statusCode());
    }
}
