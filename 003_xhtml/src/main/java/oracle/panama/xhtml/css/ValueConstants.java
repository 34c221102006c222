/*
 * Declares the shared vocabulary of the CSS layer: property-name strings, keyword strings, and
 * ready-built Batik value objects wrapping those keywords. The String fields are compile-time
 * constants, while each ImmutableValue is built once when the interface is initialized and then
 * shared by every class that implements or references it. Most value objects pair a CSS_ string
 * from this interface with the DOM primitive type CSS_IDENT; COMMA_VALUE is typed as a string and
 * the three NUMBER_ fields as unitless floats. Extending Batik's own ValueConstants lets
 * implementers reach Batik's names and these extensions through one type.
 */
package oracle.panama.xhtml.css;

import org.apache.batik.css.value.ImmutableFloat;
import org.apache.batik.css.value.ImmutableString;
import org.apache.batik.css.value.ImmutableValue;
import org.w3c.dom.css.CSSPrimitiveValue;

/**
 * Holds only fields, so every member is implicitly public, static and final. A class implementing
 * this interface can use the names unqualified; where Batik's superinterface declares a field of
 * the same name, the declaration here hides it for such unqualified uses.
 */
public interface ValueConstants extends org.apache.batik.css.value.ValueConstants
{
  /**
   * Each property name is initialized from a literal, which makes it a compile-time constant that
   * javac copies into every class using it, so after changing a value all of those classes must be
   * recompiled, not just this one.
   */
  String CSS_DISPLAY_PROPERTY         = "display";
  String CSS_CLEAR_PROPERTY           = "clear";
  String CSS_FLOAT_PROPERTY           = "float";
  String CSS_HEIGHT_PROPERTY          = "height";
  String CSS_WIDTH_PROPERTY           = "width";

  // backgroundCSS strings
  String CSS_BACKGROUND_COLOR_PROPERTY  = "background-color";

  // CSS auditory extensions
  String CSS_VOLUME_PROPERTY          = "volume";
  /**
   * The aural names from here down are only text; nothing in this interface ties a property name
   * to the keywords it may take, so a property and its allowed values are kept consistent only by
   * the code that reads them.
   */
  String CSS_SPEAK_PROPERTY           = "speak";
  String CSS_SPEAK_NUMERAL_PROPERTY   = "speak-numeral";
  String CSS_SPEAK_HEADER_PROPERTY    = "speak-header";
  String CSS_PAUSE_AFTER_PROPERTY     = "pause-after";
  String CSS_PAUSE_BEFORE_PROPERTY    = "pause-before";
  String CSS_SPEECH_RATE_PROPERTY     = "speech-rate";
  String CSS_PITCH_PROPERTY           = "pitch";
  String CSS_PITCH_RANGE_PROPERTY     = "pitch-range";
  String CSS_STRESS_PROPERTY          = "stress";
  String CSS_VOICE_FAMILY_PROPERTY    = "voice-family";

  // background-related strings
  String CSS_BACKGROUND_ATTACHMENT_PROPERTY  = "background-attachment";
  /**
   * These join background-color above as the background names; their keyword values fixed, scroll,
   * repeat, repeat-x, repeat-y and no-repeat are declared further down, scroll only as an object.
   */
  String CSS_BACKGROUND_REPEAT_PROPERTY      = "background-repeat";
  String CSS_BACKGROUND_IMAGE_PROPERTY       = "background-image";

  // border properties
  String CSS_BORDER_TOP_COLOR_PROPERTY   = "border-top-color";
  /**
   * Each border attribute is split into one longhand name per side, always listed top, right,
   * bottom, left.
   */
  String CSS_BORDER_RIGHT_COLOR_PROPERTY = "border-right-color";
  String CSS_BORDER_BOTTOM_COLOR_PROPERTY = "border-bottom-color";
  String CSS_BORDER_LEFT_COLOR_PROPERTY  = "border-left-color";

  String CSS_BORDER_TOP_STYLE_PROPERTY   = "border-top-style";
  String CSS_BORDER_RIGHT_STYLE_PROPERTY = "border-right-style";
  String CSS_BORDER_BOTTOM_STYLE_PROPERTY = "border-bottom-style";
  String CSS_BORDER_LEFT_STYLE_PROPERTY  = "border-left-style";

