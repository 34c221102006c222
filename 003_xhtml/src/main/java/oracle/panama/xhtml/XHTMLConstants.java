/*
 * Defines XHTML element and attribute names as lower-case string constants shared across the
 * package.
 */
package oracle.panama.xhtml;

public interface XHTMLConstants {
  
  // Tag constants
  public static final String TAG_A = "a";
  public static final String TAG_BASE = "base";
  public static final String TAG_BLOCKQUOTE = "blockquote";
  public static final String TAG_DIV = "div";
  public static final String TAG_FORM = "form";
  public static final String TAG_GRID = "grid";
  public static final String TAG_HEAD = "head";
  /**
   * Util.isXHTML passes this value to isRootTagName, which strips trailing comments and tests for
   * a trailing "html>". For example, "<html>…</html><!-- x -->" matches, and parseResult then sets
   * the XHTML DTD on the parser when no DOCTYPE is present.
   */
  public static final String TAG_HTML = "html";
  public static final String TAG_LI = "li";
  public static final String TAG_BODY = "body";
  public static final String TAG_NL = "nl";
  public static final String TAG_OBJECT = "object";
  public static final String TAG_PAGE = "page";
  public static final String TAG_TABLE = "table";
    
  // Attribute constants
  public static final String ATTR_ACTION = "action";
  public static final String ATTR_ARCHIVE = "archive";
  public static final String ATTR_CLASSID = "classid";
  public static final String ATTR_CODEBASE = "codebase";
  public static final String ATTR_DATA = "data";
  public static final String ATTR_HREF = "href";
  public static final String ATTR_ID = "id";
  public static final String ATTR_MEDIA = "media";
  public static final String ATTR_TYPE = "type";
  public static final String ATTR_USEMAP = "usemap";

}
