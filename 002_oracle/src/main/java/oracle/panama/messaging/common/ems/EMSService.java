package oracle.panama.messaging.common.ems;

import java.io.Serializable;

/**
 * This class holds data about an EMS Service. 
 */
public class EMSService implements Serializable, Comparable
{
  /** Position of the insertion in the text. */
  int mPosition;
  
  /**
   * This method must be overriden to return the byte array pertaining
   * to the EMSService. 
   * @return A byte array containing the content of the EMSService.
   */
  public byte[] getBytes()
  {
    // There is no encoding in the base class, so a plain EMSService cannot be turned into bytes.
    throw new UnsupportedOperationException("getBytes() must be overridden.");
  }

  /**
   * This method must be overriden to return the size of the EMSService. 
   * @return The size of the EMSService.
   */  
  public int size()
  {
    throw new UnsupportedOperationException("size() must be overridden.");
  }

  /**
   * This method must be overriden to return the byte array of the EMSService. 
   * @return A byte array containing the content of the EMSService.
   */
  public byte[] getData()
  {
    // The default payload is one space byte in the platform charset.
    return " ".getBytes();
  }

  /**
   * This method must be overriden to get the length of the insertion. 
   * @return The length of the insertion into the text.
   */
  public int getLength()
  {
    return 0;
  }
  
  /**
   * Retrieves the insertion position for the EMSService.
   * @return The insertion position for the EMSService.
   */  
  public int getPosition()
  {
    return mPosition;
  }
  
  /**
   * This method must be overriden to set the insertion length of the
   * EMSService.
   * @param len The insertion length of the EMSService.
   */
  public void setLength(int len)
  {}

  /**
   * Sets the insertion position for the EMSService.
   * @param pos The insertion position for the EMSService.
   */
  public void setPosition(int pos)
  {
    mPosition = pos;
  }

  /**
   * Compares this object to another EMSService.
   * @param o The EMSService to compare with this one.
   * @return Integer less than 0 if this EMSService is disposed before
   * the compared one. Integer greater than zero if this one is dispose
   * after the compared EMSService. 0 if they are equivalent.
   */
  public int compareTo(Object o)
  {
    EMSService s = (EMSService) o;
    // Starts at -1, so any branch that doesn't set 0 or 1 sorts this service first. For example,
    // position 5 against 7 gives -1, and 7 against 5 gives 1.
    int rt = -1;
    
    // First check position
    if (mPosition == s.mPosition)
    {
      // Position is the same. try Length
      int v = s.getLength();
      int u = this.getLength();
      if (u == v)
      {
        // Length is the same too. Then we check size.
        int p = size();
        // size() is reached only when position and length are equal. On a plain EMSService it
        // throws UnsupportedOperationException.
        int q = s.size();
        if (p == q)
        {
          rt = 0;
        }
        else if (p > q)
        {
          rt = 1;
        }
      }
      else if (u > v)
      {
        rt = 1;
      }
    }
    else if (mPosition > s.mPosition)
    {
      rt = 1;
    }
    return rt;
  }
}