  String CSS_BORDER_TOP_WIDTH_PROPERTY   = "border-top-width";
  String CSS_BORDER_RIGHT_WIDTH_PROPERTY = "border-right-width";
  String CSS_BORDER_BOTTOM_WIDTH_PROPERTY = "border-bottom-width";
  String CSS_BORDER_LEFT_WIDTH_PROPERTY  = "border-left-width";

  // paged media properties
  String CSS_PAGE_BREAK_BEFORE_PROPERTY = "page-break-before";
  String CSS_PAGE_BREAK_AFTER_PROPERTY  = "page-break-after";
  String CSS_PAGE_BREAK_INSIDE_PROPERTY = "page-break-inside";

  // text properties
  String CSS_TEXT_ALIGN_PROPERTY     = "text-align";
  String CSS_TEXT_TRANSFORM_PROPERTY = "text-transform";
  String CSS_VERTICAL_ALIGN_PROPERTY = "vertical-align";
  String CSS_WHITE_SPACE_PROPERTY    = "white-space";
  String CSS_TEXT_INDENT_PROPERTY    = "text-indent";

  // table properties
  String CSS_ORCL_GRID_CELLS_PROPERTY         = "_orcl-grid-cells";
  /**
   * Names beginning with _orcl- sit outside standard CSS; the leading underscore follows the form
   * CSS sets aside for vendor extensions, so they cannot collide with a standard property name.
   */
  String CSS_ORCL_GRID_CELLSPAN_PROPERTY      = "_orcl-grid-cellspan";
  String CSS_ORCL_LABEL_SIDE_PROPERTY         = "_orcl-label-side";
  String CSS_ORCL_CHAR_FIELD_ROWS_PROPERTY    = "_orcl-char-field-rows";
  String CSS_ORCL_CHAR_FIELD_COLS_PROPERTY    = "_orcl-char-field-cols";
  String CSS_ORCL_TABLE_COL_SEPARATOR_PROPERTY= "_orcl-table-col-separator";

  // ul lists
  String CSS_ORCL_LIST_ORIENT_PROPERTY = "_orcl-list-orient";
  /**
   * Unlike _orcl-list-orient just above, these three are standard CSS names; their keywords are
   * the disc through upper-alpha group and the inside and outside pair in the value section.
   */
  String CSS_LIST_STYLE_TYPE_PROPERTY  = "list-style-type";
  String CSS_LIST_STYLE_POSITION_PROPERTY = "list-style-position";
  String CSS_LIST_STYLE_IMAGE_PROPERTY    = "list-style-image";

  // spacing
  String CSS_MARGIN_TOP_PROPERTY     = "margin-top";
  /**
   * Margins and padding follow the same top, right, bottom, left order as the border names above.
   */
  String CSS_MARGIN_RIGHT_PROPERTY   = "margin-right";
  String CSS_MARGIN_BOTTOM_PROPERTY  = "margin-bottom";
  String CSS_MARGIN_LEFT_PROPERTY    = "margin-left";

  String CSS_PADDING_TOP_PROPERTY     = "padding-top";
  String CSS_PADDING_RIGHT_PROPERTY   = "padding-right";
  String CSS_PADDING_BOTTOM_PROPERTY  = "padding-bottom";
  String CSS_PADDING_LEFT_PROPERTY    = "padding-left";

  // These allow some of the Oracle attributes from VXML-A to be handled.

  String CSS_ORCL_BARGE_IN_PROPERTY      = "_orcl-bargein";
  /**
   * The value section groups date, time and similar keywords under an _orcl-(xyz)-format heading,
   * but nothing in this interface binds those keywords to these format names.
   */
  String CSS_ORCL_DATE_FORMAT_PROPERTY   = "_orcl-date-format";
  String CSS_ORCL_TIME_FORMAT_PROPERTY   = "_orcl-time-format";
  String CSS_ORCL_DURATION_FORMAT_PROPERTY  = "_orcl-duration-format";
  String CSS_ORCL_NET_FORMAT_PROPERTY    = "_orcl-net-format";

  /**
   * Its text carries a -format suffix that its field name lacks, so search by the text, not the
   * field name, when tracing where a style sheet sets this property.
   */
  String CSS_ORCL_PITCH_CONTOUR_PROPERTY   = "_orcl-pitch-contour-format";
  String CSS_ORCL_FETCH_AUDIO_PROPERTY      = "_orcl-fetch-audio";

