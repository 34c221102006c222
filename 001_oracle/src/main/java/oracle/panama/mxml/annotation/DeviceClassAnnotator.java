package oracle.panama.mxml.annotation;

import oracle.panama.mxml.MDevice;
import oracle.panama.mxml.MDocumentContext;

import org.w3c.dom.Element;

/**
 * An MAnnotator that verifies if the current element is
 * allowed for the current device category.
 *
 */
public class DeviceClassAnnotator extends MAnnotator {

    /**
     * Annotates an Element.
     *
     * @param context  An MAnnotatorContext.
     * @param element  An Element.
     * @return         If the element is not allowed return false.
     */
    public boolean annotate(MAnnotatorContext context,
                            Element element) throws MAnnotationException {
        boolean rv = true;
        String deviceClasses = element.getAttribute("deviceclass");
        // A missing or empty deviceclass attribute allows the element on every device.
        if (deviceClasses != null && deviceClasses.length() > 0) {
            MDocumentContext documentContext = context.getDocumentContext();
            MDevice device = documentContext.getDevice();
            String deviceCategory = device.getDeviceCategoryName();
            // This is a substring test, not a list lookup, so category "A" also matches an
            // attribute "AB". Returning false makes the chain drop the element together with its
            // subtree.
            if (deviceClasses.indexOf(deviceCategory) == -1) {
                rv = false;
                // this element is not allowed for this device
                // element will be deleted from the document in the MAnnotatorsChain class
            }
        }
        return rv;
    }
}
