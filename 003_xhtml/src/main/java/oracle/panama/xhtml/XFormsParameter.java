package oracle.panama.xhtml;

/** 
 * The XFormsParameter class is used by XRequest implementations to
 * provide XForms parameters to the event model. <P> An array of
 * XFormsParameter instances can be obtained from XRequest using
 * getXFormsParameters(). <P> An XFormsParameter instance (xfe) has the
 * following components
 *
 * <UL>
 * <LI><CODE>int</CODE>xfe.eventCode</BR>
 * A Java int that represents an event code
 * <LI><CODE>String</CODE>xfe.target</BR>
 * A Java String that represents an event target or controlId 
 * <LI><CODE>String</CODE>xfe.value</BR>
 * A Java String that represents a value to be associated to the event
 * target or controlId
 * </UL>
 */
public class XFormsParameter {
    
  /**
   * These are public mutable fields with no constructor. Until assigned, eventCode is 0 and target
   * and value are null.
   */
  public int eventCode;
  public String target;
  public String value;
}
