package oracle.wireless.sdk.model;

import javax.servlet.http.HttpServletRequest;

/**
 * Represents the context in which an instance of a class that implements
 * the AttributesProvisionDriver interface is executed.
 *
 * A Provisioning Framework client uses the AttributesProvisionContext
 * interface to access information available in the context when the
 * driver is executed.
 *
 * A AttributesProvisionContext instance is created by the Provisioning
 * Framework client. Please see the PDK documentation for information on
 * how to build a Provisioning Framework client.
 */
public interface AttributesProvisionContext {


  /**
   * Returns the HttpServletRequest encapsulating the HTTP request from
   * the device which is being provisioned.
   *
   * @return   a {@code HttpServletRequest} object that encapsulates the
   *           HTTP request from the device being provisioned.
   */
  public HttpServletRequest getRequest();

  /**
   * Returns a DeliveryContextMetaData instance.
   *
   * @return    a {@code DeliveryContextMetaData} object that supplies
   *            meta-data for attributes that the provisioning driver
   *            should set during provisioning.
   */
  public DeliveryContextMetaData getMetaData();
}
