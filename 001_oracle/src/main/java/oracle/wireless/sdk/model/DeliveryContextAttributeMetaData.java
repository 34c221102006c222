/*
 * Describes one dynamic attribute: its name, the XML element holding its provider rules, and its
 * value type.
 */
package oracle.wireless.sdk.model;

import oracle.panama.core.DeliveryContextValueType;

import org.w3c.dom.Element;

public interface DeliveryContextAttributeMetaData {
  public String getName();
  public Element getDynamicElement();
  public DeliveryContextValueType getValueType();
}
