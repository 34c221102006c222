package oracle.panama.messaging.xms;

import oracle.panama.messaging.push.PushException;

/**
 * Exception informing client of error
 *
 * 
 */
public class XMSException extends PushException
{
  /**
   * additional detail on error
   *
   * @param    reason              a  String
   * @param    detail              a  Throwable
   *
   */
  public XMSException(String reason, Throwable detail)
  {
    // The reason becomes the message. The detail is kept apart for getDetail, not set as the
    // chained cause.
    this(reason );
    this.detail = detail;
  }

  /**
   * 
   * @param    reason              a  String
   *
   */
  public XMSException(String reason )
  {
    super(reason);
  }

  /**
   * no reason, the message of the detail is used instead
   *
   * @param    detail              a  Throwable
   *
   */
  public XMSException(Throwable detail)
  {
    // A null detail throws NullPointerException. The message is null when the detail has none.
    this(detail.getMessage());
    this.detail = detail;
  }

  /**
   * accessor
   *
   */
  public Throwable getDetail()
  {
    return detail;
  }

  private Throwable detail = null;
}
