package oracle.panama.mxml.annotation;

import oracle.panama.mxml.MResponse;
import oracle.panama.xhtml.view.processors.IaswHrefProcessor;

import org.w3c.dom.Element;

/**
 * An Annotator that encodes all absolute URLs in the document for the middle tier
 */
public class IaswHrefAnnotator extends MAnnotator {

    /**
     * Its presence, with any non-empty value, stops createIaswURL from adding the "nop" marker.
     */
    public static final String ATTR_SECURE = "secure";
    public static final String ATTR_NOOP = "nop";

    public boolean annotate(MAnnotatorContext context,
                            Element element) throws MAnnotationException {
        String tagName = element.getTagName();
        // SimpleResult only gets servicehome; its own target and src are not encoded.
        if ("SimpleResult".equals(tagName)) {
            // servicehome should be set to the middle tier url
            MResponse response = context.getDocumentContext().getResponse();
            String midTierURL = response.getMidTierURL(context, element);
            element.setAttribute("servicehome", midTierURL);
        } else if ("SimpleEmail".equals(tagName) || "SimplePhone".equals(tagName)) {
            // simple email & phone result elements should not be processed
        } else {
            String target = element.getAttribute("target");
            if (target != null && target.length() > 0) {
                target = createIaswURL(context, element,
                        "target", target);
                element.setAttribute("target", target);
            }
            String src = element.getAttribute("src");
            // A SimpleImage keeps its src unchanged; only its target is encoded.
            if (src != null && src.length() > 0
                    && !"SimpleImage".equals(tagName)) {
                src = createIaswURL(context, element,
                        "src", src);
                element.setAttribute("src", src);
            }
        }
        return true;
    }

    /**
     * Creates an Absolute URL encoded for the middle tier.
     */
    private String createIaswURL(MAnnotatorContext context,
                                 Element element, String attrName,
                                 String absuri) {
        // The lowercased copy is used only for the prefix test; encodeURL receives the string as
        // written.
        String absuriTmp = absuri.toLowerCase();
        String iaswuri = null;
        if (absuriTmp.startsWith(IaswHrefProcessor.PROTOCOL_HTTP)
                || absuriTmp.startsWith(IaswHrefProcessor.PROTOCOL_HTTPS)) {
            // encode this URL for the middle tier only if it is an http or a https url;
            MResponse response = context.getDocumentContext().getResponse();
            iaswuri = response.encodeURL(context, element, attrName, absuri);
        } else {
            iaswuri = absuri;
        }

        // The marker is set for every processed attribute, whether or not it was encoded, unless
        // "secure" is non-empty.
        String secureStr = element.getAttribute(ATTR_SECURE);
        if (secureStr == null || secureStr.length() == 0) {
            element.setAttribute(IaswHrefAnnotator.ATTR_NOOP,
                    "true");
        }
        return iaswuri;
    }

}
