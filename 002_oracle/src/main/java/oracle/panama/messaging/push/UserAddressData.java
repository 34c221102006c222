package oracle.panama.messaging.push;

/**
* <p>
* UserAddressData represents a user address, consisting of an address and an
* optional brand.
* </p>
*/
public class UserAddressData extends AddressData
{
   /**
    * A public, non-final field, so the "user" value can be changed by callers.
    */
   public String addressType = "user";
   public String brand = null;

   public UserAddressData()
   {
   };

   public UserAddressData(String address)
   {
      super(address);
      brand = null;
   }

   public UserAddressData(String brand, String address)
   {
      super(address);
      // A null brand leaves the field at null.
      if (brand != null) this.brand = brand;
   }

   public String toString()
   {
      // A null or empty brand prints the bare address; brand "b" with address "123" prints
      // "b~123".
      if (brand == null || brand.length() == 0)
         return getAddress();
      else
         return (brand + "~" + getAddress());
   }

   public String getBrand()
   {
      return brand;
   }
}
