/*
 * Carries the content element, device and context path passed to a PreTransformer's process call;
 * the constructor sets all three, and the getters return them.
 */
package oracle.panama.rt.xform;

import oracle.panama.model.Device;

import org.w3c.dom.Element;

public class PreTransformerContext {

    Element content;

    Device  device;

    String contextPath;     

    /**
     * Stores each argument as given, with no null checks, so any getter may return null.
     */
    public PreTransformerContext(Element content_p, Device device_p, String contextPath_p) {
        super();
        content = content_p;
        device = device_p;
        contextPath = contextPath_p;
    }

    public Element getContent() {
        return content;
    }

    public Device getDevice() {
        return device;
    }
    
    public String getContextPath()
    {
        return contextPath;
    }
}
