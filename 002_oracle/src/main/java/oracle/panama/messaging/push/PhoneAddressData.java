/*
 * A phone number is held as separate country code, area code and local number, plus a carrier.
 * setAddress, which the one-argument constructor also uses, parses a "country-area-local" string
 * into those parts. getAddress reassembles them, so the raw input string is not kept.
 */
package oracle.panama.messaging.push;

import java.util.StringTokenizer;

public class PhoneAddressData extends DeviceAddressData {

  private String country;
  private String areaCode;
  private String phone;
  private String carrier;
  public final String addressType = "phone";

  public PhoneAddressData()
  {
  }

  public PhoneAddressData(String addr)
  {
	  this.setAddress(addr);
  }
  
  public void setCountryCode(String country)
  {
    if (country != null) country = country.trim();
    this.country = country;
  }
  public String getCountryCode() {
    return this.country;
  }

  public void setAreaCode(String area)
  {
    if (area != null) area = area.trim();
    areaCode = area;
  }
  public String getAreaCode() {
    return this.areaCode;
  }

  public void setLocalPhoneNumber(String local)
  {
    if (local != null) local = local.trim();
    phone = local;
  }
  public String getLocalPhoneNumber() {
    return this.phone;
  }

  public String getAddressType() {
    return addressType;
  }

  /**
   * Overrides the base setter, so nothing is stored in the inherited address field, and a null
   * argument leaves the current parts unchanged.
   */
  public void setAddress(String addr)
  {
    parsePhoneNumber(addr);
  }
  /**
   * Dashes appear only when both country and area code are non-empty. For example, 1, 650, 5551234
   * gives "1-650-5551234", a missing area code gives "15551234", and no parts at all give null.
   */
  public String getAddress() {
    String val;

    if ((country != null) && (country.length() != 0)) { 
      if ((areaCode != null) && (areaCode.length() != 0))
        val = new StringBuffer().append(country).append("-").append(areaCode).append("-").append(phone).toString();
      else
        val = country + phone;
    } else {
      if ((areaCode != null) && (areaCode.length() != 0))
        val = areaCode + phone;
      else
        val = phone;
    }

    return val;
  }

  /**
   * Keeps only digits and - # * . characters, then splits on '-'; StringTokenizer skips empty
   * tokens.
   */
  private void parsePhoneNumber(String fullPhoneNumber) {
    if (fullPhoneNumber == null) return;

    StringBuffer phoneBuf = new StringBuffer();
    for (int i = 0; i < fullPhoneNumber.length(); i++) {
      char ch = fullPhoneNumber.charAt(i);
      if ((ch >= '0' && ch <= '9') || ch == '-' || ch == '#' || ch == '*' || ch == '.')
        phoneBuf.append(ch);
    }        
    fullPhoneNumber = phoneBuf.toString();

    // expected format: country-area-phone
    StringTokenizer st = new StringTokenizer(fullPhoneNumber, "-");
    String tempPhone = null;
    String tempAreacode = null;
    String tempCountry = null;
    String watchDog = null;
    int counter = 0;
    // At most four tokens are read, and a fourth one marks the input as having too many parts.
    while (st.hasMoreTokens() && counter <=3) {
      if (counter == 0)
        tempCountry = st.nextToken();
      else if (counter == 1)
        tempAreacode = st.nextToken();
      else if (counter == 2)
        tempPhone = st.nextToken();
      else if (counter == 3)
        watchDog = st.nextToken();
      counter++;
    }

    // Fewer or more than three parts fall back to a local-only number, with country and area code
    // cleared and dashes removed. For example, "+1 (650) 555-1234" filters to "1650555-1234", has
    // two parts, and yields phone "16505551234".
    if ((tempPhone == null) || (tempPhone.length() == 0) ||
        (tempAreacode == null) || (tempAreacode.length() == 0) ||
        (tempPhone == null) || (tempPhone.length() == 0) ||
        (watchDog  != null)) {//invalid number format
      areaCode = null;
      country = null;
      phoneBuf = new StringBuffer();
      for (int i = 0; i < fullPhoneNumber.length(); i++) {
        char ch = fullPhoneNumber.charAt(i);
        if ((ch >= '0' && ch <= '9') || ch == '#' || ch == '*' || ch == '.')
          phoneBuf.append(ch);
      }        
      phone = phoneBuf.toString();
      return;
    } 
    
    country = tempCountry;
    areaCode = tempAreacode;
    phone = tempPhone;
  }

  
  public String getCarrier() {
      return this.carrier;
  }
  
  public void setCarrier(String carrier) {
      this.carrier = carrier;
  }
  
  public String toString() {
      return new StringBuffer().append(getAddress()).append(",").append(getCarrier()).toString();
  }
}
