package oracle.panama.messaging.common.ems;

/**
 * This class holds information about a text formating object. 
 */
public class TextFormating extends EMSService
{
  /**
   * Align the text to the left. 
   */
  public static final byte ALIGNMENT_LEFT = 0;

  /**
   * Align the text to the center.
   */
  public static final byte ALIGNMENT_CENTER = 1;
  
  /**
   * Align the text to the right.
   */
  public static final byte ALIGNMENT_RIGHT = 2;

  /**
   * Align the text following the rules of the language. 
   */
  public static final byte ALIGNMENT_LANGUAGE_DEPENDENT = 3;
  
  /**
   * Use a normal font.
   */
  public static final byte FONT_NORMAL = 0;
  
  /**
   * Use a big font.
   */
  public static final byte FONT_LARGE = 4;
  
  /**
   * Use a small font.
   */
  public static final byte FONT_SMALL = 8;
  
  /**
   * Set the bold style.
   */
  public static final byte STYLE_BOLD = 0x10;
  
  /**
   * Set the italic style.
   */
  public static final byte STYLE_ITALIC = 0x20;
  
  /**
   * Set the underlined style.
   */
  public static final byte STYLE_UNDERLINED = 0x40;
  
  /**
   * Set the strikethrough style.
   */
  public static final byte STYLE_STRIKETHROUGH = (byte)0x80;

  /** The length of the text that is formated. */
  int mLength;
  
  /** The Formating mode and style. */
  byte mMode = ALIGNMENT_LANGUAGE_DEPENDENT;

  /** Whether setFormat has replaced the default mode. */
  private boolean mFormatSet = false;

  /**
   * Sets the length of the text.
   * @param len The length of the text.
   */  
  public void setLength(int len)
  {
    mLength = len;
  }
  
  /**
   * Sets the format of the text formating.
   * @param format The format to apply 
   */
  public void setFormat(byte format)
  {
    // Flags are ORed together: alignment in bits 0-1, font in bits 2-3, style in bits 4-7. CENTER,
    // LARGE and BOLD give 0x15. Bits only accumulate, and a call never clears earlier ones.
    if (!mFormatSet)
    {
      // The first call replaces the default language-dependent alignment.
      mMode = 0;
      mFormatSet = true;
    }
    mMode |= format;
  }

  /**
   * Returns the size of the text formating object.
   */
  public int size()
  {
    // 5 is the ID, the size byte 0x03, the position, the length and the mode byte.
    return 5;
  }
    
  /**
   * Returns the length of the formated text.
   */
  public int getLength()
  {
    return mLength;
  }

  /**
   * Returns a bytes representation of the formater.
   */
  public byte[] getBytes()
  {
    // The position and mLength are cast to bytes, so a length of 300 is written as 44. mMode is
    // written as it is.
    byte[] bytes = new byte[5];
    // Text Formating has ID 0x0A
    bytes[0] = 0x0a;
    // Text Formating has size 0x03.
    bytes[1] = 0x03;
    // Text Formating position in EMS message is set by position.
    bytes[2] = (byte) mPosition;
    // Length of the Text.
    bytes[3] = (byte) mLength;
    // Text mode.
    bytes[4] = mMode;
    return bytes;    
  }
}
