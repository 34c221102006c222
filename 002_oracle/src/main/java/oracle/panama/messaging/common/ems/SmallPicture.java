package oracle.panama.messaging.common.ems;

/**
 * This class holds an EMS Small Picture. 
 */
public class SmallPicture extends EMSService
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
   * Returns the size of the small picture.
   * @return The size of the small picture.
   */
  public int size()
  {
    // 35 is 2 header bytes, plus 1 position byte, plus 32 pixel bytes, matching the 0x21 (33) size
    // byte.
    return 35;
  }
    
  /**
   * Returns the bytes of the small picture.
   * @return The bytes of the small picture.
   */
  public byte[] getBytes()
  {
    // The position is cast to a byte, so only values 0 to 255 are kept unchanged.
    byte[] bytes = new byte[35];
    // Small Picture has ID 0x11
    bytes[0] = 0x11;
    // Small Picture has size 0x21: the position byte plus 32 bytes of pixels.
    bytes[1] = 0x21;
    // Position in the EMS message.
    bytes[2] = (byte) mPosition;
    // Bit matrix content of a small picture.
    for (byte i = 0; i < 32; i++)
    {
      // mPixels needs at least 32 bytes, and only the first 32 are copied.
      bytes[3 + i] = mPixels[i];
    }
    return bytes;
  }
}
