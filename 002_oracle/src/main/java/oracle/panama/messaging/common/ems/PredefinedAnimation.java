package oracle.panama.messaging.common.ems;

/**
 * This class holds a Predefined Animation. 
 */
public class PredefinedAnimation extends EMSService
{  
  /** The Predefined Animation ID. */
  int mAnimation;
  
  /**
   * Sets the Predefined Animation.
   * @param anim The ID of the Predefined Animation.
   */
  public void setAnimation(int anim)
  {
    mAnimation = anim;
  }
  
  /**
   * Gets the size of the Predefined Animation.
   * @return The size of the Predefined Animation.
   */
  public int size()
  {
    // 4 is the ID, the size byte 0x02, the position and the animation ID. The size byte counts
    // only the two bytes after it.
    return 4;
  }

  /**
   * Gets the bytes of the Predefined Animation.
   * @return The bytes of the Predefined Animation.
   */
  public byte[] getBytes()
  {
    // The position and the animation ID are cast to bytes, so values above 255 wrap; 257 becomes
    // 1.
    byte[] bytes = new byte[4];
    // Predefined Animation has ID 0x0d
    bytes[0] = 0x0d;
    // Predefined Animation has size 0x02.
    bytes[1] = 0x02;
    // Predefined Animation position in EMS message is set by position.
    bytes[2] = (byte) mPosition;
    // ID of the animation.
    bytes[3] = (byte) mAnimation;
    return bytes;    
  }
}
