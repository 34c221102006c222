package oracle.panama.messaging.common.ems;

/**
 * This class holds a User Defined Sound. 
 */
public class UserDefinedSound extends EMSService
{
  /** The Sound Data. */
  byte[] mSound;

  /**
   * Sets the sound data.
   * @param sound The sound data.
   */
  public void setSound(byte[] sound)
  {
    mSound = sound;
  }
  
  /**
   * Returns the size of the User Defined Sound.
   * @return The size of the User Defined Sound.
   */  
  public int size()
  {
    // The 3 header bytes plus the sound data; 10 bytes of sound give 13. mSound must be set first.
    return mSound.length + 3;
  }
  
  /**
   * Returns the sound data.
   * @return The sound data.
   */
  public byte[] getData()
  {
    return mSound;
  }

  /**
   * Returns the bytes of the User Defined Sound.
   * @return The bytes of the User Defined Sound.
   */
  public byte[] getBytes()
  {
    int len = mSound.length;
    // Only the 3-byte header is built here. The sound bytes themselves are supplied by getData.
    byte[] bytes = new byte[3];
    // User Defined Sound has ID 0x0c
    bytes[0] = 0x0c;
    // Size field of the header.
    bytes[1] = (byte) (len + 1);
    // User Defined Sound position in EMS message is set by position.
    bytes[2] = (byte) mPosition;
    return bytes;
  }
}
