package oracle.wireless.sdk.model;

import oracle.panama.model.RtDevice;

/**
 * Entry point for provisioning. Implementations set a device's delivery-context attributes from
 * the request carried by the context.
 */
public interface AttributesProvisionDriver
{
  /**
   * Provisions a device based on values of HTTP headers present in the
   * request.
   *
   * @param     ctxt          an {@code AttributesProvisionContext} object
   *                          that provides context for the
   *                          implementation of provisioning.
   * @param     rtDevice      the device which should be provisioned.
   *
   * @throws    NullPointerException if ctxt is null or rtDevice is null.
   */
  public void provision(AttributesProvisionContext ctxt, RtDevice rtDevice);

}
