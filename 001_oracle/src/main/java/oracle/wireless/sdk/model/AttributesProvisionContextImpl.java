/*
 * Carries the device's HTTP request through a provisioning run and hands out the shared metadata
 * singleton, which is loaded on first use.
 */
package oracle.wireless.sdk.model;

import javax.servlet.http.HttpServletRequest;

public class AttributesProvisionContextImpl implements AttributesProvisionContext {
    private HttpServletRequest request;

    public AttributesProvisionContextImpl(HttpServletRequest request) {
        this.request = request;
    }

    public DeliveryContextMetaData getMetaData() {
        return DeliveryContextMetaDataImpl.getInstance();
    }

    public HttpServletRequest getRequest() {
        return this.request;
    }
}
