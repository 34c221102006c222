/*
 * Bundles a message ID with the address and transport it is to be delivered over, as public fields
 * that the setters and the three-argument constructor fill.
 */
package oracle.panama.messaging.push;

public class WorkOrder
{
   public String messageID;
   public String transport;
   public AddressData address;

   public WorkOrder()
   {
   };

   public WorkOrder(String messageID, AddressData addr, String transportType)
   {
      this.messageID = messageID;
      this.address = addr;
      this.transport = transportType;
   }

   public String getMessageID()
   {
      return this.messageID;
   }

   public String getTransport()
   {
      return this.transport;
   }

   public AddressData getAddress()
   {
      return this.address;
   }

   public String toString()
   {
      // messageID is a String, so each ',' char is joined as text rather than added as a number,
      // and a null field prints as "null".
      return messageID + ',' + transport + ',' + address;
   }

   public void setAddress(AddressData addr)
   {
      address = addr;
   }

   public void setTransport(String trans)
   {
      transport = trans;
   }

   public void setMessageID(String id)
   {
      messageID = id;
   }
}
