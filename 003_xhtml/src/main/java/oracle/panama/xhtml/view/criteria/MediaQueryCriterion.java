/*
 * Decides whether an element may be rendered by checking its media attribute against the current
 * device. test reads the attribute in the view namespace first, then falls back to the unqualified
 * attribute. A non-empty query and the context's device are passed to the shared media query
 * processor. One instance serves all callers.
 */
package oracle.panama.xhtml.view.criteria;

import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.mediaquery.MediaQueryProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ExtraConstants;
import oracle.panama.xhtml.view.RenderCriterion;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

public class MediaQueryCriterion implements RenderCriterion {

    private static MediaQueryProcessor mqProcessor = MediaQueryProcessor.getInstance();

    private static MediaQueryCriterion instance = new MediaQueryCriterion();

    public static MediaQueryCriterion getInstance()
    {
        return(instance);
    }

    private MediaQueryCriterion()
    {
        super();
    }

    public boolean test(AbstractViewRenderingContext context, XFormsAbstractElement element) throws XFormsException {
        boolean rv = true;
        //Get the media query if available
        String media = element.getAttributeNS(ViewConstants.MXML_NS_URI, ExtraConstants.ATTR_MEDIA);
        // An empty or missing namespaced attribute falls back to the plain media attribute, so
        // either form is accepted.
        if (media == null || media.length() == 0)
        {
            media = element.getAttribute(ExtraConstants.ATTR_MEDIA);
        }

        // With no query at all the element passes, because rv keeps its initial true.
        if (media != null && media.length() > 0)
        {
            XDevice device = context.getXDevice();
            try
            {
                rv = mqProcessor.eval(media, device);
            }
            catch (Exception ex)
            {
                // Any exception while evaluating the query rejects the element instead of
                // propagating.
                rv = false;
            }
        }

        return rv;
    }

}
