package oracle.panama.messaging.push;

/**
* <p>
* WAPPushAddressData represents a WAP push device address, consisting of an
* address and an optional carrier.
* </p>
*/
public class WAPPushAddressData extends DeviceAddressData
{
   private String carrier;
   /**
    * Final, so every instance reports "WAPPush".
    */
   public final String addressType = "WAPPush";

   public WAPPushAddressData()
   {
   };

   public WAPPushAddressData(String address)
   {
      super(address);
   }

   public String getAddressType()
   {
      return addressType;
   }
   public String getCarrier()
   {
      return carrier;
   }
   public void setCarrier(String carrier)
   {
      this.carrier = carrier;
   }
   public String toString()
   {
      // An unset carrier prints as "null", for example "123,null".
      return (getAddress() + "," + getCarrier());
   }
}
