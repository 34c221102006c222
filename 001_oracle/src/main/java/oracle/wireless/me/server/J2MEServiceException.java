package oracle.wireless.me.server;

/** A class which allows for the passing of complex error codes back
   from the server to the client.

   */

public class J2MEServiceException extends Exception {
  public final static int UNKNOWN_ERROR = -1;
  /**
   * Used when no code is given; the no-arg constructor keeps it.
   */
  private int errorCode = UNKNOWN_ERROR;
  
  public J2MEServiceException() {
  }

  public J2MEServiceException(String msg, int errorCode) {
    super(msg);
    this.errorCode = errorCode;
  }

  public J2MEServiceException(String msg) {
    this(msg, UNKNOWN_ERROR);
  }

  public int getErrorCode() {
    return errorCode;
  }

}
