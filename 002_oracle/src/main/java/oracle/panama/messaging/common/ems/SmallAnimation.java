package oracle.panama.messaging.common.ems;

/**
 * This class holds an EMS Small Animation. 
 */
public class SmallAnimation extends EMSService
{  
  /** Bytes of the Animation. */
  byte[] mAnimation;
  
  /**
   * Sets the animation.
   * @param animation The small animation bytes.
   */
  public void setAnimation(byte[] animation)
  {
    mAnimation = animation;
  }
  
  /**
   * Returns the size of the Small Animation.
   * @return The size of the Small Animation.
   */
  public int size()
  {
    // 35 is 2 header bytes, plus 1 position byte, plus 32 matrix bytes. The size byte 0x21 (33)
    // counts the position and the matrix.
    return 35;
  }
    
  /**
   * Returns the bytes of the Small Animation.
   * @return The bytes of the Small Animation.
   */
  public byte[] getBytes()
  {
    byte[] bytes = new byte[35];
    // ID of Small Animation.
    bytes[0] = 0x0f;
    // Size and Format.
    bytes[1] = 0x21;
    // Position.
    bytes[2] = (byte) mPosition;
    // Matrix bytes. 
    for (byte i = 0; i < 32; i++)
    {
      // mAnimation needs at least 32 bytes. The byte loop counter is enough because it stops at
      // 32.
      bytes[3 + i] = mAnimation[i];
    }
    return bytes;
  }
}
