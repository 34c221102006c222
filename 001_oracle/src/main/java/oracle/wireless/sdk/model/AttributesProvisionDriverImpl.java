/*
 * Drives provisioning by running the HTTP header provider once for each dynamic attribute listed
 * in the shared metadata. A single eagerly built instance is handed out by getInstance; it holds
 * no fields, so concurrent requests share no mutable state through it, and each attribute gets its
 * own provider call.
 */
package oracle.wireless.sdk.model;

import oracle.panama.model.RtDevice;

/**
 * Provisions a device based on HTTP headers in the request.
 */
public class AttributesProvisionDriverImpl implements AttributesProvisionDriver {

    private AttributesProvisionDriverImpl() { }

    private static final AttributesProvisionDriverImpl instance = new AttributesProvisionDriverImpl();
    public static final AttributesProvisionDriver getInstance() {
      return instance;
    }

    public void provision(AttributesProvisionContext ctxt, RtDevice rtDevice)
    {
        DeliveryContextMetaData metaData = ctxt.getMetaData();
        DeliveryContextAttributeMetaData[] dynamicDcamds = metaData.getDynamicAttributesMetaData();
        for (int i = 0; i < dynamicDcamds.length; i++) {
            DeliveryContextAttributeMetaData dynamicDcamd = dynamicDcamds[i];
            AttributesProvider hook = new AttributesProviderHttpImpl();
            hook.provision(ctxt, rtDevice, dynamicDcamd);
        }
    }
}