  String CSS_ORCL_PHONETIC_ALPHABET_PROPERTY  = "_orcl-phonetic-alphabet";
  String CSS_ORCL_PHONEMES_PROPERTY    = "_orcl-phonemes";
  String CSS_ORCL_SAYAS_FORMAT_PROPERTY = "_orcl-sayas-format";

  /**
   * Like the other _orcl- names, these three are plain strings with no value objects of their own
   * in this interface.
   */
  String CSS_ORCL_AURAL_PROPS_PROPERTY  = "_orcl-aural-props";

  String CSS_ORCL_PAGE_TIMER_PROPERTY = "_orcl-page-timer";

  String CSS_ORCL_REPEAT_LABELS_PROPERTY = "_orcl-repeat-labels";

  /////////////////////////////////
  // property values
  /////////////////////////////////

  String CSS_NULL_VALUE = "_null";

  /**
   * Value keywords are the bare identifiers written after the colon of a declaration; most have a
   * matching ImmutableValue further down built from the same field, so a change to a string here
   * carries into that object's text.
   */
  String CSS_LEFT_VALUE = "left";
  String CSS_RIGHT_VALUE = "right";
  String CSS_BOTH_VALUE = "both";

  String CSS_CENTER_VALUE = "center";
  String CSS_JUSTIFY_VALUE = "justify";

  /**
   * card and grid, with grid-label and grid-cell, are non-standard keywords, yet they carry no
   * _orcl- prefix, unlike the extension property names.
   */
  String CSS_CARD_VALUE = "card";
  String CSS_GRID_VALUE = "grid";
  String CSS_GRID_LABEL_VALUE = "grid-label";
  String CSS_GRID_CELL_VALUE = "grid-cell";
  /**
   * intern() on a string literal returns the very instance already pooled, so this field is the
   * same object as CSS_GRID_CELL_VALUE and its text is grid-cell. Being the result of a method
   * call, it is not a compile-time constant: it cannot serve as a switch case label, and it must
   * stay declared above GRID_CELL_LABEL_VALUE, since interface fields are initialized in textual
   * order.
   */
  String CSS_GRID_CELL_LABEL_VALUE = CSS_GRID_CELL_VALUE.intern();

  // Volume values
  String CSS_TRANSPARENT_VALUE = "transparent";
  String CSS_SILENT_VALUE = "silent";
  String CSS_SOFT_VALUE = "soft";
  String CSS_LOUD_VALUE = "loud";

  // Speak values
  String CSS_SPELL_OUT_VALUE = "spell-out";

  // _orcl-(xyz)-format values
  String CSS_DATE_VALUE = "date";
  String CSS_TIME_VALUE = "time";
  String CSS_CURRENCY_VALUE = "currency";
  String CSS_DURATION_VALUE = "duration";
  String CSS_TELEPHONE_VALUE = "telephone";
  String CSS_NET_VALUE = "net";
  String CSS_ADDRESS_VALUE = "address";
  String CSS_MEASUREMENT_VALUE = "measurement";
  String CSS_NAME_VALUE = "name";
  String CSS_DIGITS_VALUE = "digits";

  // Speak numerals values
  String CSS_CONTINUOUS_VALUE = "continuous";
  String CSS_ORDINAL_VALUE = "ordinal";

  // Speak header values
  String CSS_ONCE_VALUE = "once";

  // page spanning values
  String CSS_AUTO_VALUE = "auto";
  /**
   * auto, always and avoid serve the page-break names declared earlier; in CSS, auto is the
   * initial value of those properties.
   */
  String CSS_ALWAYS_VALUE = "always";
  String CSS_AVOID_VALUE = "avoid";

  // Speech rate values
  String CSS_SLOW_VALUE = "slow";
  String CSS_FAST_VALUE = "fast";

  // Pitch values
  String CSS_LOW_VALUE = "low";
  String CSS_HIGH_VALUE = "high";

  // Stress values
  String CSS_REDUCED_VALUE = "reduced";
  String CSS_MODERATE_VALUE = "moderate";
  String CSS_STRONG_VALUE = "strong";

  // Gender values for voice family
  String CSS_MALE_VALUE = "male";
  String CSS_FEMALE_VALUE = "female";
  String CSS_NEUTRAL_VALUE = "neutral";

  // Age values
  String CSS_CHILD_VALUE = "child";
  String CSS_TEENAGER_VALUE = "teenager";
  String CSS_ADULT_VALUE = "adult";
  String CSS_ELDER_VALUE = "elder";

