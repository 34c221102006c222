package oracle.panama;

import oracle.panama.util.MessageCatalog;
import oracle.xml.xforms.exception.NestedException;

/**
 * A Runtime Exception w/ Locale-Sensitive and an optional Non-Localized
 * Message.
 *
 */
public class PanamaRuntimeException extends RuntimeException implements NestedException
{
  /**
   * The wrapped exception is kept here, not passed to super, so getCause() returns null unless
   * initCause is called.
   */
  private Throwable detail=null;
  private String localizedMessageCode;
  private Object[] localizedMessageArguments;

  /**
   * Disallowed Constructor.
   */
  private PanamaRuntimeException()
  {
    // Private so that every instance carries a message, a message code or a wrapped exception.
    super();
  }

  /**
   * Constructs a new PanamaRuntimeException with the specified non-localized
   * message (normally used for system-to-system communication purposes).
   * @param message   English message.
   */
  public PanamaRuntimeException(String message)
  {
    // Unlike PanamaException, the plain message goes to super. getMessage is not overridden, so it
    // returns only this text and never the catalog text.
    super(message);
  }

  /**
   * Constructs a new PanamaRuntimeException that wraps an existing exception.
   * @param exc    Wrapped exception.
   */
  public PanamaRuntimeException(Throwable exc)
  {
    super();
    detail = exc;
  }

  /**
   * Returns the wrapped exception (if any)
   * @return    Wrapped exception (or null)
   */
  public Throwable getDetail()
  {
    return detail;
  }



  /**
   * Constructs a new PanamaRuntimeException with a specified, localized
   * message code and a set of optional arguments.
   * @param msgCode     A localized message code that is to be looked up in
   *                    the error message catalog.
   * @param msgArgs     An optional array of arguments to be inserted into
   *                    the supplied locace message code.
   */
  public PanamaRuntimeException(String msgCode, Object[] msgArgs)
  {
    super();
    this.localizedMessageCode = msgCode;
    this.localizedMessageArguments = msgArgs;
  }

  /**
   * Constructs a new PanamaRuntimeException with the specified non-localized
   * message (normally used for system-to-system communication purposes)
   * and a specified, localized message code and a set of optional arguments.
   * @param message     English message.
   * @param msgCode     A localized message code that is to be looked up in
   *                    the error message catalog.
   * @param msgArgs     An optional array of arguments to be inserted into
   *                    the supplied locace message code.
   */
  public PanamaRuntimeException(String message, String msgCode, Object[] msgArgs)
  {
    super(message);
    this.localizedMessageCode = msgCode;
    this.localizedMessageArguments = msgArgs;
  }

  /**
   * Constructs a new PanamaRuntimeException that wraps an existing exception
   * and includes a message (normally used for system-to-system communication)
   * @param exc        Wrapped exception.
   * @param message    English message.
   */
  public PanamaRuntimeException(Throwable exc, String message)
  {
    super(message);
    detail = exc;
  }


  /**
   * Constructs a new PanamaRuntimeException that wraps an existing exception
   * and includes a specified, localized message code and a set of
   * optional arguments.
   * @param exc         Wrapped exception.
   * @param msgCode     A localized message code that is to be looked up in
   *                    the error message catalog.
   * @param msgArgs     An optional array of arguments to be inserted into
   *                    the supplied locace message code.
   */
  public PanamaRuntimeException(Throwable exc, String msgCode, Object[] msgArgs)
  {
    super();
    this.detail = exc;
    this.localizedMessageCode = msgCode;
    this.localizedMessageArguments = msgArgs;
  }

  /**
   * Constructs a new PanamaRuntimeException that wraps an existing exception and
   * includes a non-localized message (normally used for system-to-system
   * communication purposes) and a specified, localized message code and
   * a set of optional arguments.
   * @param exc         Wrapped exception.
   * @param message     English message.
   * @param msgCode     A localized message code that is to be looked up in
   *                    the error message catalog.
   * @param msgArgs     An optional array of arguments to be inserted into
   *                    the supplied locace message code.
   */
  public PanamaRuntimeException(Throwable exc, String message, String msgCode, Object[] msgArgs)
  {
    super(message);
    this.detail = exc;
    this.localizedMessageCode = msgCode;
    this.localizedMessageArguments = msgArgs;
  }


  /**
   * Sets the Localized Message Code.
   * @param msgCode   A localized message code that is to be looked up in
   *                  the error message catalog.
   */
  public void setMessageCode(String msgCode)
  {
    this.localizedMessageCode = msgCode;
  }

  /**
   * Sets the Localized Message Code Arguments.
   * @param msgArgs   An optional array of arguments to be inserted into
   *                  the supplied locace message code.
   */
  public void setMessageArguments(Object[] msgArgs)
  {
    this.localizedMessageArguments = msgArgs;
  }

  /**
   * Returns the Localized Exception Message.
   * @return localized message string.
   */
  public String getLocalizedMessage()
  {
    
    // This overrides Throwable's version, which would fall back to getMessage(). With no code or
    // no loaded catalog it also falls back to getMessage(), so the plain message is kept. Note that
    // Throwable.toString uses getLocalizedMessage.
    if (this.localizedMessageCode != null && MessageCatalog.errorCatalog != null)
    {
       String tmsg= MessageCatalog.errorCatalog.getMessage(this.localizedMessageCode, this.localizedMessageArguments);
      return tmsg;
    }
    else
      return getMessage();

  }



}
