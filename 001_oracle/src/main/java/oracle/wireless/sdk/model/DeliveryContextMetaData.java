/*
 * Lists all dynamic attribute descriptions and finds one by name.
 */
package oracle.wireless.sdk.model;

public interface DeliveryContextMetaData {
  public DeliveryContextAttributeMetaData[] getDynamicAttributesMetaData();
  public DeliveryContextAttributeMetaData lookupAttributeMetaData(String name);
}
