package oracle.panama;

import oracle.panama.util.MessageCatalog;
import oracle.xml.xforms.exception.NestedException;

/**
 * A (Checked) Exception w/ Locale-Sensitive and an optional Non-Localized
 * Message.
 *
 */
public class PanamaException extends Exception implements NestedException
{
  /**
   * The wrapped exception is kept here, not passed to super, so getCause() returns null unless
   * initCause is called. Callers read it through getDetail().
   */
  private Throwable detail=null;
  private String localizedMessageCode;
  private Object[] localizedMessageArguments;
  private String untranslatableMessage;

  /**
   * Disallowed Constructor.
   */
  private PanamaException()
  {
    // Private so that every instance carries at least a message, a message code or a wrapped
    // exception.
    super();
  }

  /**
   * Constructs a new PanamaException with the specified non-localized
   * message (normally used for system-to-system communication purposes).
   * @param msg   English message.
   */
  public PanamaException(String msg)
  {
    // super() gets no message because getMessage is overridden to build the text from
    // untranslatableMessage and the catalog.
    super();
    this.untranslatableMessage = msg;
  }

  /**
   * Constructs a new PanamaException with a specified, localized
   * message code and a set of optional arguments.
   * @param msgCode     A localized message code that is to be looked up in
   *                    the error message catalog.
   * @param msgArgs     An optional array of arguments to be inserted into
   *                    the supplied locace message code.
   */
  public PanamaException(String msgCode, Object[] msgArgs)
  {
    super();
    localizedMessageCode = msgCode;
    localizedMessageArguments = msgArgs;
  }

  /**
   * Constructs a new PanamaException with the specified non-localized
   * message (normally used for system-to-system communication purposes)
   * and a specified, localized message code and a set of optional arguments.
   * @param msg         English message.
   * @param msgCode     A localized message code that is to be looked up in
   *                    the error message catalog.
   * @param msgArgs     An optional array of arguments to be inserted into
   *                    the supplied locace message code.
   */
  public PanamaException(String msg, String msgCode, Object[] msgArgs)
  {
    super();
    localizedMessageCode = msgCode;
    localizedMessageArguments = msgArgs;
    untranslatableMessage = msg;
  }

  /**
   * Constructs a new PanamaException that wraps an existing exception
   * @param exc    Wrapped exception.
   */
  public PanamaException(Throwable exc)
  {
    super();
    detail = exc;
  }

  /**
   * Constructs a new PanamaException that wraps an existing exception
   * and includes a non-localized message (normally used for system-to-system
   * communication purposes)
   * @param exc    Wrapped exception.
   * @param msg    English message.
   */
  public PanamaException(Throwable exc, String msg)
  {
    super();
    detail = exc;
    untranslatableMessage = msg;
  }

  /**
   * Constructs a new PanamaException that wraps an existing exception
   * and includes a specified, localized message code and a set of
   * optional arguments.
   * @param exc         Wrapped exception.
   * @param msgCode     A localized message code that is to be looked up in
   *                    the error message catalog.
   * @param msgArgs     An optional array of arguments to be inserted into
   *                    the supplied locace message code.
   */
  public PanamaException(Throwable exc, String msgCode, Object[] msgArgs)
  {
    super();
    detail = exc;
    localizedMessageCode = msgCode;
    localizedMessageArguments = msgArgs;
  }

  /**
   * Constructs a new PanamaException that wraps an existing exception and
   * includes a non-localized message (normally used for system-to-system
   * communication purposes) and a specified, localized message code and
   * a set of optional arguments.
   * @param exc         Wrapped exception.
   * @param msg         English message.
   * @param msgCode     A localized message code that is to be looked up in
   *                    the error message catalog.
   * @param msgArgs     An optional array of arguments to be inserted into
   *                    the supplied locace message code.
   */
  public PanamaException(Throwable exc, String msg, String msgCode, Object[] msgArgs)
  {
    super();
    detail = exc;
    localizedMessageCode = msgCode;
    localizedMessageArguments = msgArgs;
    untranslatableMessage = msg;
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
   * Sets the Localized Message Code.
   * @param msgCode   A localized message code that is to be looked up in
   *                  the error message catalog.
   */
  public void setMessageCode(String msgCode)
  {
    localizedMessageCode = msgCode;
  }

  /**
   * Sets the Localized Message Code Arguments.
   * @param msgArgs   An optional array of arguments to be inserted into
   *                  the supplied locace message code.
   */
  public void setMessageArguments(Object[] msgArgs)
  {
    localizedMessageArguments = msgArgs;
  }

  /**
   * Returns the Localized Exception Message.
   * @return localized message string.
   */
  public String getLocalizedMessage()
  {
    // Returns null when there is no message code or when the error catalog is not loaded.
    // getMessage then falls back to the untranslatable message alone.
    if (localizedMessageCode != null && MessageCatalog.errorCatalog != null)
    {
       String tmsg= MessageCatalog.errorCatalog.getMessage(localizedMessageCode, localizedMessageArguments);
      return tmsg;
    }
    else
      return null;

  }

  /**
   * Returns the Non-Localized Exception Message.
   * @return un-translatable message string OR NULL if there isn't one.
   */
  public String getUntranslatableMessage()
  {
    return untranslatableMessage;
  }

  /**
   * Returns the concatenated localized and non-localized exception messages.
   * @return translated and non-translated message string, OR
   *         backup message OR NULL.
   */
  public String getMessage()
  {
    String local = getLocalizedMessage();
    String message = getUntranslatableMessage();

    // The localized text comes first and the plain message after it, on a new line. With localized
    // "Save failed" and plain "code 7" the result is "Save failed\ncode 7". The result is null
    // only when both parts are null.
    if (local == null)
      return message;
    else if (message == null)
      return local;
    else
      return local + "\n" + message;
  }

  /**
   * Returns a short description of this throwable.
   * @return    The fully-qualified class name, concatenated with the
   *            localized and non-localized message strings (or just the
   *            class name if theere are no associated message strings).
   */
  public String toString()
  {
    String name = getClass().getName();
    String message = getMessage();

    // Built here from getMessage rather than inherited from Throwable, so it includes both message
    // parts. An exception with no messages prints only its class name.
    if (message == null)
      return name;
    else
      return name + ": " + message;
  }
}
