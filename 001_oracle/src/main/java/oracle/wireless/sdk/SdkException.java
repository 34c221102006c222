package oracle.wireless.sdk;

/**
 * exception to signal error upon service invocation
 */
public class SdkException extends RuntimeException {
  private Throwable detail = null;
  /**
   * -1 means unset. isStatusCodeValid tests for it, so passing -1 to a constructor or
   * setStatusCode reads as no status.
   */
  private int statusCode = -1;

  /**
   * default constructor
   */
  private SdkException() {
  }

  /**
   * Constructs a SdkException
   * @param msg the detailed message
   */
  public SdkException(String msg) {
    super(msg);
  }

  /**
   * Constructs a SdkException
   * @param code the status code
   * @param msg the detailed message
   */
  public SdkException(int code, String msg) {
    super(msg);
    this.statusCode = code;
  }

  /**
   * Constructs a SdkException
   * @param detail the root exception that causes creation of this exception
   */
  public SdkException(Throwable detail) {
    // detail must be non-null. It is not passed on as the cause, so getCause() stays null; use
    // getDetail().
    this(detail.getMessage());
    this.detail = detail;
  }

  /**
   * @return the root error
   */
  public Throwable getDetail() {
    return this.detail;
  }

  /**
   * @return the status Code
   */
  public int getStatusCode() {
    return statusCode;
  }

  /**
   * @param code set the status code
   */
  public void setStatusCode(int code) {
    this.statusCode = code;
  }

  /**
   *
   * @return true if status code is set
   */
  public boolean isStatusCodeValid() {
    return (statusCode != -1) ? true : false;
  }
}
