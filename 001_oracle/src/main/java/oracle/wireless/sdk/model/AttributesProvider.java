/*
 * Contract for filling one delivery-context attribute on a runtime device during provisioning,
 * guided by that attribute's metadata.
 */
package oracle.wireless.sdk.model;

import oracle.panama.model.RtDevice;

public interface AttributesProvider
{
  public void provision(AttributesProvisionContext ctxt,
                        RtDevice rtDevice,
                        DeliveryContextAttributeMetaData dcamd);
}
