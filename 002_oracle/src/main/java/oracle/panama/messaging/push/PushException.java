/*
 * Checked exception that carries either a message or an integer error code, and holds shared
 * message texts as string constants.
 */
package oracle.panama.messaging.push;

/**
 * PushException is used to report any error to the Messaging client
 *
 */

public class PushException extends java.lang.Exception {


    // ***********************************************************************
    //   Messaging exception Messages
    // ***********************************************************************


    public static final String INVALID_VALUE        = "Invalide value for field:";
    /**
     * These constants are plain message texts. Neither constructor looks them up or attaches one
     * automatically.
     */
    public static final String NO_MESSAGING_GATEWAY = "No Messaging gateway defined";
    public static final String NO_RESPONSE_DATA     = "No response data from gateway.";
    public static final String UNSUPPORTED_VERSION  = "Unsupported version: ";
    public static final String BAD_USER_OR_PASSWORD = "Bad username or password";
    public static final String NO_FROM_ADDRESS      = "No from address for ";
    public static final String NO_TRANSPORT         = "No transport (delivery type) in the request";
    public static final String NO_RECIPIENTS        = "No recipients in the request";
    public static final String NO_MESSAGE_BODY      = "No message body in the request";
    public static final String NO_MESSAGE_ENCODING  = "No message encoding (content type) in the request";
    public static final String NO_MESSAGE_PART    = "No body part or multipart  in the request";
    public static final String CAN_NOT_CREATE_MESSAGING_SERVER_OBJ = "Can't create MessagingServer Object.";
    public static final String UNKNOW_EXCEPTION = "Unknow Exception";
    public static final String TRANSPORT_EXCEPTION = "Transport Exception has been thrown out";
    public static final String ILLEGAL_ADDRESS = "Illegal address found.";
    public static final String ILLEGAL_RECIPIENT_ADDRESS = "Illegal recipient(s) address found.";
    public static final String SQL_EXCEPTION = "SQL exception caught.";
    public static final String NOT_SUPPORTED_BY_SERVER = "This method is not supported by Push server";

    /**
     * Only the int constructor sets this, so an exception built from a message reports 0.
     */
    private int errorCode = 0;

    /**
     * Constructor of PushException when error code is used internally.
     */
    public PushException(int errorCode) {
        // This constructor calls the no-argument superclass constructor, so getMessage returns
        // null.
        this.errorCode = errorCode;
    }


    /**
     * Constructor of PushException when error detail message is used.
     */
    public PushException(String e) {
        // This constructor leaves errorCode at its default of 0.
        super(e);
    }


    public int getErrorCode() {
        return errorCode;
    }
}
