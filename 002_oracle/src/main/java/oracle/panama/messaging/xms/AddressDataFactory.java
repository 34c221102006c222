package oracle.panama.messaging.xms;

import oracle.panama.messaging.push.AddressData;
import oracle.panama.messaging.push.DeviceAddressData;
import oracle.panama.messaging.push.EmailAddressData;
import oracle.panama.messaging.push.IMAddressData;
import oracle.panama.messaging.push.PhoneAddressData;
import oracle.panama.messaging.push.UserAddressData;
import oracle.panama.messaging.push.WAPPushAddressData;
import oracle.panama.model.DeliveryType;

/**
 * This is a factory for AddressData subclass instances.
 * 
 */
public class AddressDataFactory {

  /**
   * Constructor
   * 
   */
  protected AddressDataFactory() {
  }

  /**
   * 
   * Factory method which returns AddressData[] containing one Address object
   * per String in the specified String[]
   * 
   * @param addresses
   * @return  an array of address data objects
   */
  public AddressData[] createAddressData(String[] addresses) {
    // Results keep the index of their input. A null array, or a null element, throws
    // NullPointerException.
    AddressData[] ret = new AddressData[addresses.length];
    for (int ii = 0; ii < addresses.length; ii++) {
      ret[ii] = createAddressData(addresses[ii]);
    }
    return ret;
  }

  /**
   * 
   * Factory method which returns an AddressData for the specified String.
   * A String of the form transport:address gives a DeviceAddressData,
   * any other String a UserAddressData.
   * 
   * @param address
   * @return  address data object
   */
  public AddressData createAddressData(String address) {
    // Splits at the first ':' only, so the address part may hold more colons. "sms:12345" gives
    // transport "sms" and address "12345"; "a:b:c" gives transport "a" and address "b:c".
    int j = address.indexOf(ADDRESS_TRANSPORT_SEPARATOR);
    if (j != -1) {
      String transport = address.substring(0, j).intern();
      String actualAddr = address.substring(j+1);
      return buildDeviceAddressData(actualAddr, transport, "");
    } else {
      return new UserAddressData(address);
    }
  }

  /**
   * builds an DeviceAddressData object
   * @param deviceAddress
   * @param transport
   * @param emailMode
   * @return  DeviceAddressData representing the specified device address
   */
  public DeviceAddressData buildDeviceAddressData(String deviceAddress, String transport, String emailMode) {
    DeviceAddressData ret = null;
 
    // A null transport is not checked here and throws NullPointerException at the first
    // comparison.
    if (deviceAddress == null) {
      throw new IllegalArgumentException("Address must be non-NULL");
    }

    if(transport.equalsIgnoreCase(WAP_PUSH)) {
      // WAP Push address
      ret = new WAPPushAddressData(deviceAddress);
      ret.setPrimaryTransportType(WAP_PUSH);
    } else if(transport.equalsIgnoreCase(MMS)) {
      ret = new PhoneAddressData(deviceAddress);
      ret.setPrimaryTransportType(MMS);
    } else if(transport.equalsIgnoreCase(SMS)) {
      ret = new PhoneAddressData(deviceAddress);
      ret.setPrimaryTransportType(SMS);
    } else if(transport.equalsIgnoreCase(EMS)) {
      ret = new PhoneAddressData(deviceAddress);
      ret.setPrimaryTransportType(EMS);
    } else if(transport.equalsIgnoreCase(FAX)) {
      ret = new PhoneAddressData(deviceAddress);
      ret.setPrimaryTransportType(FAX);
    } else if(transport.equalsIgnoreCase(VOICE)) {
      ret = new PhoneAddressData(deviceAddress);
      ret.setPrimaryTransportType(VOICE);
    } else if(transport.equalsIgnoreCase(IM)) {
      ret = new IMAddressData(deviceAddress);
      ret.setPrimaryTransportType(IM);
    } else if(transport.equalsIgnoreCase(DeliveryType.ONE_WAY_PAGER.getName())) {
      ret = new PhoneAddressData(deviceAddress);
      ret.setPrimaryTransportType(DeliveryType.ONE_WAY_PAGER.getName());
    } else if(transport.equalsIgnoreCase(DeliveryType.TWO_WAY_PAGER.getName())) {
      ret = new PhoneAddressData(deviceAddress);
      ret.setPrimaryTransportType(DeliveryType.TWO_WAY_PAGER.getName());
    } else if(transport.equalsIgnoreCase(EMAIL)
      || (deviceAddress.indexOf("@") != -1 && deviceAddress.indexOf(".") != -1))
    {
      // Reached for the email transport, or for any address holding both '@' and '.' anywhere. The
      // primary transport is then set to email, whatever transport was given.
      ret = new EmailAddressData(deviceAddress, emailMode);
      ret.setPrimaryTransportType(EMAIL);
    } else {
      // An unrecognised transport still gives a PhoneAddressData, keeping the caller's transport
      // string as its primary type.
      ret = new PhoneAddressData(deviceAddress);
      ret.setPrimaryTransportType(transport);

    }

    return ret;
  }

  /**
   * Create an DeviceAddressData of the specified type
   * @param deviceAddress
   * @param deliveryType 
   * @return  DeviceAddressData 
   */
  public DeviceAddressData buildDeviceAddressData(String deviceAddress, DeliveryType deliveryType) {
    // Passes a null emailMode, where createAddressData passes "". A null deliveryType throws
    // NullPointerException.
    return buildDeviceAddressData(deviceAddress, deliveryType.getName(), null);
  }

  /** 
   * obtain a singleton factory instance. Since nothing is in this
   * class, any number of instances can be used with little worry.
   *
   * @return an instance of AddressDataFactory
   */
  public static AddressDataFactory getInstance() {
    return instance;
  }

  private static final char ADDRESS_SEPARATOR = ';';
  private static final char ADDRESS_TRANSPORT_SEPARATOR = ':';

  /**
   * The names are read once, at class initialisation. Lookups still compare with equalsIgnoreCase.
   */
  static final String SMS = DeliveryType.SMS.getName().intern();
  static final String EMS = DeliveryType.EMS.getName().intern();
  static final String MMS = DeliveryType.MMS.getName().intern();
  static final String IM = DeliveryType.IM.getName().intern();
  static final String EMAIL = DeliveryType.EMAIL.getName().intern();
  static final String FAX = DeliveryType.FAX.getName().intern();
  static final String VOICE = DeliveryType.VOICE.getName().intern();
  static final String WAP_PUSH = DeliveryType.WAP_PUSH.getName().intern();

  /**
   * Created eagerly and shared. The protected constructor still allows subclasses.
   */
  private static AddressDataFactory instance = new AddressDataFactory();
}
