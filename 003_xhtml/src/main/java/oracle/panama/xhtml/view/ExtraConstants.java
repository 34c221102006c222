/*
 * Attribute, tag and value names used when annotating or emitting target-document markup, gathered
 * in one interface so implementing classes can use them unqualified. Each is interned, so
 * comparisons with other interned strings can use ==.
 */
package oracle.panama.xhtml.view;

public interface ExtraConstants
{
  /**
   * The abs and iasw entries come in pairs, one of each for href, action, src, classid, codebase,
   * data, archive and usemap.
   */
  public static final String ATTR_ABS_HREF = "abshref".intern();
  public static final String ATTR_IASW_HREF = "iaswhref".intern();
  public static final String ATTR_NOOP = "nop".intern();
  public static final String ATTR_ABS_ACTION = "absaction".intern();
  public static final String ATTR_BASE = "base".intern();
  public static final String ATTR_IASW_ACTION = "iaswaction".intern();
  public static final String ATTR_ABS_SRC = "abssrc".intern();
  /**
   * Unlike its siblings, this value uses the "iassrc" spelling, not "iaswsrc"; code matching the
   * attribute must use that exact string.
   */
  public static final String ATTR_IASW_SRC = "iassrc".intern();
  public static final String ATTR_ABS_CLASSID = "absclassid".intern();
  public static final String ATTR_IASW_CLASSID = "iaswclassid".intern();
  public static final String ATTR_ABS_CODEBASE = "abscodebase".intern();
  public static final String ATTR_IASW_CODEBASE = "iaswcodebase".intern();
  public static final String ATTR_ABS_DATA = "absdata".intern();
  public static final String ATTR_IASW_DATA = "iaswdata".intern();
  public static final String ATTR_ABS_ARCHIVE = "absarchive".intern();
  public static final String ATTR_IASW_ARCHIVE = "iaswarchive".intern();
  public static final String ATTR_ABS_USEMAP = "absusemap".intern();
  public static final String ATTR_IASW_USEMAP = "iaswusemap".intern();

  public static final String ATTR_IASW_METHOD = "iaswmethod".intern();

  public static final String ATTR_TARGETED = "targeted".intern();
  public static final String ATTR_SUPPORTED = "supported".intern();

  public static final String ATTR_TYPE = "type".intern();

  public static final String ATTR_VALUE = "value".intern();

  public static final String ATTR_SELECTED = "selected".intern();
  public static final String ATTR_HIDDEN = "hidden".intern();
  public static final String ATTR_MEDIA = "media".intern();
  public static final String ATTR_NAME = "name".intern();
  public static final String ATTR_NEWDOC = "newdoc".intern();

  /**
   * A mixed-case name, unlike most of these constants, which are all lower case; attribute
   * matching is case-sensitive.
   */
  public static final String ATTR_SERVER_PLAYED = "serverPlayed".intern();

  /**
   * Message attributes pair with TAG_MESSAGES and TAG_MESSAGE below; the id uses the short name
   * "mid".
   */
  public static final String ATTR_MESSAGE_ID     = "mid".intern();
  public static final String ATTR_MESSAGE_LEVEL  = "level".intern();

  public static final String TAG_MESSAGES = "messages".intern();
  public static final String TAG_MESSAGE = "message".intern();
  /**
   * Matches the literal "true" as a string, not a boolean.
   */
  public static final String VALUE_TRUE = "true".intern();

  public static final String TAG_PARAM = "param".intern();

  public static final String TAG_REPLACEMENT_VALUE = "replacementValue".intern();

}
