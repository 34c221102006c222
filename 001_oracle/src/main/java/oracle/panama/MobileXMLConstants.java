package oracle.panama;

/**
 * String constants to be used by the MMS XML Generation core components, and
 * its subclasses.
 *
 */
public interface MobileXMLConstants 
{
  // ////////////////////////////////////////// //
  // Constants of MMS-Defined XML Element Tags  //
  // ////////////////////////////////////////// //
  
  /**
   * MMS Container
   */
  public static final String TAG_SIMPLECONTAINER   = "SimpleContainer";
  
  /**
   * MMS Form, a mobile-optimized version of HTML form.
   */
  public static final String TAG_SIMPLEFORM        = "SimpleForm";
  
  /**
   * MMS Form Item (Segment).
   */
  public static final String TAG_SIMPLEFORMITEM    = "SimpleFormItem";
  
  /**
   * MMS Select (Dropdown List).
   */
  public static final String TAG_SIMPLEFORMSELECT = "SimpleFormSelect";
  
  /**
   * MMS Select (Dropdown List) Option.
   */
  public static final String TAG_SIMPLEFORMOPTION = "SimpleFormOption";
  
  /**
   * MMS Menu, a container of select-only actions, similar to HTML menu.
   */
  public static final String TAG_SIMPLEMENU        = "SimpleMenu";
  
  /**
   * MMS Menu Item (Segment).
   */
  public static final String TAG_SIMPLEMENUITEM    = "SimpleMenuItem";
  
  /**
   * MMS Harvested Result, from search or query.
   */
  public static final String TAG_SIMPLERESULT      = "SimpleResult";
  
  /**
   * MMS Text.
   */
  public static final String TAG_SIMPLETEXT        = "SimpleText";
  
  /**
   * MMS Text Item (Segment).
   */
  public static final String TAG_SIMPLETEXTITEM    = "SimpleTextItem";
  
  /**
   * MMS and HTML Table.
   */
  public static final String TAG_SIMPLETABLE       = "SimpleTable";
  
  /**
   * MMS and HTML Table Header.
   */
  public static final String TAG_SIMPLETABLEHEADER= "SimpleTableHeader";
  
  /**
   * MMS and HTML Table Body.
   */
  public static final String TAG_SIMPLETABLEBODY   = "SimpleTableBody";
  
  /**
   * MMS and HTML Table Row.
   */
  public static final String TAG_SIMPLEROW         = "SimpleRow";
  
  /**
   * MMS and HTML Table Column.
   */
  public static final String TAG_SIMPLECOL         = "SimpleCol";
  
  /**
   * MMS and HTML Image.
   */
  public static final String TAG_SIMPLEIMAGE       = "SimpleImage";
  
  /**
   * MMS Hyperlink.
   */
  public static final String TAG_SIMPLEHREF        = "SimpleHref";
  
  /**
   * MMS Phone Number (Hyperlink-to-Call).
   */
  public static final String TAG_SIMPLEPHONE       = "SimplePhone";
  
  /**
   * MMS Email Address (Hyperlink-to-Email).
   */
  public static final String TAG_SIMPLEEMAIL       = "SimpleEmail";
  
  /**
   * MMS Break (or HTML break).
   */
  public static final String TAG_SIMPLEBREAK       = "SimpleBreak";
  
  /**
   * MMS Action (or HTML link).
   */
  public static final String TAG_SIMPLEACTION      = "SimpleAction";
  
  /**
   * MMS and HTML Strong.
   */
  public static final String TAG_SIMPLESTRONG      = "SimpleStrong";
  
  /**
   * MMS and HTML Emphasis.
   */
  public static final String TAG_SIMPLEEM          = "SimpleEm";
  
  /**
   * MMS and HTML Title.
   */
  public static final String TAG_SIMPLETITLE       = "SimpleTitle";
  
  /**
   * MMS and HTML Span.
   */
  public static final String TAG_SIMPLESPAN        = "SimpleSpan";
  
  /**
   * MMS and HTML Underline.
   */
  public static final String TAG_SIMPLEUNDERLINE   = "SimpleUnderline";
  
  /**
   * MMS Help.
   */
  public static final String TAG_SIMPLEHELP        = "SimpleHelp";
  
  /**
   * MMS Text Box.
   */
  public static final String TAG_SIMPLETEXTFIELD   = "SimpleTextField";
  
  /**
   * MMS Select (Dropdown List) Item.
   */
  public static final String TAG_SIMPLEMENUITEMFIELD = "SimpleMenuItemField";
  
  /**
   * MMS Audio.
   */
  public static final String TAG_SIMPLEAUDIO       = "SimpleAudio";
  
  
  
  // ////////////////////////////////////////// //
  // Constants of MMS-Defined XML Attribute Tags //
  // ////////////////////////////////////////// //

  /**
   * Attribute: alternative text for an image
   */
  public static final String ATTR_ALT = "alt";

  /**
   * Attribute: whether the form can be submitted empty
   */
  public static final String ATTR_EMPTYOK = "emptyok";

  /**
   * Attribute: formatting style, e.g. for text
   */
  public static final String ATTR_FORMAT = "format";

  /**
   * Attribute: href, usually used for hyperlinks.
   */
  public static final String ATTR_HREF = "href";

  /**
   * Attribute: whether this field must have input
   */
  public static final String ATTR_MANDATORY = "mandatory";

  /**
   * Attribute: name of the field when the form/doc is submitted.
   */
  public static final String ATTR_NAME = "name";

  /**
   * Attribute: separator authoring support
   */
  public static final String ATTR_SEPARATOR = "separator";

  /**
   * Attribute: target of a hyperlink
   */
  public static final String ATTR_TARGET = "target";

  /**
   * Attribute: hover text for an element
   */
  public static final String ATTR_TITLE = "title";

  /**
   * Attribute: type, e.g. a phone number, an email, or a hyperlink
   */
  public static final String ATTR_TYPE = "type";
  
  /**
   * Attribute: label
   */
  public static final String ATTR_LABEL = "label";
  
  /**
   * Attribute: value
   */
  public static final String ATTR_VALUE = "value";
  
  /**
   * Attribute: selected
   */
  public static final String ATTR_SELECTED = "selected";
  
  
  
  
  /**
   * Attribute: src (image source URL)
   */
  public static final String ATTR_SRC = "src";
  
  
  
  /**
   * Name: deviceclass
   */
  public static final String DEVICE_CLASS_ATTR_NAME = "deviceclass";
}
