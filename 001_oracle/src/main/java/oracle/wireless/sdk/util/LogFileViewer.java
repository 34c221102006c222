/*
 * Serves the Logger's current log file to GET requests with caching disabled. init sets up the
 * shared Logger once and records whether the container is Tomcat. Under Tomcat the raw bytes go
 * out through getOutputStream and returnFile, compressed when Accept-Encoding allows. Otherwise
 * the file is decoded with the platform default charset and re-encoded through the response
 * writer.
 */
package oracle.wireless.sdk.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.panama.rt.util.CharacterTranscoder;

public class LogFileViewer extends HttpServlet {
    private boolean tomcat;
    private boolean initialized;
    private Logger logger;

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // Under the class lock, a repeat init on this instance skips the Logger setup and the
        // Tomcat check, though the message below still prints.
        synchronized(LogFileViewer.class) {
            if (initialized) {
                return;
            }
            initialized = true;
            ServletContext context = config.getServletContext();
            logger = Logger.getInstance();
            try {
                logger.init(context);
            } catch (IOException ex) {
                throw new ServletException(ex);
            }
            Class cl = config.getClass();
            String clName = cl.getName();
            tomcat = clName.startsWith("org.apache.tomcat");
        }

        System.out.println("[LogFileViewer] LogFileViewer initialized.");
    }

    public void destroy() {
        super.destroy();
        System.out.println("[LogFileViewer] LogFileViewer destroyed.");
    }

    public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
        // Together these stop both HTTP/1.1 and HTTP/1.0 caches from keeping a copy of the log.
        res.setHeader("Cache-Control", "no-store");
        res.setHeader("Pragma", "no-cache");
        res.setHeader("Expires", "0");

        if (tomcat) {
            doTomcatGet(req, res);
            return;
        }

        Logger logger = Logger.getInstance();
        File file = logger.getLogFile();
        // When the Logger writes to System.out or System.err its log file is null, and the reply
        // is 404 as for a missing file.
        if ((file == null) || (!file.exists()) || (!file.isFile())) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        String contentType = "text/plain";

        FileReader fr = new FileReader(file);
        try {
        // FileReader uses the platform default charset; mapping its Java name to an IANA name lets
        // the content type declare it.
        String javaEncoding = fr.getEncoding();
        String IANAEncoding = CharacterTranscoder.getIANAEncoding(javaEncoding);
        if ((IANAEncoding != null) && (IANAEncoding.length() > 0)) {
            contentType += ("; charset=" + IANAEncoding);
        }
        res.setContentType(contentType);
        // the writer takes the charset of the content type set above
        PrintWriter out = res.getWriter();

        BufferedReader in = new BufferedReader(fr);
        int ch = -1;
        while ((ch = in.read()) != -1) out.print((char) ch);
        in.close();
        out.flush();
        out.close();
        } finally {
            fr.close();
        }
    }

    public void doTomcatGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
        Logger logger = Logger.getInstance();
        File file = logger.getLogFile();
        if ((file == null) || (!file.exists()) || (!file.isFile())) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        OutputStream out = getOutputStream(req, res);
        String fileName = file.getName();
        String contentType = getServletContext().
                             getMimeType(fileName);
        if (contentType == null) {
            contentType = "text/plain; charset=ISO-8859-1";
        }
        res.setContentType(contentType);

        try {
            returnFile(file, out);
        } catch (IOException e) {
            res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                          "Problem sending file contents: " + e.getMessage());
        }
        // Closing the wrapper finishes the gzip trailer or zip entry; without it a compressed body
        // would be cut short.
        out.flush();
        out.close();
    }

    // Helper method to pass back the client's request for special encoding
    private static OutputStream getOutputStream(HttpServletRequest req,
                                                HttpServletResponse res)
    throws IOException {
        OutputStream out = null;

        String encodings = req.getHeader("Accept-Encoding");

        String contentEncoding = null;

        if (encodings != null) {
            encodings = encodings.toLowerCase();
            // The lowered header is searched for substrings, not parsed: "deflate, GZIP" selects
            // gzip, and gzip is preferred over compress when both appear.
            if (encodings.indexOf("gzip") != -1) {
                // "x-gzip" also contains "gzip", so a header listing x-gzip reaches this branch
                // and is answered with the x-gzip label.
                if (encodings.indexOf("x-gzip") != -1) {
                    contentEncoding = "x-gzip";
                }
                else {
                    contentEncoding = "gzip";
                }
                out = new GZIPOutputStream(res.getOutputStream());
            } else if (encodings.indexOf("compress") != -1) {
                if (encodings.indexOf("x-compress") != -1) {
                    contentEncoding = "x-compress";
                }
                else {
                    contentEncoding = "compress";
                }
                // For compress the body is written as a zip archive holding one entry, into which
                // returnFile's bytes go.
                out = new ZipOutputStream(res.getOutputStream());
                ((ZipOutputStream) out).putNextEntry(new ZipEntry("Zip Entry"));
            }
        }

        // No supported encoding, including a missing header, leaves the plain stream and sends no
        // Content-Encoding.
        if (contentEncoding==null) {
            // Client did not ask for a supported compression
            out = res.getOutputStream();
        } else {
            res.setHeader("Content-Encoding",contentEncoding);
        }
        return out;
    }

    private static void returnFile(File file, OutputStream out)
    throws IOException {
        FileInputStream fis = new FileInputStream(file);
        try {
        BufferedInputStream bis = new BufferedInputStream(fis);
        // The file is copied raw in 4096-byte blocks until read returns -1, so an empty file
        // writes nothing.
        int BUF_SIZE = 4096; //4Kb
        byte[] buf = new byte[BUF_SIZE];
        int fileLength = 0;
        int bytesRead = -1;
        while ((bytesRead = bis.read(buf)) != -1) {
            out.write(buf, 0, bytesRead);
            fileLength += bytesRead;
        }
        bis.close();
        fis.close();
        } finally {
            // The finally close also runs when the copy throws, so the file handle is released
            // before the IOException reaches doTomcatGet.
            fis.close();
        }
    }
}
