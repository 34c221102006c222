/*
 * Hands out DeliveryContextValueType objects in two ways: a single type name returns one shared
 * instance per distinct name, built with setType and kept in the static types table, while an
 * array of two or more names builds a fresh enumeration instance through addEnumTypeOption that is
 * never cached.
 */
package oracle.panama.core;

import java.util.Hashtable;

public class DeliveryContextValueTypeFactory
{
  public static DeliveryContextValueType getValueType(String type)
  {
    if(null == type || type.trim().length() == 0)
    {
      throw new IllegalArgumentException("The type parameter passed in is either null or blank!");
    }

    // The cache is keyed by the exact string passed in, so "string" and " string" give two
    // different instances; trim is only used for the blank check.
    DeliveryContextValueTypeImpl valueType = (DeliveryContextValueTypeImpl)types.get(type);
    if(valueType == null)
    {
      valueType = new DeliveryContextValueTypeImpl();
      valueType.setType(type);

      types.put(type, valueType);
    }

    return valueType;
  }

  public static DeliveryContextValueType getValueType(String[] types)
  {
    if(null == types || types.length <= 1)
    {
      throw new IllegalArgumentException("The types parameters passed in is either null or has only a length of 1, which is not good for enumeration type!");
    }

    // Enumerations are not cached, so each call returns a new object even for identical option
    // lists.
    DeliveryContextValueTypeImpl valueType = new DeliveryContextValueTypeImpl();
    for(int i = 0; i < types.length; i++)
    {
      valueType.addEnumTypeOption(types[i]);
    }

    return valueType;
  }

  // Shared cache of the valueType created for each simple type name.
  private static Hashtable types = new Hashtable();
}
