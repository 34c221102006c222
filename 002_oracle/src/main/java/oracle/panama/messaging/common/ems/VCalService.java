package oracle.panama.messaging.common.ems;

import java.util.Hashtable;
import java.util.StringTokenizer;

import oracle.panama.messaging.common.VCalendar;

/**
 * This class holds a vCal service. 
 */
public class VCalService extends EMSService
{
  /**
   * The header bytes written by getBytes; size() adds this to the data length.
   */
  private static final int HEADER_LENGTH = 9;

  byte[] mData;
  
  int mLength;
  
  /**
   * Sets the calendar carried by this service.
   * @param cal The calendar.
   */
  public void setCal(VCalendar cal)
  {
    // The text is encoded in the platform charset, so mLength counts bytes, not characters.
    String contents = getVCalContents(cal);
    mData = contents.getBytes();
    // Every setCal resets mLength to the new data length, overriding an earlier setLength.
    mLength = mData.length;
  }
  
  /**
   * Gets the size of the vCal Service.
   * @return The size of the vCal Service.
   */
  public int size()
  {
    return mData.length + HEADER_LENGTH;
  }

  /**
   * Gets the data of the vCal Service.
   * @return The data of the vCal Service.
   */
  public byte[] getData()
  {
    return mData;
  }

  /**
   * Sets the Length of the vCal Service.
   * @param len The length of the vCal Service.
   */
  public void setLength(int len)
  {
    mLength = len;
  }

  /**
   * Returns the bytes of the vCal Service.
   * @return The bytes of the vCal Service.
   */
  public byte[] getBytes()
  {
    byte[] bt = new byte[HEADER_LENGTH];
    bt[0] = 0x14;
    bt[1] = 0x07;
    bt[2] = 0;
    // The length goes into two bytes, high byte first.
    bt[3] = (byte) (mLength >> 8);
    bt[4] = (byte) mLength;
    bt[5] = 0;
    bt[6] = 0x0A;
    bt[7] = 0;
    bt[8] = (byte) mPosition;
    return bt;
  }

  private String getVCalContents(Hashtable attributes)
  {
    StringBuffer buf = new StringBuffer();
    buf.append("BEGIN:VCALENDAR");
    buf.append("\r\n");
    buf.append((String) attributes.get("VERSION"));
    buf.append("\r\n");
    String event = (String) attributes.get("Event");
    if (event != null)
    {
      // A value that already has CRLF is kept as it is. Otherwise it is split on LF and each line
      // ends in CRLF. StringTokenizer drops blank lines, so "A\n\nB" becomes "A\r\nB\r\n".
      if (event.indexOf("\r\n") == -1)
      {
        StringTokenizer token = new StringTokenizer(event, "\n");
        event = "";
        while (token.hasMoreTokens())
        {
          event = event + token.nextElement() + "\r\n";
        }
      }
      buf.append(event);
    }
    // Treated like Event and placed after it.
    String todo = (String) attributes.get("Todo");
    if (todo != null)
    {
      if (todo.indexOf("\r\n") == -1)
      {
        StringTokenizer token = new StringTokenizer(todo, "\n");
        todo = "";
        while (token.hasMoreTokens())
        {
          todo = todo + token.nextElement() + "\r\n";
        }
      }
      buf.append(todo);
    }
    buf.append("END:VCALENDAR");
    buf.append("\r\n");
    return buf.toString();
  }
}
