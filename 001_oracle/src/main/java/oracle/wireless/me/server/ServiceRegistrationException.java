package oracle.wireless.me.server;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This exception is raised whenever an error occurs in the registration process,
 * during publishing, loading, or removing a service definition file from the server.
 */
public class ServiceRegistrationException extends Exception {

    /**
     * All error codes are negative. UNKNOWN_ERROR is the default when no code is given.
     */
    public static final int UNKNOWN_ERROR = -1;
    public static final int URL_NOT_FOUND = -2;
    public static final int INVALID_WSDL = -3;
    public static final int INVALID_UDDI = -4;
    public static final int INVALID_CLASS = -5;
    public static final int SERVICE_BUSY = -6;
    public static final int INVALID_DATATYPE = -7;
    public static final int SERVICE_NOT_FOUND = -8;
    public static final int DATABASE_ERROR = -9;
    public static final int PROPERTY_UNDEFINED = -10;
    public static final int INVALID_SERVICE_NAME = -11;
    public static final int FILE_IO_ERROR = -12;
    public static final int INVALID_NAMESPACE = -13;

    private int errorCode = UNKNOWN_ERROR;  // UNKNOWN_ERROR = -1
    private Throwable detailThrow = null;

    public ServiceRegistrationException() {
        errorCode = UNKNOWN_ERROR;
    }

    public ServiceRegistrationException(String msg, int errCode) {
        super(msg);
        errorCode = errCode;
    }

    public ServiceRegistrationException(String msg) {
        this(msg, UNKNOWN_ERROR);
    }

    /**
     * The message is taken from the wrapped throwable, so detailThrowable must not be null. The
     * message may be null.
     */
    public ServiceRegistrationException(Throwable detailThrowable, int errCode) {
        this(detailThrowable.getLocalizedMessage(), errCode);
        detailThrow = detailThrowable;
    }

    public ServiceRegistrationException(Throwable detailThrowable) {
        this(detailThrowable, UNKNOWN_ERROR);
    }

    /**
     * Get the error code associated with the exception.
     * @return error code associated with the exception, or UNKNOWN_ERROR if no specific error code
     */
    public int getErrorCode() {
        return errorCode;
    }

    public Throwable getDetail() {
        return detailThrow;
    }

    /**
     * When a wrapped throwable exists, its stack trace is printed instead of this exception's own.
     * The same rule applies to all three printStackTrace overloads.
     */
    public void printStackTrace() {
        if (detailThrow != null) {
            detailThrow.printStackTrace();
        } else {
            super.printStackTrace();
        }
    }

    public void printStackTrace(PrintStream s) {
        if (detailThrow != null) {
            detailThrow.printStackTrace(s);
        } else {
            super.printStackTrace(s);
        }
    }

    public void printStackTrace(PrintWriter s) {
        if (detailThrow != null) {
            detailThrow.printStackTrace(s);
        } else {
            super.printStackTrace(s);
        }
    }

}
