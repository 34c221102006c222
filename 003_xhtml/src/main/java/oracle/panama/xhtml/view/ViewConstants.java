/*
 * Shared string keys for the view layer: rendering-context property names, annotation names,
 * repeat attributes, element and attribute names, and namespace prefix and URI pairs. Several
 * values are reused from XFormsConstants, so they stay equal to the names the XForms processor
 * uses.
 */
package oracle.panama.xhtml.view;

import oracle.xml.xforms.XFormsConstants;

public interface ViewConstants
{
  //property names
  public static final String OFFLINE_FLAG
    = "offline".intern();
  public static final String DISABLE_CSS_ANNOTATE
    = "CSS_ANNOTATE".intern();
  /**
   * Flag values are stored as the strings "true" and "false", so readers compare strings, not
   * booleans.
   */
  public static final String TRUE
    = "true".intern();
  public static final String FALSE
    = "false".intern();
  /**
   * Property key under which the repeat context stack is kept;
   * AbstractViewRenderingContext.getRepeatIndices reads it through ViewUtil.
   */
  public static final String REPEAT_CONTEXT_STACK
    = "REPEAT_CONTEXT_STACK".intern();
  public static final String REPEAT_CONTEXT_SUFFIX
    = "REPEAT_CONTEXT_SUFFIX".intern();
  /**
   * A single-letter separator, so any suffix built with it must avoid confusion with an "a" inside
   * the joined parts.
   */
  public static final String REPEAT_SUFFIX_SEPARATOR
    = "a".intern();
  public static final String SELECT_ELEMENT
    = "SELECT_ELEMENT".intern();

  //annotation property names
  public static final String HELP
    = "help".intern();
  public static final String HINT
    = "hint".intern();
  public static final String INITIAL
    = "initial".intern();
  public static final String PRIMITIVE_TYPE
    = "pType".intern();
  public static final String MAX_LENGTH
    = "maxLength".intern();
  /**
   * Taken from XFormsConstants so that annotation names match the model item property names.
   */
  public static final String READONLY
    = XFormsConstants.READONLY;
  public static final String RELEVANT
    = XFormsConstants.RELEVANT;
  public static final String REQUIRED
    = XFormsConstants.REQUIRED;
  public static final String UID
    = "uid".intern();
  /**
   * Same prefix that EventInfoRecorder puts before an element's unique id when it registers event
   * tables.
   */
  public static final String UID_PREFIX
    = "XF".intern();
  public static final String VALID
    = "valid".intern();
  public static final String VALUE
    = XFormsConstants.VALUE;

  //output of value validation
  public static final String DATA_TYPE_VALID = "dataTypeValid".intern();

  //repeat attributes
  public static final String REPEAT_BLOCK
    = "repeat-block".intern();
  public static final String NUMBER
    = "number".intern();
  /**
   * The only value in this interface without an explicit intern() call; as a literal it is still
   * interned.
   */
  public static final String VIEWINDEX 
    = "index";
  public static final String CURRENTINDEX
    = "currentindex".intern();

  //element names
  public static final String HEAD
    = "head".intern();
  public static final String SCRIPT
    = "script".intern();
  public static final String SRC
    = "src".intern();
  /**
   * Same strings as ExtraConstants.TAG_MESSAGE and TAG_MESSAGES.
   */
  public static final String MESSAGE  = "message".intern();
  public static final String MESSAGES = "messages".intern();

  public static final String TAG_APPLICATION = "application".intern();

  //translation attributes for midTierURI, etc.
  public static final String ATTR_MID_TIER_URI		    = "midTierURI".intern();
  public static final String ATTR_MID_TIER_SECURE_URI	    = "midTierSURI".intern();
  public static final String ATTR_MID_TIER_QP		    = "midTierQP".intern();
  public static final String ATTR_SESSION_STRING	    = "sessionString".intern();

    public static final String ATTR_STYLE  = "style".intern();
    /**
     * The full inline style text is compared or written as one string, so its spacing matters.
     */
    public static final String VALUE_DISPLAY_NONE = "display: none".intern();

  // PAT
  public static final String PAT_PREFIX           = "PAT".intern();
  public static final String PAT_PARAMS           = "patparams".intern();
  public static final String PAT_PARAM            = "patparam".intern();
  /**
   * Same strings as ATTR_NAME and ATTR_VALUE in ExtraConstants, reused here for the patparam
   * entries.
   */
  public static final String PAT_NAME             = "name".intern();
  public static final String PAT_VALUE            = "value".intern();






  //namespaces
  public static final String XML_NS_PREFIX_KEY
    = "xml".intern();
  public static final String XML_NS_URI
    = "http://www.w3.org/XML/1998/namespace".intern();

  public static final String XHTML_NS_PREFIX_KEY
    = "html".intern();
  public static final String XHTML_NS_URI
    = XFormsConstants.XHTML_NAMESPACE_URI;

  public static final String MXML_NS_PREFIX_KEY
    = "mxml".intern();
  /**
   * EventInfoRecorder compares element namespaces against this value to find mxml:catch elements.
   */
  public static final String MXML_NS_URI
    = XFormsConstants.MXML_NAMESPACE_URI;

  public static final String XFORMS_NS_PREFIX_KEY
    = "xforms".intern();
  public static final String XFORMS_NS_URI
    = XFormsConstants.XFORMS_NAMESPACE_URI;

  public static final String XLINK_NS_PREFIX_KEY
    = "xlink".intern();
  public static final String XLINK_NS_URI
    = "http://www.w3.org/1999/xlink".intern();


  public static final String EV_NS_PREFIX_KEY
    = "ev".intern();
  public static final String EV_NS_URI
    = XFormsConstants.EVENT_NAMESPACE_URI;

  public static final String XSI_NS_PREFIX_KEY
    = "xsi".intern();
  public static final String XSI_NS_URI
    = XFormsConstants.XML_SCHEMA_INSTANCE_NAMESPACE_URI;

  public static final String XSD_NS_PREFIX_KEY
    = "xsd".intern();
  public static final String XSD_NS_URI
    = XFormsConstants.XML_SCHEMA_NAMESPACE_URI;

  public static final String EXTRA_NS_PREFIX_KEY
    = "extra".intern();
  /**
   * Internal namespaces for extra annotations and tagged styles; they are declared here, not in
   * XFormsConstants.
   */
  public static final String EXTRA_NS_URI
    = "urn:oracle:iasw-internal:mxml.1.0".intern();

  //namespace for tagged styles in style sheet
  public static final String STYLE_NS_PREFIX_KEY
    = "style".intern();
  public static final String STYLE_NS_URI
    = "urn:oracle:iasw-internal:style.1.0".intern();

  //namespace for grammar <ev:grammar>
  public static final String SRGS_NAMESPACE_URI = XFormsConstants.SRGS_NAMESPACE_URI;
}
