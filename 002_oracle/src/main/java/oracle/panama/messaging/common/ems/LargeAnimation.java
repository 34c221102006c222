package oracle.panama.messaging.common.ems;

/**
 * This class holds an EMS Large Animation. 
 */
public class LargeAnimation extends EMSService
{  
  /** Bytes of the Animation. */
  byte[] mAnimation;
  
  /**
   * Sets the animation.
   * @param animation The large animation bytes.
   */
  public void setAnimation(byte[] animation)
  {
    mAnimation = animation;
  }
  
  /**
   * Returns the size of the Large Animation.
   * @return The size of the Large Animation.
   */
  public int size()
  {
    // 131 is the ID and size bytes, plus 1 position byte, plus 128 matrix bytes, matching
    // getBytes.
    return 131;
  }
    
  /**
   * Returns the bytes of the Large Animation.
   * @return The bytes of the Large Animation.
   */
  public byte[] getBytes()
  {
    // The position is cast to a byte, so only its low 8 bits survive; 300 becomes 44.
    byte[] bytes = new byte[131];
    // ID of Large Animation.
    bytes[0] = 0x0e;
    // Size and Format.
    bytes[1] = (byte) 0x81;
    // Position.
    bytes[2] = (byte) mPosition;
    // Matrix bytes. 
    for (int i = 0; i < 128; i++)
    {
      // mAnimation needs at least 128 bytes. Extra bytes are ignored, and a shorter array throws
      // ArrayIndexOutOfBoundsException.
      bytes[3 + i] = mAnimation[i];
    }
    return bytes;
  }
}
