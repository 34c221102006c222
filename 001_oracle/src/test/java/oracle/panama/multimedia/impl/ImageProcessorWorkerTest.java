/*
 * Checks that ImageProcessorWorker builds image URLs that the web app's /image servlet can serve.
 * A throwaway HttpServer on a free loopback port serves a blank 200x100 PNG. The worker gets the
 * servlet's base URL and that PNG's address, and each URL it returns is fetched, decoded and
 * measured. The first call gets back a url= query. The second call, with a document size limit,
 * gets back an id= query that names a conversion prepared beforehand.
 */
package oracle.panama.multimedia.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.imageio.ImageIO;

import oracle.panama.multimedia.ImageRequest;
import oracle.wireless.sdk.WebAppServer;

import org.junit.jupiter.api.Test;

/** The image URLs the SDK builds for a device, answered by the web app's /image servlet. */
class ImageProcessorWorkerTest {

    /**
     * Fetches one servlet URL and decodes the body with ImageIO. It insists on status 200 and a
     * GIF content type, the first entry of the preferences, so a URL that handed back the PNG
     * unchanged fails here.
     */
    private static BufferedImage fetch(String url) throws Exception {
        HttpResponse<byte[]> response = HttpClient.newHttpClient().send(
            HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, response.statusCode(), url);
        assertEquals("image/gif", response.headers().firstValue("Content-Type").orElse(null));
        return ImageIO.read(new ByteArrayInputStream(response.body()));
    }

    @Test
    void buildsUrlsTheImageServletAnswers() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank RGB image is enough, since only the converted dimensions are checked.
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system pick a free port, and the URL given to the worker reads it back
        // from getAddress.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/pic.png", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        try (WebAppServer app = new WebAppServer()) {
            String servlet = app.getBaseUrl() + "/image?";
            ImageRequest request =
                new ImageRequest("http://127.0.0.1:" + images.getAddress().getPort() + "/pic.png");
            String[] preferences = { "image/gif", "image/png" };
            ImageProcessorWorker worker = new ImageProcessorWorker();

            // A 120x80 colour screen: the image fits 95x75, keeping its ratio.
            String url = worker.process(servlet, request, true, true, false, 8, 120, 80,
                                        "microbrowser", 0, preferences).getURL();
            assertTrue(url.startsWith(servlet + "url="), url);
            BufferedImage image = fetch(url);
            // The width bound is the tighter one (95/200 = 0.475 against 75/100 = 0.75), so the
            // 100-pixel height scales to 47.5, which comes back as 48.
            assertEquals(95, image.getWidth());
            assertEquals(48, image.getHeight());

            // A small maximum document size prepares the conversion and hands back its id.
            String prepared = worker.process(servlet, request, true, false, false, 1, 120, 80,
                                             "microbrowser", 3000, preferences).getURL();
            // The id may be negative, hence the optional minus sign, and fetching it must still
            // give the 95-pixel width of the first call.
            assertTrue(prepared.matches(".*/image\\?id=-?\\d+"), prepared);
            assertEquals(95, fetch(prepared).getWidth());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the image server's port
            // bound.
            images.stop(0);
        }
    }
}
