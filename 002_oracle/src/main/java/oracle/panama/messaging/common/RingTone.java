/*
 * Stores ringtone data as Hashtable entries under fixed keys filled by the setters; the OTA-ASCII
 * and RTTL constants name values for the ringtone-encoding entry.
 */
package oracle.panama.messaging.common;

import java.util.Hashtable;

public class RingTone extends Hashtable 
{
   //RingTone featurs
  public static final String MIME = "application/ota_ringtone";
  public static final String RINGTONE = "ringtone";
  public static final String RINGTONE_ENCODING = "ringtone-encoding";
  public static final String RINGTONE_ENC_OTA_ASCII = "OTA-ASCII";
  public static final String RINGTONE_ENC_RTTL = "RTTL";
  public static final String PHONE_MODEL = "phone-model";
  
   public void setRingTone(String ringtone) {
     // Hashtable rejects null values, so passing null to any setter here throws
     // NullPointerException.
     put(RINGTONE, ringtone);
  }
  public void setRingToneEncoding(String enc) {
    put(RINGTONE_ENCODING,enc);
  }
  public void setPhoneModel(String model) {
    put(PHONE_MODEL,model);
  }
  
  
}