  // backgroundattachment values
  String CSS_FIXED_VALUE = "fixed";

  // backgroundrepeat values
  String CSS_REPEAT_VALUE = "repeat";
  String CSS_REPEAT_X_VALUE = "repeat-x";
  String CSS_REPEAT_Y_VALUE = "repeat-y";
  String CSS_NO_REPEAT_VALUE = "no-repeat";

  /**
   * horizontal and vertical sit apart from the repeat keywords just above; their objects,
   * HORIZONTAL_VALUE and VERTICAL_VALUE, are declared beside the grid values.
   */
  String CSS_HORIZONTAL_VALUE = "horizontal";
  String CSS_VERTICAL_VALUE = "vertical";

  // Border styles
  String CSS_DOTTED_VALUE  = "dotted";
  String CSS_DASHED_VALUE  = "dashed";
  String CSS_SOLID_VALUE   = "solid";
  String CSS_DOUBLE_VALUE  = "double";
  String CSS_GROOVE_VALUE  = "groove";
  String CSS_RIDGE_VALUE   = "ridge";
  String CSS_INSET_VALUE   = "inset";
  String CSS_OUTSET_VALUE  = "outset";

  // Text transform    
  String CSS_CAPITALIZE_VALUE = "capitalize";
  String CSS_UPPERCASE_VALUE = "uppercase";
  String CSS_LOWERCASE_VALUE = "lowercase";

  // Vertical align    
  String CSS_BASELINE_VALUE = "baseline";
  String CSS_SUB_VALUE = "sub";
  String CSS_SUPER_VALUE = "super";
  String CSS_TOP_VALUE = "top";
  String CSS_TEXT_TOP_VALUE = "text-top";
  String CSS_MIDDLE_VALUE = "middle";
  String CSS_BOTTOM_VALUE = "bottom";
  String CSS_TEXT_BOTTOM_VALUE = "text-bottom";

  // White space
  String CSS_PRE_VALUE = "pre";
  String CSS_NOWRAP_VALUE = "nowrap";

  // volume values
  String CSS_PRIMARY_VALUE   = "primary";
  String CSS_SECONDARY_VALUE = "secondary";
  String CSS_ALL_VALUE       = "all";

  // list-style-type values
  String CSS_DISC_VALUE  = "disc";
  String CSS_CIRCLE_VALUE  = "circle";
  String CSS_SQUARE_VALUE  = "square";
  String CSS_DECIMAL_VALUE  = "decimal";
  String CSS_LOWER_ROMAN_VALUE  = "lower-roman";
  String CSS_UPPER_ROMAN_VALUE  = "upper-roman";
  String CSS_LOWER_ALPHA_VALUE  = "lower-alpha";
  String CSS_UPPER_ALPHA_VALUE  = "upper-alpha";

  /**
   * inside and outside are the two keywords CSS defines for list-style-position.
   */
  String CSS_INSIDE_VALUE  = "inside";
  String CSS_OUTSIDE_VALUE  = "outside";

  String CSS_THIN_VALUE  = "thin";
  String CSS_THICK_VALUE  = "thick";

  // used in _orcl-xyz parms
  String CSS_TRUE_VALUE = "true";
  /**
   * true and false are CSS identifiers, not Java booleans; TRUE_VALUE and FALSE_VALUE below wrap
   * them as CSS_IDENT text.
   */
  String CSS_FALSE_VALUE = "false";

  // used for dates (extension property)
  String CSS_DMY_VALUE = "dmy";
  /**
   * Each date keyword is one whole identifier, so ym and my are distinct values, and y is separate
   * from the time keywords h, m and s.
   */
  String CSS_MDY_VALUE = "mdy";
  String CSS_YMD_VALUE = "ymd";
  String CSS_YM_VALUE = "ym";
  String CSS_MY_VALUE = "my";
  String CSS_MD_VALUE = "md";
  String CSS_Y_VALUE = "y";

  // used for times (extension property)
  String CSS_HM_VALUE = "hm";
  /**
   * hm, hms and ms are separate identifiers, not built from h, m and s; each has its own
   * ImmutableValue further down.
   */
  String CSS_HMS_VALUE = "hms";
  String CSS_MS_VALUE = "ms";  
  String CSS_H_VALUE = "h";
  String CSS_M_VALUE = "m";
  String CSS_S_VALUE = "s";

