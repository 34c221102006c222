package oracle.wireless.sdk.model;

import java.io.StringReader;
import java.util.List;
import java.util.Vector;

import oracle.panama.model.DeliveryContextAttribute;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Delivery context attribute held only in memory. Values live in a list, and the id, version and
 * XML serialisation operations throw UnsupportedOperationException.
 */
public 
class TransientDeliveryContextAttributeImpl 
  implements DeliveryContextAttribute {

  private DeliveryContextAttributeMetaData metaData = null;
  private Element elem = null;
  private List values = new Vector();

  /**
   * metaData must be non-null because getName and the is* type tests dereference it without
   * checking.
   */
  public TransientDeliveryContextAttributeImpl(DeliveryContextAttributeMetaData metaData) {
    if(metaData==null)
      throw new NullPointerException("metaData parameter can not be null!");
    this.metaData = metaData;
  }

  /**
   * Gets the metadata of this delivery context attribute.
   *
   * @return The DeliveryContextAttributeMetaData object describing the value type, etc of this 
   * attribute. 
   */
  public DeliveryContextAttributeMetaData getMetaData() {
    return metaData;
  }

  /**
   * Not supported by this transient attribute.
   * 
   * @throws UnsupportedOperationException always.
   */
  public String getVersion() {
    throw new UnsupportedOperationException("This method should never be invoked!");
  }

  /**
   * Sets the metadata of this delivery context attribute. Throws NullPointerException if the
   * currently held metadata is null.
   *
   * @param metadata DeliveryContextAttributeMetaData object
   */
  public void setDeliveryContextAttributeMetaData(DeliveryContextAttributeMetaData metadata) {
    if(metaData==null)
      throw new NullPointerException("metaData parameter can not be null!");
    this.metaData= metadata;
  }

  /**
   * Not supported by this transient attribute.
   * 
   * @throws UnsupportedOperationException always.
   */
  public void setVersion(String version) {
    throw new UnsupportedOperationException("This method should never be invoked!");
  }


  /**
   * Not supported by this transient attribute.
   *
   * @throws UnsupportedOperationException always.
   */
  public Element toXML(Document document) {
    throw new UnsupportedOperationException("This method should never be invoked!");
  }

  /**
   * Adds a value to this delivery context attribute whose value is of a composite type 
   * (anything other than string, numberic, or boolean.) 
   *
   * @param A value to be added.
   */
  public void addValue(String value) {
    values.add(value);
  }

  /**
   * Gets a boolean value of the delivery context attribute with. Note that this method will return 
   * false if the value of delivery context attribute is "false" or "0".
   *
   *@return A boolean value for the delivery context value
   */
  public boolean getBoolean() {

    // Only the first value counts. "true" in any letter case gives true, and so does "1" with
    // surrounding whitespace ignored. For example " 1 " gives true, but " true" gives false
    // because Boolean.valueOf does not trim. No values gives false.
    if (values.size()>0) {
      String valueStr=(String) values.get(0);
      return Boolean.valueOf(valueStr).booleanValue() || "1".equals(valueStr.trim());
    } else
      return false;
  }  

    /**
   * Gets a XML Element Object for the delivery context attribute with 
   * compound values. 
   *
   */
  public Element getXMLElement() {
      // With no values, getString returns "". That is not well-formed XML, so the parse fails and
      // the catch block yields null.
      String xml = getString();
      StringReader reader = null;
      if (null != xml)
      { 
        try
        {
          reader = new StringReader(xml);
          DOMParser parser = new DOMParser();
          // Whitespace text nodes are kept, so the returned element mirrors the stored markup.
          parser.setPreserveWhitespace(true);
          parser.parse(reader);
          Document configDoc = parser.getDocument();
          return configDoc.getDocumentElement();
        }
        catch (Exception ex)
        { 
            // Parse and read failures come back as null, so callers cannot tell malformed XML from
            // an absent value.
            return null;
        }
        finally
        {
          if (null != reader)
            reader.close();
        }
      }
    return null;
  }


  /**
   * Not supported by this transient attribute.
   *
   * @throws UnsupportedOperationException always.
   */
  public Long getId() {
    throw new UnsupportedOperationException("This method should never be invoked!");
  }


  /**
   * Gets a list of string of the delivery context attribute with.
   *
   * @return A list of string for the delivery context attribute.
   */
  public String[] getListOfString() {
    // Values come back in insertion order. An empty list gives an empty array, not null.
    return (String[])values.toArray(new String[0]);
  }

  /**
   * Gets the top-level label of this DeliveryContextAttribute, e.g., bearer, region, etc. 
   *
   * @return The top-level label of this DeliveryContextAttribute object. 
   */
  public String getName() {
    return getMetaData().getName();
  }

  /**
   * Gets a string value of the delivery context attribute with.
   *
   * @return A string value of this delivery context attribute.
   */
  public String getString() {
    // Returns an empty string, not null, when no value has been added.
    return values.size()>0? (String) values.get(0) : "";
  }

  /**
   * Tests whether the value of this DeliveryContextAttribute is boolean.
   *
   * @return A boolean value indicating if the value of this delivery context attribute is a boolean or not.
   */
  public boolean isBoolean() {
    // Enum-typed attributes report false from isBoolean, isListOfString and isString, whatever
    // their base type name is.
    if(getMetaData().getValueType().isEnumType()) {
      return false;
    }
    return "boolean".equalsIgnoreCase(getMetaData().getValueType().getType());
  }

  /**
   * Tests whether the value of this DeliveryContextAttribute is a list of string or not.
   *
   * @return A boolean value indicating if the value of this delivery context attribute is a list of string or not.
   */
  public boolean isListOfString() {
    if(getMetaData().getValueType().isEnumType()) {
      return false;
    }
    return "string[]".equalsIgnoreCase(getMetaData().getValueType().getType());
  }

  /**
   * Tests whether the value of this DeliveryContextAttribute is an ordered set or an unordered set.
   *
   * @return A boolean value indicating if the value of this DeliveryContextAttribute is an ordered set or
   * an unordered set.
   */
  public boolean isOrdered() {
    // Values are held in a list in insertion order.
    return true;
  }

  /**
   * Removes a value to this delivery context attribute whose value is of a composite type 
   * (anything other than string, numberic, or boolean.) 
   *
   * @param A value to be removed.
   */
  public void removeValue(String value) {
    // Removes only the first equal entry, so duplicates added through addValue remain.
    values.remove(value);
  }
  /**
   * Sets a data of this delivery context attribute whose value is a String[]
   *
   * @param values A String array to be set.
   */
   public void setValues(String[] values) {
     // Replaces the held values rather than appending to them. The array must be non-null, and
     // null elements are stored as they are.
     this.values.clear();
     for(int i=0; i<values.length; i++) {
       String value= values[i];
       this.values.add(value);
     }
   }
 
  /**
   * Tests whether the value of this DeliveryContextAttribute is a string or not.
   *
   * @return A boolean value indicating if the value of this delivery context attribute is a string or not.
   */
  public boolean isString() {
    if(getMetaData().getValueType().isEnumType()) {
      return false;
    }
    return "string".equalsIgnoreCase(getMetaData().getValueType().getType());
  }

  /**
   * Tab, then the name, then the value list, e.g. "\tbearer[a, b]". The name part is left out when
   * metaData is null.
   */
  public String toString() {
    StringBuffer sb= new StringBuffer();
    if(metaData!=null)
      sb.append("\t").append(metaData.getName());
    sb.append(values.toString());
    return sb.toString();
  }
}
