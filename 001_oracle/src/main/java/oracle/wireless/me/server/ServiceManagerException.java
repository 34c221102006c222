/*
 * Exception for service administration and registration failures that carries an integer code from
 * the negative constants below and can wrap another throwable, whose stack trace is printed in
 * place of this one.
 */
package oracle.wireless.me.server;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This exception is thrown when a problem occurs with service
 * administration or registration on the J2ME Proxy Server.
 */
public class ServiceManagerException extends Exception
{
  /**
   * Codes run from -1 to -7; UNKNOWN_ERROR is used whenever a constructor gets no code.
   */
  public static final int UNKNOWN_ERROR = -1;
  public static final int UNKNOWN_USER = -2;
  public static final int UNKNOWN_SERVICE = -3;
  public static final int UNKNOWN_GROUP = -4;
  public static final int INCORRECT_PASSWORD = -5;
  public static final int DATABASE_ERROR = -6;
  public static final int SERVICE_UNREGISTERED = -7;
  
  private int errorCode = UNKNOWN_ERROR;
  private Throwable detailThrow = null;

  public ServiceManagerException()
  {
    super();
    errorCode = UNKNOWN_ERROR;
  }

  public ServiceManagerException(String msg, int errCode)
  {
    super(msg);
    errorCode = errCode;
  }

  public ServiceManagerException(String msg)
  {
    this(msg, UNKNOWN_ERROR);
  }
  
  /**
   * The wrapped throwable's localized message becomes this exception's message; a null throwable
   * throws NullPointerException here.
   */
  public ServiceManagerException(Throwable detailThrowable, int errCode)
  {
    this(detailThrowable.getLocalizedMessage(), errCode);
    // Kept in its own field rather than passed as the standard cause, so getCause returns null and
    // callers must use getDetail.
    detailThrow = detailThrowable;
  }
  
  public ServiceManagerException(Throwable detailThrowable)
  {
    this(detailThrowable, UNKNOWN_ERROR);
  }

  public int getErrorCode()
  {
    return errorCode;
  }
  
  public Throwable getDetail()
  {
    return detailThrow;
  }
  
    /**
     * When a detail is present only its trace is printed, so this wrapper's own frames do not
     * appear; the PrintStream and PrintWriter forms below follow the same rule.
     */
    public void printStackTrace()
    {
	    if ( detailThrow != null )
		    detailThrow.printStackTrace();
	    else
		    super.printStackTrace();
    }

    public void printStackTrace(PrintStream s)
    {
	    if ( detailThrow != null )
		    detailThrow.printStackTrace(s);
	    else
		    super.printStackTrace(s);
    }

    public void printStackTrace(PrintWriter s)
    {
	    if ( detailThrow != null )
		    detailThrow.printStackTrace(s);
	    else
		    super.printStackTrace(s);
    }
}
