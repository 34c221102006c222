package oracle.panama.messaging.common.ems;

/**
 * This class holds an EMS Large Picture. 
 */
public class LargePicture extends EMSService
{  
  /** Bytes of the picture. */
  byte[] mPixels;
  
  /**
   * Sets the picture.
   * @param pixels Bytes of the picture.
   */
  public void setPicture(byte[] pixels)
  {
    mPixels = pixels;
  }
  
  /**
   * Returns the size of the large picture.
   * @return The size of the large picture.
   */
  public int size()
  {
    // 131 is 2 header bytes, plus 1 position byte, plus 128 pixel bytes. The size byte 0x81 (129)
    // counts everything after itself.
    return 131;
  }
    
  /**
   * Returns the bytes of the large picture.
   * @return The bytes of the large picture.
   */
  public byte[] getBytes()
  {
    // The position keeps only its low 8 bits; 256 becomes 0.
    byte[] bytes = new byte[131];
    // Large Picture has ID 0x10
    bytes[0] = 0x10;
    // Large Picture has size 0x81: the position byte plus 128 bytes of pixels.
    bytes[1] = (byte) 0x81;
    // Position in the EMS message.
    bytes[2] = (byte) mPosition;
    // Bit matrix content of Large Object.
    for (int i = 0; i < 128; i++)
    {
      // mPixels needs at least 128 bytes. Only the first 128 are copied.
      bytes[3 + i] = mPixels[i];
    }
    return bytes;
  }
}
