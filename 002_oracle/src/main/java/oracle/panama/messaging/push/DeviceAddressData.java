/*
 * Adds two links to AddressData that callers set and read: the device address this one was derived
 * from, and the UserAddressData that owns it. Neither constructor sets them.
 */
package oracle.panama.messaging.push;

public class DeviceAddressData extends AddressData {
  private DeviceAddressData originalDeviceAddressData = null;
  private UserAddressData owner = null;
  
  public void setOriginalDeviceAddressData(DeviceAddressData original) {
    originalDeviceAddressData = original;
  }
  public DeviceAddressData getOriginalDeviceAddressData() {
    return originalDeviceAddressData;
  }
  public void setOwner(UserAddressData user) {
    owner = user;
  }
  public UserAddressData getOwner() {
    return owner;
  }

  public DeviceAddressData() { }
  
  public DeviceAddressData(String address) {
    super(address);
  }
}
