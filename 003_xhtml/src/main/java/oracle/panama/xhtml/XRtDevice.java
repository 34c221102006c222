package oracle.panama.xhtml;

/**
 *
 * Run Time XDevice specialization.
 * 
 */
public interface XRtDevice extends XDevice
{   

  /**
   * Add a Delivery Context Attribute.
   * 
   * @param name attribute name
   * @param dcValue attribute value
   */
  public XDeliveryContextAttribute addXDeliveryContextAttribute(String name, String[] dcValue);

  /**
   * Add a Delivery Context Attribute.
   * 
   * @param name attribute name
   * @param dcValue single attribute value
   * 
   * @return XDeliveryContextAttribute : the new Delivery Context for this property.
   */
  public XDeliveryContextAttribute addXDeliveryContextAttribute(String name, String dcValue);
  /**
   * Add a Delivery Context Attribute.
   * 
   * @param name attribute name
   * @param dcValue single attribute value
   */
  public XDeliveryContextAttribute addXDeliveryContextAttribute(String name, int dcValue);
  /**
   * Add a Delivery Context Attribute.
   * 
   * @param name attribute name 
   * @param dcValue single attribute value
   */
  public XDeliveryContextAttribute addXDeliveryContextAttribute(String name, boolean dcValue);

  
  /**
   * 
   * @param name String
   * @return XDeliveryContextAttribute
   * @see XDevice#getXDeliveryContextAttribute(java.lang.String)
   */
  public XDeliveryContextAttribute	getXDeliveryContextAttribute(String name);
  
}
