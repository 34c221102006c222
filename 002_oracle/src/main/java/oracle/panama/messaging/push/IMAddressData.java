/*
 * An IM address is stored as one string "network|id", for example "msn|user1". The two-argument
 * constructor and constructIMAddress build that form after normalising the network, and getNetwork
 * and getID split it back apart at the first '|'.
 */
package oracle.panama.messaging.push;

public class IMAddressData extends DeviceAddressData {
  public static final String IM_YAHOO_TYPE = "yahoo";
  public static final String IM_MSN_TYPE = "msn";
  public static final String IM_AIM_TYPE = "aim";
  public static final String IM_ICQ_TYPE = "icq";
  public static final String IM_JABBER_TYPE = "jabber";
   
  private static final char FIELD_SEPARATOR = '|';
  private final String addressType = "IM";
  
  private static final int IM_ID_PART = 1;
  private static final int IM_NETWORK_PART = IM_ID_PART+1;

  public IMAddressData()
  {
	  
  }
  
  public IMAddressData(String addr)
  {
	  super(addr);
  }
  
  /**
   * The joined string becomes the full address; the one-argument constructor instead stores its
   * argument unchanged.
   */
  public IMAddressData(String addr, String network) {
    String fulladdr = new StringBuffer().append(setNetwork(network)).append(FIELD_SEPARATOR).append(addr).toString();
    this.setAddress(fulladdr);
  }
  
  public String getAddressType() { return addressType; }

  /**
   * Returns one of the IM_ constants in lower case. A case-insensitive match keeps that network,
   * while null, empty or unrecognised names all become jabber.
   */
  private static String setNetwork(String network) {
    if (network == null || network.equals("")) {
      network = IM_JABBER_TYPE;
    } else {
      if (network.equalsIgnoreCase(IM_YAHOO_TYPE)) network = IM_YAHOO_TYPE;
      else if (network.equalsIgnoreCase(IM_MSN_TYPE)) network= IM_MSN_TYPE;
      else if (network.equalsIgnoreCase(IM_AIM_TYPE)) network = IM_AIM_TYPE;
      else if (network.equalsIgnoreCase(IM_ICQ_TYPE)) network = IM_ICQ_TYPE;
      else
        /* unknown networks default to jabber */
        network = IM_JABBER_TYPE;
    }
    return network;
  }
  
  public static String constructIMAddress(String id, String network) {
    if (id == null) return null;
    return new StringBuffer().append(setNetwork(network)).append(FIELD_SEPARATOR).append(id).toString();
  }
    
  public static String getNetwork(String fulladdr) {
      return IMAddressData.splitIMAddress(fulladdr, IMAddressData.IM_NETWORK_PART);
  }
  
  public static String getID(String fulladdr) {
      return IMAddressData.splitIMAddress(fulladdr, IMAddressData.IM_ID_PART);
  }
  
  /**
   * Part 1 selects the text after the first '|' and part 2 the text before it. Without a
   * separator, the whole string is the id and the network defaults to jabber, so "bob" gives id
   * "bob" and network "jabber", while "icq|a|b" gives id "a|b".
   */
  private static String splitIMAddress(String fulladdr, int part) {
    if (fulladdr == null) return null;
    int i = fulladdr.indexOf(FIELD_SEPARATOR);
    if (i < 0) {
        if (part == IMAddressData.IM_ID_PART) return fulladdr;
        else return IMAddressData.IM_JABBER_TYPE;
    }
    if (part == IMAddressData.IM_ID_PART) return fulladdr.substring(i+1);
    else return fulladdr.substring(0, i);
  }
}
