/*
 * Holds one named delivery-context attribute as a type tag plus a Vector of values, with one
 * constructor each for a single string, a string list and a boolean. The typed getters read that
 * Vector and fall back to empty defaults when it holds nothing, and getXMLElement parses the
 * string value as an XML document. addValue, removeValue and setValues change the values but never
 * the type tag chosen at construction.
 */
package oracle.wireless.sdk.model;

import java.io.Reader;
import java.io.StringReader;
import java.util.Vector;

import oracle.panama.model.DeliveryContextAttribute;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DeliveryContextAttributeImpl implements DeliveryContextAttribute {

  /**
   * The is* methods compare these tags with ==, which holds because type is only ever assigned one
   * of these constants.
   */
  static final String STRING_TYPE = "STRING_TYPE";
  static final String BOOLEAN_TYPE = "BOOLEAN_TYPE";
  static final String LIST_OF_STRING_TYPE = "LIST_OF_STRING_TYPE";

  private String name;
  private String type;
  /**
   * Holds strings for the string and list kinds and a Boolean for the boolean kind, though
   * addValue and setValues can also add strings to a boolean attribute.
   */
  private Vector values;

  public DeliveryContextAttributeImpl(String name, String value) {
    this.name = name;
    this.type = STRING_TYPE;
    this.values = new Vector();
    this.values.add(value);
  }

  public DeliveryContextAttributeImpl(String name, String[] values) {
    this.name = name;
    this.type = LIST_OF_STRING_TYPE;
    this.values = new Vector();
    setValues(values);
  }

  public DeliveryContextAttributeImpl(String name, boolean value) {
    this.name = name;
    this.type = BOOLEAN_TYPE;
    this.values = new Vector();
    this.values.add(value ? Boolean.TRUE : Boolean.FALSE);
  }

  public boolean isString() {
    return this.type == STRING_TYPE;
  }

  public boolean isBoolean() {
    return this.type == BOOLEAN_TYPE;
  }

  public boolean isListOfString() {
    return this.type == LIST_OF_STRING_TYPE;
  }

  /**
   * Reads only the first value through toString, so a list attribute gives its first element and a
   * boolean gives "true" or "false".
   */
  public String getString() {
    if (this.values.size() == 0) {
      return "";
    } else {
      return this.values.elementAt(0).toString();
    }
  }

  /**
   * Any first value that is not a Boolean, such as the string "true" added through addValue, reads
   * as false.
   */
  public boolean getBoolean() {
    if (this.values.size() == 0) {
      return false;
    } else {
      Object o = this.values.elementAt(0);
      if (o != null && o instanceof Boolean) {
        return ((Boolean)o).booleanValue();
      } else {
        return false;
      }
    }
  }

  /**
   * Copies the values into a new array, keeping nulls as null, so changes to the returned array do
   * not reach the attribute.
   */
  public String[] getListOfString() {
    if (this.values.size() == 0) {
      return new String[0];
    } else {
      String[] vals = new String[values.size()];
      for (int i = 0; i < vals.length; i++) {
        Object o = this.values.elementAt(i);
        vals[i] = (o == null) ? null : o.toString();
      }
      return vals;
    }
  }

  public Element getXMLElement() {
  // This will require an xml parser and the ability to restore whitespace.
    String xml = this.getString();
    if ( null != xml ) {
      Reader r = null;
      try {
        r = new StringReader(xml);
        DOMParser parser = new DOMParser();
        // Whitespace is preserved so the element's text matches the stored string exactly.
        parser.setPreserveWhitespace(true);
        parser.parse(r);
        Document xmldoc = parser.getDocument();
        Element retElem = xmldoc.getDocumentElement();
        return retElem;
      } catch (Exception e) {
        return null;
      } finally {
        try {
          if ( null != r ) {
             r.close();
          }
        } catch (Exception e) {
          // ignore
        }
      }
    }
    return null;
  }

  public String getName() {
    return this.name;
  }

  public boolean isOrdered() {
    return false;
  }

  public void addValue(String value) {
    values.add(value);
  }

  public void removeValue(String value) {
    values.remove(value);
  }

  /**
   * Replaces all current values; a null array throws at values.length after the old values have
   * already been cleared.
   */
  public void setValues(String[] values) {
    this.values.clear();
    for (int i = 0; i < values.length; i++) {
      this.values.add(values[i]);
    }
  }

  public Long getId() {
    return null;
  }

}
