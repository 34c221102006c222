/*
 * Base value object for a message address: the address string, an optional key, an encoding, one
 * primary transport type with ordered failover transport types, and a chained failover address.
 * Whenever either transport setter runs, the failover list is re-normalised against the primary,
 * so the two can be set in either order.
 */
package oracle.panama.messaging.push;

import java.io.Serializable;
import java.util.Vector;

public class AddressData implements Cloneable, Serializable {
  private String address = null;
  private String key = null;
  private String encoding = null;
  private String primaryTransportType = null;
  private String [] failoverTransportTypes = null;
  private AddressData failoverAddress = null;
  
  public AddressData() { }

  public AddressData(String address) {
    this();
    setAddress(address);
  }
  public AddressData(String address, String primaryTransportType) {
    this();
    setAddress(address);
    setPrimaryTransportType(primaryTransportType);
  }
  
  public void setAddress(String address) {
    // Null is stored as an empty string, so getAddress returns null only if setAddress was never
    // called.
    this.address = (address != null ? address : "");
  }
  public String getAddress() {
    return address;
  }

  /**
   * This is a shallow copy: the failover array and the failover address are shared with the clone.
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  public void setFailoverAddress(AddressData addr) { failoverAddress = addr; }
  public AddressData getFailoverAddress() { return failoverAddress; }

  /**
   * The base type reports no address type and ignores the setter; subclasses such as
   * EmailAddressData override the getter.
   */
  public String getAddressType() { return null; }
  public void setAddressType(String addressType) { }
  
  public void setAssociatedKey(String key) {
    // Keys longer than 64 characters are cut to their first 64.
    if (key != null && key.length() > 64) key = key.substring(0, 64);
    this.key = key;
  }
  public String getAssociatedKey() {
    return key;
  }

  public void setEncoding(String encoding) { this.encoding = encoding; }
  public String getEncoding() { return encoding; }

  public String toString() { return address; }

  public void setPrimaryTransportType(String primaryTransportType) {
    this.primaryTransportType = primaryTransportType;
    checkDuplicatedTransportTypes();
  }
  public String getPrimaryTransportType() { return primaryTransportType; }
  public void setFailoverTransportTypes(String [] failoverTransportTypes) {
    this.failoverTransportTypes = failoverTransportTypes;
    checkDuplicatedTransportTypes();
  }
  /**
   * Drops failover entries that equal the primary, and later repeats, ignoring case and keeping
   * the first-seen order. For example, primary "sms" with {"SMS","email","Email","voice"} becomes
   * {"email","voice"}, and an empty result becomes null.
   */
  private void checkDuplicatedTransportTypes() {
    if (primaryTransportType != null && failoverTransportTypes != null) {
      Vector v = new Vector();
      for (int i = 0; i < failoverTransportTypes.length; ++i) {
        String currentFailoverTransport = failoverTransportTypes[i];
        if (! (primaryTransportType.equalsIgnoreCase(currentFailoverTransport))) {
          boolean duplicated = false;
          for (int j = 0; j < v.size(); ++j) {
            String transport = (String)v.elementAt(j);
            if (transport.equalsIgnoreCase(currentFailoverTransport)) {
              duplicated = true;
              break;
            }
          }
          if (! duplicated) {
            v.add(currentFailoverTransport);
          }
        }
      }
      if (v.size() == 0) {
        failoverTransportTypes = null;
      } else {
        failoverTransportTypes = new String[v.size()];
        for (int i = 0; i < v.size(); ++i) {
          failoverTransportTypes[i] = (String)v.elementAt(i);
        }
      }
    } else {
      // nothing to check while either one of them is null
      return;
    }
  }
  public String [] getFailoverTransportTypes() { return failoverTransportTypes; }
}
