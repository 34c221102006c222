/*
 * Holds an ordered list of message parts and writes it through Java externalization as a count
 * followed by, for each slot, a presence flag and then the part when the flag is true.
 */
package oracle.panama.messaging.common;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

public class MultiPart implements Externalizable
{
  /**
   * MultiPartSerializer reads and replaces this Vector directly; the index methods follow Vector
   * rules and throw on out-of-range indexes.
   */
  Vector mParts = new Vector();
  
  public void addMessagePart(MessagePart part) {
    mParts.add(part);
  }
  
  public void addMessagePart(MessagePart part, int index) {
    mParts.add(index, part);
  }
  
  public int getPartCount() {
    return mParts.size();
  }
  
  public MessagePart getMessagePart(int index) {
    return (MessagePart)mParts.elementAt(index);
  }
  
  public void removeMessagePart(MessagePart part) {
    mParts.remove(part);
  }
  
  public void removeMessagePart(int index) {
    mParts.remove(index);
  }
  
    public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException {
      int count = oi.readInt();
      mParts = new Vector(count);
      for(int i=0;i<count;i++) {
          Object part = null;
          // The flag lets null slots survive a round trip: parts [a, null] are written as 2, true,
          // a, false and read back as the same two slots.
          boolean b = oi.readBoolean();
          if(b)
            part = oi.readObject();
          mParts.add(part);
      }
    }
    
    public void writeExternal(ObjectOutput oo) throws IOException {
      int count = mParts.size();
      oo.writeInt(count);
      for(int i=0;i<count;i++) {
        Object part = mParts.elementAt(i);
        boolean b = (part != null);
        oo.writeBoolean(b);      
        if(b)
          oo.writeObject(part);

      }
    }
}
