/*
 * Integer codes for recipient delivery modes: to, carbon copy and blind carbon copy.
 */
package oracle.panama.messaging.common;

/**
 * Recipient delivery modes.
 */
public class DeliveryModes
  {
  public static final int TO = 0;
  public static final int CC = 1;
  public static final int BCC = 2;
  }
