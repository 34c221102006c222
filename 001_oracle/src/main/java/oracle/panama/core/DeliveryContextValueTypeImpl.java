/*
 * Models a delivery-context value type as two parallel Vectors: values holds the type name or the
 * option values, and texts holds each option's display text. One value means a simple type and
 * more than one means an enumeration, so an object changes kind as options are added. Instances
 * convert to and from a "|"-separated string in which "$$" joins an option to its display text,
 * and to and from a DOM "type" element; fromXML builds that string and hands it to
 * deserializeFromString. equals and hashCode both compare the serialized string, and option labels
 * come from resource bundles cached per locale.
 */
package oracle.panama.core;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DeliveryContextValueTypeImpl implements DeliveryContextValueType
{
  /**
   * Enumerations never count as arrays; for a simple type, "string[]" gives true and "string"
   * gives false.
   */
  public boolean isArrayType()
  {
    if(isEnumType())
    {
      return false;
    }

    String type = getType().trim();
    if(type.endsWith("[]"))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public String getBaseType()
  {
    if(isArrayType())
    {
      String type = getType().trim();
      // lastIndexOf strips only the final brackets, so "int[][]" gives "int[]".
      return type.substring(0, type.lastIndexOf("[]"));
    }
    else
    {
      throw new IllegalStateException("This method should only be invoked on an array type.");
    }
  }

  // Helper methods
  public void setType(String type)
  {
    // Only slot 0 is written, so repeated calls replace the type rather than turning it into an
    // enumeration; texts is not touched.
    if(isEnumType())
    {
      throw new IllegalStateException("This method is not supported for enumeration type!");
    }

    if(values.size() == 0)
    {
      values.add(type);
    }
    else
    {
      values.setElementAt(type, 0);
    }
  }

  public void addEnumTypeOption(String option)
  {
    // An option added without a separate label uses itself as its display text.
    this.addEnumTypeOption(option, option);
  }


  private void addEnumTypeOption(String text, String option)
  {
    // Both vectors grow together so that index i in each refers to the same option; toXML and
    // serializeToString read texts by the same index as values.
    texts.add(text);
    values.add(option);
  }

  public boolean isEnumType()
  {
    // The kind is derived from the count alone, so one option added through addEnumTypeOption
    // still behaves as a simple type named by that option.
    return values.size() > 1;
  }

  public String getType()
  {
    if(isEnumType())
    {
      // Enumerations report the type name of the shared ENUM or MULTIPLE_ENUM constants instead of
      // any option.
      return isMultipleSelect ?
          DeliveryContextValueType.MULTIPLE_ENUM.getType() :
          DeliveryContextValueType.ENUM.getType();
    }
    else
    {
      if(values.size() == 0)
      {
        throw new IllegalStateException("This DeliveryContextValueType object does not have a type set yet!");
      }
      else
      {
        return ((String)values.elementAt(0));
      }
    }
  }

  public void setMultiple(boolean isMultiple)
  {
    // Call this only after at least two options exist, otherwise it throws.
    if(!isEnumType())
    {
      throw new UnsupportedOperationException("This method only allowed for enumeration type!");
    }

    this.isMultipleSelect = isMultiple;
  }

  public String[] getTypeOptions() 
  {
    if(!isEnumType())
    {
      throw new IllegalStateException("This method should only be invoked for an enumeration type!");
    }
    
    // The options are copied into a new array, so a caller changing it does not change this
    // object.
    String[] types = new String[values.size()];
    values.copyInto(types);
  
    return types;
  }
    

  public String[] getTypeOptionNames()
  {
    return this.getTypeOptionNames(Locale.ENGLISH);
  }
  
  public String[] getTypeOptionNames(Locale locale)
  {
    if(!isEnumType())
    {
      throw new IllegalStateException("This method should only be invoked for an enumeration type!");
    }

    String[] names = new String[texts.size()];
    for(int i = 0; i < texts.size(); i++)
    {
      String key = (String)texts.elementAt(i);
      ResourceBundle labels = null;
      // The locale check comes first because Hashtable.get throws on a null key; a null locale
      // loads the default bundle on every pass and is not cached.
      if(locale != null)
      {
        labels = (ResourceBundle)bundles.get(locale);
      }
      if(labels == null)
      {
        if(locale == null)
        {
          labels = ResourceBundle.getBundle(PROPERTY_FILE);
        }
        else
        {
          labels = ResourceBundle.getBundle(PROPERTY_FILE, locale);
          bundles.put(locale, labels);
        }        
      }
      
      String label = null;
      try
      {
        // getString throws MissingResourceException when the key is absent, which sends control to
        // the English fallback.
        label = labels.getString(key);
      }
      catch(Exception e)
      {
        // Use English
        try
        {
          // If no English bundle was cached earlier, labels is null, getString throws, and the raw
          // key becomes the label.
          labels = (ResourceBundle)bundles.get(Locale.ENGLISH);
          label = labels.getString(key);
        }
        catch(Exception e1)
        {
          // Key isn't translatable
          label = key;
        }
      }
              
      names[i] = label;
    }
    
    return names;
  }
    

  public boolean equals(Object o)
  {
    if(this == o)
    {
      return true;
    }

    if(!(o instanceof DeliveryContextValueTypeImpl))
    {
      return false;
    }

    DeliveryContextValueTypeImpl dcvti = (DeliveryContextValueTypeImpl)o;
    // isMultipleSelect is not part of the serialized string, so single- and multiple-select
    // enumerations with the same options compare equal.
    return this.serializeToString().equals(dcvti.serializeToString());
  }

  public int hashCode()
  {
    return this.serializeToString().hashCode();
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(isEnumType() ? "Enumeration Type: " : "Simple Type: ");
    for(int i = 0; i < values.size(); i++)
    {
      sb.append(values.elementAt(i)).append(", ");
    }

    sb.append("\n");
    return sb.toString();
  }

  public String serializeToString()
  {
    // An object with no type yet serializes to "", which deserializeFromString would reject.
    if(values.size() == 0)
    {
      return "";
    }

    String firstOption = (String)values.elementAt(0);

    // The first option is written before the loop so the result has no leading "|"; options "a"
    // and "b" with b labelled "B" give "a|b$$B".
    StringBuffer sb = new StringBuffer(firstOption);

    if(texts.size() > 0)
    {
      String firstText = (String)texts.elementAt(0);
      if(firstText != null && !(firstText.equals(firstOption)))
      {
        sb.append(OPT_TEXT_DELIMITER).append(firstText);
      }
    }

    for(int i = 1; i < values.size(); i++)
    {
      Object option = values.elementAt(i);
      sb.append("|").append(option);

      String text = (String)texts.elementAt(i);
      if(text != null && !(text.equals(option)))
      {
        sb.append(OPT_TEXT_DELIMITER).append(text);
      }
    }

    return sb.toString();
  }

  public void deserializeFromString(String typeStr)
  {
    StringTokenizer st = new StringTokenizer(typeStr, "|");
    // A blank string or one of only "|" characters has no tokens, because StringTokenizer skips
    // empty ones.
    if(st.countTokens() < 1)
    {
      throw new IllegalArgumentException("The type of the attribute " +
                                         "can not be set to blank!");
    }

    if(st.countTokens() > 1)
    {
      while(st.hasMoreTokens())
      {
        String oneType = st.nextToken();
        int index = oneType.indexOf(OPT_TEXT_DELIMITER);
        // index must be above 0, so a token starting with "$$" is kept whole as an option with
        // itself as its text.
        if(index > 0)
        {
          String option = oneType.substring(0, index);
          String text = oneType.substring(index + OPT_TEXT_DELIMITER_LEN);
          this.addEnumTypeOption(text, option);
        }
        else
        {
          this.addEnumTypeOption(oneType);
        }
      }
    }
    else
    {
      // A single token such as "string" makes a simple type.
      this.setType(st.nextToken());
    }
  }

  public void fromXML(Element elem)
    throws XSLException
  {
    String typeStr = "";
    NodeList nl = ((XMLElement)elem).selectNodes("option");

    if(nl.getLength() > 0)
    {
      for(int i = 0; i < nl.getLength(); i++)
      {
        Element optElement = (Element)nl.item(i);
        NodeList texts = optElement.getElementsByTagName("displayName");

        // An option with a displayName but no value child adds nothing to typeStr.
        if(texts != null && texts.getLength() > 0)
        {
          Element text = (Element)texts.item(0);
          NodeList values = optElement.getElementsByTagName("value");
          if(values != null && values.getLength() > 0)
          {
            Element value = (Element)values.item(0);
            // Each option appends "|value$$text"; the leading "|" is dropped by the tokenizer, and
            // a single option element yields one token and so a simple type.
            typeStr = typeStr + "|" +
                value.getFirstChild().getNodeValue() + OPT_TEXT_DELIMITER +
                text.getFirstChild().getNodeValue();
          }
        }
        else
        {
          typeStr = typeStr + "|" + optElement.getFirstChild().getNodeValue();
        }
      }

      this.deserializeFromString(typeStr);
    }
    else
    {
      // With no option children, the element's text is taken as the serialized form, for example
      // "string".
      typeStr = elem.getFirstChild().getNodeValue();
      this.deserializeFromString(typeStr);
    }
  }

  public Element toXML(Document owner)
  {
    Element elem = owner.createElement("type");
    if(values.size() == 0)
    {
      return elem;
    }

    if(values.size() == 1)
    {
      elem.appendChild(owner.createTextNode((String)values.elementAt(0)));
      return elem;
    }

    for(int i = 0; i < values.size(); i++)
    {
      Element optElem = owner.createElement("option");
      String option = (String)values.elementAt(i);
      String text = (String)texts.elementAt(i);
      // An option equal to its display text is written as plain text, which fromXML reads back
      // through the branch without displayName.
      if(option.equals(text))
      {
        optElem.appendChild(owner.createTextNode(option));
      }
      else
      {
        Element displayNameElem = owner.createElement("displayName");
        displayNameElem.appendChild(owner.createTextNode(text));

        Element valueElem = owner.createElement("value");
        valueElem.appendChild(owner.createTextNode(option));

        optElem.appendChild(displayNameElem);
        optElem.appendChild(valueElem);
      }
      elem.appendChild(optElem);
    }

    return elem;
  }

  private Vector values = new Vector();

  private Vector texts = new Vector();

  private boolean isMultipleSelect = false;

  private static final String OPT_TEXT_DELIMITER = "$$";

  /**
   * Used to skip past the delimiter when splitting an option from its text.
   */
  private static final int OPT_TEXT_DELIMITER_LEN =
    OPT_TEXT_DELIMITER.length();

  /**
   * Shared by all instances and keyed by Locale; the English bundle used for fallback appears here
   * only after some call has asked for Locale.ENGLISH.
   */
  private static Hashtable bundles = new Hashtable();
  private static final String PROPERTY_FILE = "oracle.panama.core.deliveryContext";
}
