package oracle.panama.messaging.common.ems;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

/**
 * This class holds data about an EMS message. 
 */
public class EMSMessage implements Serializable
{
  /** 
   * The MIME Type of an EMS Message.
   */
  public static final String MIME = "application/ems";
  
  /** String Text of the Message. */
  String mText;
  
  /** Vector of EMSService objects. */
  Vector mServices = new Vector();

  /**
   * Retrieves the Message Text.
   * @return Message Text.
   */
  public String getText()
  {
    return mText;
  }
  
  /**
   * Retrieves an array of EMSServices.
   * @return EMSService array.
   */
  public EMSService[] getServices()
  {
    // Each call builds a new array and sorts it with EMSService.compareTo; the stored Vector keeps
    // insertion order. Sorting reaches size() when two services share position and length.
    int size = mServices.size();
    EMSService[] services = new EMSService[size];
    mServices.toArray(services);
    // Sort the services so that they are in the correct order.
    Arrays.sort(services);
    return services;
  }
  
  /**
   * Sets the Message Text.
   * @param text The Message Text.
   */
  public void setText(String text)
  {
    mText = text;
  }
  
  /**
   * Sets an EMSService on the Message.
   * @param obj The EMSService to add.
   */
  public void addService(EMSService obj)
  {
    // Duplicates are judged by equals(); adding an equal service twice leaves a single entry.
    if (!mServices.contains(obj))
    {
      mServices.add(obj); 
    }
  }
    
  /**
   * Removes an EMSService from the Message.
   * @param obj The EMSService to remove.
   */    
  public void removeService(EMSService obj)
  {
    mServices.remove(obj);
  }
  
  /**
   * Removes all the EMSServices from the Message.
   */
  public void removeAllServices()
  {
    mServices.clear();
  }
}
