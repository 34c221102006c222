/*
 * Email address with a recipient mode, reported by getAddressType as "email".
 */
package oracle.panama.messaging.push;

public class EmailAddressData extends DeviceAddressData {
  
  private String mode = null;
  public final String addressType = "email";

  public EmailAddressData()
  {
  }

  public EmailAddressData(String addr)
  {
	  super(addr);
  }
  
  public EmailAddressData(String addr, String mode) {
    super(addr);
    setMode(mode);
  }

  public String getAddressType() {
    return addressType;
  }
  
  /**
   * Case-insensitive "bcc", "cc" or "to" is stored in lower case, and anything else, including
   * null, becomes "". The constructors without a mode leave it null, so toString then prints
   * "addr,null".
   */
  public void setMode(String mode) {
    if ("bcc".equalsIgnoreCase(mode)) {
      this.mode = "bcc";
    }else if ("cc".equalsIgnoreCase(mode)) {
      this.mode = "cc";
    } else if ("to".equalsIgnoreCase(mode)) {
      this.mode = "to";
    } else this.mode = ""; /* unknown or null mode */
  }
  
  public String getMode() {
    return mode;
  }
  public String toString() {
    return new StringBuffer().append(getAddress()).append(",").append(mode).toString();
  }
}
