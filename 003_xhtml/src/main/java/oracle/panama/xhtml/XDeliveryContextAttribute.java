package oracle.panama.xhtml;

import org.w3c.dom.Element;

/**
 *
 * Device Delivery Context Attribute.
 * Device attribute value can specify just one value, or a List of values.
 *
 * See DeviceAttr for the attribute names available.
 *
 */
public interface XDeliveryContextAttribute {  

  /**
   * The is-methods tell which getter matches the stored value: a single string, a boolean, or a
   * list.
   */
  public boolean    isString();
  public boolean    isBoolean();
  public boolean    isListOfString();

  public String     getString();
  public boolean    getBoolean();
  public String []  getListOfString();
  
  public Element    getXMLElement();
  public String     getName();
}
