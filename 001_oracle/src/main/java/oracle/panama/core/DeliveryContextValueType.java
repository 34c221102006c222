package oracle.panama.core;

import java.util.Locale;

/**
 * A value type is either a simple type named by one string or an enumeration of two or more
 * options. The constants below are the cached instances from DeliveryContextValueTypeFactory, so
 * getValueType("string") returns the same object as STRING.
 */
public interface DeliveryContextValueType
{
  public static final DeliveryContextValueType STRING = DeliveryContextValueTypeFactory.getValueType("string");
  public static final DeliveryContextValueType BOOLEAN = DeliveryContextValueTypeFactory.getValueType("boolean");
  public static final DeliveryContextValueType INTEGER = DeliveryContextValueTypeFactory.getValueType("integer");
  public static final DeliveryContextValueType STRING_ARRAY = DeliveryContextValueTypeFactory.getValueType("string[]");

  /**
   * ENUM and MULTIPLE_ENUM supply the names that enumeration types report from getType.
   */
  public static final DeliveryContextValueType ENUM = DeliveryContextValueTypeFactory.getValueType("enum");
  public static final DeliveryContextValueType MULTIPLE_ENUM = DeliveryContextValueTypeFactory.getValueType("multipleEnum");
  public static final DeliveryContextValueType LENGTH = DeliveryContextValueTypeFactory.getValueType("length");
  public static final DeliveryContextValueType BIT_RATE = DeliveryContextValueTypeFactory.getValueType("bitrate");
  public static final DeliveryContextValueType FREE_STRING = DeliveryContextValueTypeFactory.getValueType("freeString");
  public static final DeliveryContextValueType TEXTAREA = DeliveryContextValueTypeFactory.getValueType("textarea");

  /**
   * Indicates if this valueType is an enumeration type. Normal types
   * such as "string" and "integer" are non-enumeration type. Multiple
   * types such as "boolean|integer" or "enum|string" are considered
   * enumeration types.
   * @return Whether this valueType is an enumeration type.
   */
  boolean isEnumType();

  /**
   * Gets the valueType represented by this object. If it is not an
   * enumeration type, it returns the only valid type. Otherwise,
   * it returns "enum" or "multipleEnum" depending on whether it is
   * for single select or multiple select list.
   * @return The valueType represented by this object.
   */
  String getType();

  /**
   * Gets the array of type options defined in this enumeration type. If it is
   * not an enumeration type, an IllegalStateException is thrown.
   * @return The array of type options defined in this enumeration type.
   */
  String[] getTypeOptions();

  /**
   * Gets the array of option names that correspond to each type
   * option defined in this enumeration type. If it is not an
   * enumeration type, an IllegalStateException is thrown.
   * @return The array of option names defined in this enumeration type.
   */
  String[] getTypeOptionNames();

  /**
   * Gets the array of option names that correspond to each type
   * option defined in this enumeration type. If it is not an
   * enumeration type, an IllegalStateException is thrown.
   * @param locale The Locale object used to retrieve the correct option names.
   * @return The array of option names defined in this enumeration type.
   */
  String[] getTypeOptionNames(Locale locale);

  /**
   * True only for a simple type whose name ends in "[]", such as "string[]". Always false for an
   * enumeration.
   */
  boolean isArrayType();

  /**
   * Returns the name without its trailing "[]", so "string[]" gives "string". Throws
   * IllegalStateException if this is not an array type.
   */
  String getBaseType();

  /**
   * Allowed only on enumeration types. It decides whether getType reports "multipleEnum" or
   * "enum".
   */
  void setMultiple(boolean isMultiple);
}
