/*
 * Resolves the codebase and data URLs of an object-like view element to absolute form and records
 * them on the rendered element. process first works out the codebase. A value containing a colon
 * is taken as an absolute URL, and any other value is resolved against the current xml:base
 * context property. The absolute codebase is written back, either as an extra attribute or onto
 * codebase itself, depending on in-place annotation. That codebase URL then serves as the base for
 * resolving data, and the absolute data value is copied to a second extra attribute.
 */
package oracle.panama.xhtml.view.processors;

import java.net.MalformedURLException;
import java.net.URL;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ExtraConstants;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

public class UIObjectProcessor extends AbstractViewProcessor {

    private static UIObjectProcessor instance = new UIObjectProcessor();

    public static UIObjectProcessor getInstance() {
        return instance;
    }

    private UIObjectProcessor() {
    }

    public void init(AbstractViewRenderingContext context) throws XFormsException {
    }

    public void process(AbstractViewRenderingContext context,
                        XFormsAbstractElement source) throws XFormsException {
        XMLElement target = context.getCurrentElement();

        // Annotate codebase attr, if exists:
        URL codebase = annotateCodeBase(context, target);

        // Annotate data attr:
        AbsHrefProcessor.annotateAbsURI(context, target, codebase, "data");

        // For IASW, annotate data attr with absURI:
        String absdata = target.getAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_ABS_DATA);
        String iaswdata = absdata; // can add any transformation here
        setExtraAttribute(context, target, ExtraConstants.ATTR_IASW_DATA, iaswdata);
    }

    public void destroy(AbstractViewRenderingContext context) throws XFormsException {
    }

    /**
     * Annotate codebase attribute, if exists.
     */
    private URL annotateCodeBase(AbstractViewRenderingContext context, XMLElement target) throws XFormsException {

        URL codebaseURL;
        String codebase = target.getAttribute("codebase");
        if (codebase == null || codebase.length() == 0) {
            URL base = (URL) context.getProperty("xml:base");
            codebaseURL = base;
        }
        else {
            if (codebase.indexOf(':') > -1) { // absolute codebase
                try {
                    codebaseURL = new URL(codebase);
                }
                catch(MalformedURLException ex) {
                    throw new XFormsException(ex.getLocalizedMessage());
                }
            }
            else {
                URL base = (URL) context.getProperty("xml:base");
                try {
                    codebaseURL = new URL(base, codebase);
                }
                catch(MalformedURLException ex) {
                    throw new XFormsException(ex.getLocalizedMessage());
                }
            }
        }

        String abscodebase = codebaseURL.toExternalForm();
        // In-place mode overwrites the element's own codebase attribute; otherwise that attribute
        // stays untouched and the absolute form goes into an extra attribute.
        if (!(context.getInPlaceURLAnnotation())) {
            setExtraAttribute(context, target, ExtraConstants.ATTR_ABS_CODEBASE, abscodebase);
        }
        else {
            ViewUtil.setAttribute(context, target, "codebase", abscodebase);
        }

        return codebaseURL;
    }
}
