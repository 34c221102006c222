package oracle.panama.mxml.annotation;

import java.net.MalformedURLException;
import java.net.URL;

import oracle.panama.mxml.MDocumentContext;

import org.w3c.dom.Element;

/**
 * An Annotator that adds the base URL to all relative URLs in the document
 *
 */
public class AbsHrefAnnotator extends MAnnotator {
    /**
     * Values starting with this prefix are treated as script and are never resolved against the
     * base URL.
     */
    public static final String BEGIN_SCRIPT = "%value ";


    /**
     * In the default chain this runs before IaswHrefAnnotator, so target and src are already
     * absolute when they are encoded for the middle tier. Always returns true, so no element is
     * removed here.
     */
    public boolean annotate(MAnnotatorContext context,
                            Element element) throws MAnnotationException {
        String tagName = element.getTagName();
        if ("SimpleEmail".equals(tagName) || "SimplePhone".equals(tagName)) {
            // simple email & phone result elements should not be processed
            return true;
        }

        MDocumentContext documentContext = context.getDocumentContext();
        URL baseURL = documentContext.getBaseURL();
        if (baseURL == null) {
            // if base URL is not set there is no much sense to do this
            return true;
        }
        String target = element.getAttribute("target");
        if (target != null && target.length() > 0) {
            target = createAbsURL(context, element, target, baseURL);
            element.setAttribute("target", target);
        }
        String src = element.getAttribute("src");
        if (src != null && src.length() > 0) {
            src = createAbsURL(context, element, src, baseURL);
            element.setAttribute("src", src);
        }
        return true;
    }

    /**
     * Creates an Absolute URL.
     *
     * @throws MAnnotationException if the URL cannot be resolved against the base URL
     */
    private static String createAbsURL(MAnnotatorContext context,
                                       Element element, String url,
                                       URL base) throws MAnnotationException {
        String absurl = null;
        if (url == null || url.length() == 0) {
            absurl = url;
        } else if (url.startsWith(BEGIN_SCRIPT)) {
            // Ignore script URL
            absurl = url;
        } else if (url.startsWith("#")) {
            // Ignore anchors referring to a location on the same page
            absurl = url;
        } else if (url.indexOf(':') > -1) {
            absurl = url;
            // ignore URLs with protocol part
        } else {
            URL absurlURL;
            try {
                absurlURL = new URL(base, url);
            } catch (MalformedURLException ex) {
                // Aborts annotation of the whole document; the chain rethrows it.
                throw new MAnnotationException(ex);
            }
            absurl = absurlURL.toExternalForm();
        }
        return absurl;
    }
}
