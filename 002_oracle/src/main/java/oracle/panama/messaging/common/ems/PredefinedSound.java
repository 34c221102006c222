package oracle.panama.messaging.common.ems;

/**
 * This class holds a Predefined Sound. 
 */
public class PredefinedSound extends EMSService
{  
  /** The Predefined Sound ID. */
  int mSound;
  
  /**
   * Sets the Predefined Sound.
   * @param anim The ID of the Predefined Sound.
   */
  public void setSound(int anim)
  {
    mSound = anim;
  }
  
  /**
   * Gets the size of the Predefined Sound.
   * @return The size of the Predefined Sound.
   */
  public int size()
  {
    // 4 is the ID, the size byte 0x02, the position and the sound ID.
    return 4;
  }

  /**
   * Gets the bytes of the Predefined Sound.
   * @return The bytes of the Predefined Sound.
   */
  public byte[] getBytes()
  {
    // The position and the sound ID keep only their low 8 bits; 260 becomes 4.
    byte[] bytes = new byte[4];
    // Predefined Sound has ID 0x0b
    bytes[0] = 0x0b;
    // Predefined Sound has size 0x02.
    bytes[1] = 0x02;
    // Predefined Sound position in EMS message is set by position.
    bytes[2] = (byte) mPosition;
    // ID of the sound.
    bytes[3] = (byte) mSound;
    return bytes;    
  }

}