  // used for NET components
  String CSS_EMAIL_VALUE = "email";
  String CSS_URL_VALUE = "url";

  /**
   * A lone comma is not a valid CSS identifier, which is why COMMA_VALUE wraps it as CSS_STRING
   * instead of CSS_IDENT.
   */
  String CSS_COMMA_VALUE = ",";

  String CSS_SAN_SERIF_VALUE = "san-serif";
  String CSS_MONOSPACE_VALUE = "monospace";

  // predefined CSS terminal values

  ImmutableValue NULL_VALUE               = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_NULL_VALUE);
  /**
   * Each ImmutableValue pairs a DOM primitive type code with its text; CSS_IDENT marks a bare
   * keyword, as opposed to a quoted string or a number. Batik's immutable values cannot be altered
   * after construction, so one instance can serve every style that uses the keyword.
   */
  ImmutableValue LEFT_VALUE               = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_LEFT_VALUE);
  ImmutableValue RIGHT_VALUE              = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_RIGHT_VALUE);
  ImmutableValue BOTH_VALUE               = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_BOTH_VALUE);
  ImmutableValue CENTER_VALUE             = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_CENTER_VALUE);
  ImmutableValue JUSTIFY_VALUE            = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_JUSTIFY_VALUE);

  /**
   * These wrap the non-standard card and grid keywords, along with horizontal and vertical, whose
   * strings are declared among the background-repeat values.
   */
  ImmutableValue CARD_VALUE               = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_CARD_VALUE);
  ImmutableValue GRID_VALUE               = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_GRID_VALUE);
  ImmutableValue GRID_LABEL_VALUE         = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_GRID_LABEL_VALUE);
  ImmutableValue GRID_CELL_VALUE          = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_GRID_CELL_VALUE);
  ImmutableValue HORIZONTAL_VALUE         = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_HORIZONTAL_VALUE);
  ImmutableValue VERTICAL_VALUE           = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_VERTICAL_VALUE);
  /**
   * Built from CSS_GRID_CELL_LABEL_VALUE, which is the same string as CSS_GRID_CELL_VALUE, so this
   * object and GRID_CELL_VALUE three lines up both carry the text grid-cell yet stay two objects:
   * comparing the references gives false, comparing their texts gives true.
   */
  ImmutableValue GRID_CELL_LABEL_VALUE    = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_GRID_CELL_LABEL_VALUE);

  // Volume values
  ImmutableValue TRANSPARENT_VALUE        = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_TRANSPARENT_VALUE);
  ImmutableValue SILENT_VALUE             = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_SILENT_VALUE);
  ImmutableValue SOFT_VALUE               = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_SOFT_VALUE);
  ImmutableValue LOUD_VALUE               = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_LOUD_VALUE);

  // Speak values
  ImmutableValue SPELL_OUT_VALUE          = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_SPELL_OUT_VALUE);

  // _orcl-(xyz)-format values
  ImmutableValue DATE_VALUE               = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_DATE_VALUE);
  ImmutableValue TIME_VALUE               = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_TIME_VALUE);
  ImmutableValue CURRENCY_VALUE           = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_CURRENCY_VALUE);
  ImmutableValue DURATION_VALUE           = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_DURATION_VALUE);
  ImmutableValue TELEPHONE_VALUE          = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_TELEPHONE_VALUE);
  ImmutableValue NET_VALUE                = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_NET_VALUE);
  ImmutableValue ADDRESS_VALUE            = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_ADDRESS_VALUE);
  ImmutableValue MEASUREMENT_VALUE        = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_MEASUREMENT_VALUE);
  ImmutableValue NAME_VALUE               = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_NAME_VALUE);
  ImmutableValue DIGITS_VALUE             = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_DIGITS_VALUE);

  // Speak numerals values, continuous/ordinal
  ImmutableValue CONTINUOUS_VALUE         = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_CONTINUOUS_VALUE);
  ImmutableValue ORDINAL_VALUE            = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_ORDINAL_VALUE);

  // Speak header values
  ImmutableValue ONCE_VALUE               = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_ONCE_VALUE);

  // page spanning values
  ImmutableValue ALWAYS_VALUE             = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_ALWAYS_VALUE);
  /**
   * AUTO_VALUE follows ALWAYS_VALUE here, unlike the string order; the order of these value
   * objects has no effect, because each initializer reads only compile-time strings.
   */
  ImmutableValue AUTO_VALUE               = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_AUTO_VALUE);
  ImmutableValue AVOID_VALUE              = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_AVOID_VALUE);

  // Speech rate values.
  ImmutableValue SLOW_VALUE               = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_SLOW_VALUE);
  ImmutableValue FAST_VALUE               = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_FAST_VALUE);

  // Pitch.
  ImmutableValue LOW_VALUE                = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_LOW_VALUE);
  ImmutableValue HIGH_VALUE               = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_HIGH_VALUE);

  // Stress
  ImmutableValue REDUCED_VALUE            = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_REDUCED_VALUE);
  ImmutableValue MODERATE_VALUE           = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_MODERATE_VALUE);
  ImmutableValue STRONG_VALUE             = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_STRONG_VALUE);

  // voice-family genders
  ImmutableValue MALE_VALUE               = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_MALE_VALUE);
  ImmutableValue FEMALE_VALUE             = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_FEMALE_VALUE);
  ImmutableValue NEUTRAL_VALUE            = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_NEUTRAL_VALUE);

  // voice-family ages
  ImmutableValue CHILD_VALUE              = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_CHILD_VALUE);
  ImmutableValue TEENAGER_VALUE           = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_TEENAGER_VALUE);
  ImmutableValue ADULT_VALUE              = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_ADULT_VALUE);
  ImmutableValue ELDER_VALUE              = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_ELDER_VALUE);

  // backgroundAttachment
  ImmutableValue FIXED_VALUE              = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_FIXED_VALUE);

  // backgroundRepeat
  ImmutableValue REPEAT_VALUE              = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_REPEAT_VALUE);
  ImmutableValue REPEAT_X_VALUE            = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_REPEAT_X_VALUE);
  ImmutableValue REPEAT_Y_VALUE            = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_REPEAT_Y_VALUE);
  ImmutableValue NO_REPEAT_VALUE           = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_NO_REPEAT_VALUE);

  // Border styles
  ImmutableValue DOTTED_VALUE             = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_DOTTED_VALUE);
  ImmutableValue DASHED_VALUE             = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_DASHED_VALUE);
  ImmutableValue SOLID_VALUE              = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_SOLID_VALUE);
  ImmutableValue DOUBLE_VALUE             = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_DOUBLE_VALUE);
  ImmutableValue GROOVE_VALUE             = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_GROOVE_VALUE);
  ImmutableValue RIDGE_VALUE              = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_RIDGE_VALUE);
  ImmutableValue INSET_VALUE              = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_INSET_VALUE);
  ImmutableValue OUTSET_VALUE             = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_OUTSET_VALUE);

  // Text Transform
  ImmutableValue CAPITALIZE_VALUE             = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_CAPITALIZE_VALUE);
  ImmutableValue UPPERCASE_VALUE              = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_UPPERCASE_VALUE);
  ImmutableValue LOWERCASE_VALUE              = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_LOWERCASE_VALUE);

  // Vertical align
  ImmutableValue BASELINE_VALUE              = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_BASELINE_VALUE);
  ImmutableValue SUB_VALUE                   = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_SUB_VALUE);
  ImmutableValue SUPER_VALUE                 = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_SUPER_VALUE);
  ImmutableValue TOP_VALUE                   = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_TOP_VALUE);
  ImmutableValue TEXT_TOP_VALUE              = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_TEXT_TOP_VALUE);
  ImmutableValue MIDDLE_VALUE                = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_MIDDLE_VALUE);
  ImmutableValue BOTTOM_VALUE                = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_BOTTOM_VALUE);
  ImmutableValue TEXT_BOTTOM_VALUE           = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_TEXT_BOTTOM_VALUE);

  // White space
  ImmutableValue PRE_VALUE                  = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_PRE_VALUE);
  ImmutableValue NOWRAP_VALUE               = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_NOWRAP_VALUE);

  /**
   * Unitless CSS_NUMBER values held as float; 0, 1 and 10 are exactly representable in float, so
   * they read back as exactly 0.0f, 1.0f and 10.0f.
   */
  ImmutableValue NUMBER_0                 = new ImmutableFloat(CSSPrimitiveValue.CSS_NUMBER, 0.0f);
  ImmutableValue NUMBER_1                 = new ImmutableFloat(CSSPrimitiveValue.CSS_NUMBER, 1.0f);

  // volume.
  ImmutableValue PRIMARY_VALUE            = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_PRIMARY_VALUE);
  ImmutableValue SECONDARY_VALUE          = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_SECONDARY_VALUE);
  ImmutableValue ALL_VALUE                = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_ALL_VALUE);

  // list-style-type
  ImmutableValue DISC_VALUE               = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_DISC_VALUE);
  ImmutableValue CIRCLE_VALUE             = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_CIRCLE_VALUE);
  ImmutableValue SQUARE_VALUE             = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_SQUARE_VALUE);
  ImmutableValue DECIMAL_VALUE            = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_DECIMAL_VALUE);
  ImmutableValue LOWER_ROMAN_VALUE        = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_LOWER_ROMAN_VALUE);
  ImmutableValue UPPER_ROMAN_VALUE        = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_UPPER_ROMAN_VALUE);
  ImmutableValue LOWER_ALPHA_VALUE        = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_LOWER_ALPHA_VALUE);
  ImmutableValue UPPER_ALPHA_VALUE        = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_UPPER_ALPHA_VALUE);

  // list position
  ImmutableValue INSIDE_VALUE             = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_INSIDE_VALUE);
  ImmutableValue OUTSIDE_VALUE            = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_OUTSIDE_VALUE);

  // backgroundAttachment
  ImmutableValue SCROLL_VALUE              = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "scroll");

  /**
   * SCROLL_VALUE just above is the one value object whose text, scroll, is written inline instead
   * of through a CSS_ string of this interface; thin and thick wrap the border-width keywords.
   */
  ImmutableValue THIN_VALUE                = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_THIN_VALUE);
  ImmutableValue THICK_VALUE               = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_THICK_VALUE);

  ImmutableValue TRUE_VALUE                = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_TRUE_VALUE);
  ImmutableValue FALSE_VALUE               = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_FALSE_VALUE);

  /**
   * Each object carries one whole keyword, so dmy and ymd are unrelated values to any comparison,
   * not reorderings of shared parts.
   */
  ImmutableValue DMY_VALUE                = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_DMY_VALUE);
  ImmutableValue MDY_VALUE                = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_MDY_VALUE);
  ImmutableValue YMD_VALUE                = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_YMD_VALUE);
  ImmutableValue YM_VALUE                 = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_YM_VALUE);
  ImmutableValue MY_VALUE                 = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_MY_VALUE);
  ImmutableValue MD_VALUE                 = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_MD_VALUE);
  ImmutableValue Y_VALUE                  = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_Y_VALUE);

  ImmutableValue HM_VALUE                 = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_HM_VALUE);
  ImmutableValue HMS_VALUE                = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_HMS_VALUE);
  ImmutableValue MS_VALUE                 = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_MS_VALUE);
  ImmutableValue H_VALUE                  = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_H_VALUE);
  ImmutableValue M_VALUE                  = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_M_VALUE);
  ImmutableValue S_VALUE                  = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_S_VALUE);

  /**
   * url is stored as CSS_IDENT text, so it is an ordinary keyword and not a value of the DOM
   * CSS_URI primitive type.
   */
  ImmutableValue EMAIL_VALUE              = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_EMAIL_VALUE);
  ImmutableValue URL_VALUE                = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_URL_VALUE);

  /**
   * Typed CSS_STRING rather than CSS_IDENT, unlike its neighbours, so code that branches on the
   * primitive type sees a string value holding a single comma.
   */
  ImmutableValue COMMA_VALUE              = new ImmutableString(CSSPrimitiveValue.CSS_STRING, CSS_COMMA_VALUE);

  /**
   * Built the same way as NUMBER_0 and NUMBER_1: a CSS_NUMBER float with no unit, here 10.0f.
   */
  ImmutableValue NUMBER_10                = new ImmutableFloat(CSSPrimitiveValue.CSS_NUMBER, 10.0f);

  // Specific defaults
  ImmutableValue SAN_SERIF_VALUE          = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_SAN_SERIF_VALUE);

  /**
   * As CSS_IDENT, SAN_SERIF_VALUE and MONOSPACE_VALUE are unquoted keywords, which CSS reads as
   * generic font families rather than quoted family names.
   */
  ImmutableValue MONOSPACE_VALUE          = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, CSS_MONOSPACE_VALUE);
}
