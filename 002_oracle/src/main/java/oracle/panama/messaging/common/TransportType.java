/*
 * Names each transport type with a fixed display string and collects all eleven in ALL, whose
 * order differs from the declarations only in putting the one-way pager before the two-way pager.
 * The values mix case and spaces, as in Wap Push and One way Pager, so they match only as exact
 * strings.
 */
package oracle.panama.messaging.common;

/**
 * Transport type strings.
 */
public class TransportType
{
  public final static String SMS = "SMS";
 public final static String EMAIL = "Email";
  public final static String VOICE = "Voice";
  public final static String WAP_PUSH = "Wap Push";
  public final static String FAX = "Fax";
  public final static String TWO_WAY_PAGER = "Two Way Pager";
  public final static String ONE_WAY_PAGER = "One way Pager";
  public final static String DEVICE_BROWSER = "Device Browser";
  public final static String MMS = "MMS";
  public final static String EMS = "EMS";
  public final static String IM = "IM";
   
    // All transport types
  public static final String[] ALL = 
  {
      SMS,
      EMAIL,
      VOICE,
      WAP_PUSH,
      FAX,
      ONE_WAY_PAGER,
      TWO_WAY_PAGER,
      DEVICE_BROWSER,
      MMS,
      EMS,
      IM
  };
}
