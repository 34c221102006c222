// Stand-in for the maker's image library (not served by a registry): converts an image for a
// wireless device through javax.imageio. Only the members the image adaptation code calls.
package oracle.ord.media.img;

import com.sun.media.jai.codec.SeekableStream;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class CvtCore {

    /** The stand-in always converts in the caller (the servlet), so there is nothing to switch. */
    public static void setClientSide(boolean value) {
    }

    /**
     * Reads an image, scales it to width x height (with keepRatio the image fits inside the size
     * asked; a size of 0 or less is not given, but both 0 leave nothing to draw and throw), reduces it to the content format (for
     * example MONOCHROME, 8BITGRAY, 4BITLUTGRAY, 8BITLUT, 4BITBIPLUT, 24BITRGB; null takes the
     * file format's default) and writes it in the file format (WBMP, GIFF, JFIF, PNGF, BMPF, TIFF).
     */
    public static ImgProps convertForWireless(SeekableStream in, int width, int height,
                                              boolean keepRatio, String fileFormat,
                                              String contentFormat, OutputStream out)
        throws IOException {
        String writerFormat = writerFormat(fileFormat);
        if (width == 0 && height == 0) {
            throw new IOException("The image size is 0 x 0");
        }
        BufferedImage src = ImageIO.read(in);
        if (src == null) {
            throw new IOException("The image format is not recognized");
        }
        int w = src.getWidth();
        int h = src.getHeight();
        if (width > 0 && height > 0) {
            if (keepRatio) {
                double scale = Math.min((double) width / w, (double) height / h);
                w = (int) Math.round(w * scale);
                h = (int) Math.round(h * scale);
            } else {
                w = width;
                h = height;
            }
        } else if (width > 0) {
            h = keepRatio ? (int) Math.round((double) h * width / w) : h;
            w = width;
        } else if (height > 0) {
            w = keepRatio ? (int) Math.round((double) w * height / h) : w;
            h = height;
        }
        w = Math.max(w, 1);
        h = Math.max(h, 1);

        // Scale onto an opaque RGB image with a white background.
        BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                           RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, Color.WHITE, null);
        g.dispose();

        String cf = contentFormat(writerFormat, contentFormat);
        BufferedImage target = reduce(rgb, cf);
        if (!ImageIO.write(target, writerFormat, out)) {
            throw new IOException("No writer for " + fileFormat + " " + cf);
        }
        out.flush();
        return new ImgProps(cf, w, h);
    }

    private static String writerFormat(String fileFormat) throws IOException {
        String ff = fileFormat == null ? "" : fileFormat.toUpperCase();
        if (ff.equals("WBMP")) return "wbmp";
        if (ff.equals("GIFF")) return "gif";
        if (ff.equals("JFIF")) return "jpeg";
        if (ff.equals("PNGF")) return "png";
        if (ff.equals("BMPF")) return "bmp";
        if (ff.equals("TIFF")) return "tiff";
        throw new IOException("Unsupported file format " + fileFormat);
    }

    /** The content format the file format can hold that is nearest to the one asked. */
    private static String contentFormat(String writerFormat, String asked) {
        String cf = asked == null ? "" : asked.toUpperCase();
        int bits = bits(cf);
        boolean gray = cf.indexOf("GRAY") >= 0;
        boolean lut = cf.indexOf("LUT") >= 0;
        if (writerFormat.equals("wbmp") || cf.equals("MONOCHROME") || bits == 1) {
            return writerFormat.equals("jpeg") ? "8BITGRAY" : "MONOCHROME";
        }
        if (writerFormat.equals("jpeg")) {
            return gray ? "8BITGRAY" : "24BITRGB";
        }
        if (writerFormat.equals("gif") && !lut) {
            // GIF holds palette images only.
            return gray ? "8BITLUTGRAY" : "8BITLUT";
        }
        if (cf.length() == 0 || bits > 8) {
            return "24BITRGB";
        }
        bits = bits == 2 || bits == 4 ? bits : 8;
        if (gray) {
            return lut ? bits + "BITLUTGRAY" : "8BITGRAY";
        }
        return bits + "BITLUT";
    }

    /** The leading number of bits of a content format such as 4BITLUT, or 0. */
    private static int bits(String cf) {
        int i = 0;
        while (i < cf.length() && Character.isDigit(cf.charAt(i))) {
            i++;
        }
        return i > 0 && cf.startsWith("BIT", i) ? Integer.parseInt(cf.substring(0, i)) : 0;
    }

    private static BufferedImage reduce(BufferedImage rgb, String cf) {
        int w = rgb.getWidth();
        int h = rgb.getHeight();
        BufferedImage out;
        if (cf.equals("24BITRGB")) {
            return rgb;
        } else if (cf.equals("MONOCHROME")) {
            out = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
        } else if (cf.equals("8BITGRAY")) {
            out = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        } else if (cf.equals("8BITLUT")) {
            out = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED);
        } else {
            int bits = bits(cf);
            boolean gray = cf.endsWith("GRAY") || bits == 2;
            int size = 1 << bits;
            byte[] r = new byte[size];
            byte[] gr = new byte[size];
            byte[] b = new byte[size];
            for (int i = 0; i < size; i++) {
                if (gray) {
                    r[i] = gr[i] = b[i] = (byte) (i * 255 / (size - 1));
                } else {
                    // 4 bits: 2 levels of red and blue, 4 of green
                    r[i] = (byte) ((i >> 3) * 255);
                    gr[i] = (byte) (((i >> 1) & 3) * 85);
                    b[i] = (byte) ((i & 1) * 255);
                }
            }
            if (gray) {
                // Colours drawn straight onto a gray palette may come out black: draw their gray.
                rgb = reduce(rgb, "8BITGRAY");
            }
            IndexColorModel icm = new IndexColorModel(bits, size, r, gr, b);
            out = new BufferedImage(w, h, bits == 8 ? BufferedImage.TYPE_BYTE_INDEXED
                                    : BufferedImage.TYPE_BYTE_BINARY, icm);
        }
        Graphics2D g = out.createGraphics();
        g.drawImage(rgb, 0, 0, null);
        g.dispose();
        return out;
    }
}
