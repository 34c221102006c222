/*
 * Static helpers read a named delivery-context attribute from a device and convert it to a
 * boolean, string, int, long or string array. Each rejects a null device or name with
 * IllegalArgumentException. When the device has no such attribute, each returns a neutral default:
 * false, "", 0 or an empty array. The numeric helpers also log and fall back to 0 when the stored
 * string does not parse.
 */
package oracle.wireless.sdk.model;

import oracle.panama.model.AttributeQueriable;
import oracle.panama.model.DeliveryContextAttribute;
import oracle.wireless.sdk.util.Logger;

public class DeviceV2Util {
  public static boolean getAttributeBoolean(AttributeQueriable device, String name) {
    if (device == null || name == null) {
      throw new IllegalArgumentException("Device parameter is null, or name parameter is null!");
    }
    DeliveryContextAttribute dca = device.getDeliveryContextAttribute(name);
    if (dca == null) {
      return false;
    } else {
      return dca.getBoolean();
    }
  }
 
  public static String getAttributeString(AttributeQueriable device, String name) {
    if (device == null || name == null) {
      throw new IllegalArgumentException("Device parameter is null, or name parameter is null!");
    }
    DeliveryContextAttribute dca = device.getDeliveryContextAttribute(name);
    if (dca == null) {
      return "";
    } else {
      return dca.getString();
    }
  }
 
  /**
   * Parses as a double and then truncates toward zero, so "3.9" gives 3 and "-2.5" gives -2;
   * values outside int range clamp to Integer.MAX_VALUE or MIN_VALUE in the narrowing cast.
   */
  public static int getAttributeInt(AttributeQueriable device, String name) {
    if (device == null || name == null) {
      throw new IllegalArgumentException("Device parameter is null, or name parameter is null!");
    }
    DeliveryContextAttribute dca = device.getDeliveryContextAttribute(name);
    if (dca == null) {
      return 0;
    } else {
      String valueStr = dca.getString();
      int value = 0;
      try {
        double dValue =  Double.parseDouble(valueStr);
        value = (int)dValue;
      } catch (NumberFormatException e) {
        Logger.getInstance().logError(e);
        value = 0;
      }
      return value;
    }
  }
 
  /**
   * Unlike getAttributeInt, this accepts only whole-number text, so "3.9" or "1e3" logs an error
   * and yields 0.
   */
  public static long getAttributeLong(AttributeQueriable device, String name) {
    if (device == null || name == null) {
      throw new IllegalArgumentException("Device parameter is null, or name parameter is null!");
    }
    DeliveryContextAttribute dca = device.getDeliveryContextAttribute(name);
    if (dca == null) {
      return 0;
    } else {
      String valueStr = dca.getString();
      long value = 0;
      try {
        value =  Long.parseLong(valueStr);
      } catch (NumberFormatException e) {
        Logger.getInstance().logError(e);
        value = 0;
      }
      return value;
    }
  }

  /**
   * Shared zero-length array returned for absent attributes; since it has no elements, callers
   * cannot change it.
   */
  private static final String[] EMPTY_ARRAY = new String[0];

  public static String[] getAttributeLov(AttributeQueriable device, String name)
  {
    if (device == null || name == null) {
      throw new IllegalArgumentException("Device parameter is null, or name parameter is null!");
    }

    DeliveryContextAttribute dca = device.getDeliveryContextAttribute(name);

    if (dca == null) {
      return EMPTY_ARRAY;
    } else {
      return dca.getListOfString();
    }
  }
}
