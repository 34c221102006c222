package oracle.wireless.sdk.model;

import oracle.panama.core.DeliveryContextValueType;
import oracle.panama.core.DeliveryContextValueTypeImpl;

import org.w3c.dom.Element;

/**
 * The meta data of one dynamic delivery context attribute, as read from a DCAM element of
 * deliveryContext.xml by DeliveryContextMetaDataImpl.
 */
public class DeliveryContextAttributeMetaDataImpl implements DeliveryContextAttributeMetaData {
  private String name;
  private Element element;
  private DeliveryContextValueTypeImpl valueType;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Element getDynamicElement() {
    return element;
  }

  public void setElement(Element element) {
    this.element = element;
  }

  public DeliveryContextValueType getValueType() {
    return valueType;
  }

  public void setValueType(DeliveryContextValueTypeImpl valueType) {
    this.valueType = valueType;
  }
}
