/*
 * Maps CSS property names to value factories. The constructor registers a fixed set of factories,
 * each built by a shared properties factory from the supplied parser. get resolves a name
 * regardless of letter case and falls back to a content value factory, which it creates and caches
 * on first request. Reads and writes both go through the lower-cased, interned form of the name,
 * so lookups that differ only in case share one entry. After construction the map only grows, by
 * one entry for each unseen property name passed to get.
 */
package oracle.panama.xhtml.css;

import java.util.HashMap;

import org.apache.batik.css.CSSDocumentHandler;
import org.apache.batik.css.value.DefaultSystemColorResolver;
import org.apache.batik.css.value.ValueFactory;
import org.apache.batik.css.value.ValueFactoryMap;
import org.w3c.css.sac.Parser;

/**
 * The valueFactoryMap that holds the known property factories and creates
 * content value factories on demand for unknown properties
 */
public class ValueFactoryMapImpl implements ValueFactoryMap, ValueConstants
  {

  /**
   * Obtained once when the class loads and shared by every map instance; each factory the
   * constructor registers is built by it.
   */
  private static CSSPropertiesFactory cssPropFactory = CSSPropertiesFactoryImpl.getInstance();

  /**
   * Keys are the lower-cased, interned property names produced by put, and values are the value
   * factories. It is filled by the constructor and then grows through get.
   */
  private HashMap valueFactories = new HashMap();

  /**
   * The parser given here is handed to every registered factory. The fallback factories that get
   * creates later do not use it; each obtains its own parser.
   */
  public ValueFactoryMapImpl(Parser parser)
    {
    new DefaultSystemColorResolver();

    // Names must be unique across these calls, because a later put under an already-used name
    // replaces the earlier factory without notice.
    put("color", cssPropFactory.createColorValueFactory(parser));
    put("font-family", cssPropFactory.createFontFamilyValueFactory(parser));
    put("font-style", cssPropFactory.createFontStyleValueFactory(parser));
    put("font-variant", cssPropFactory.createFontVariantValueFactory(parser));
    put("font-weight", cssPropFactory.createFontWeightFactory(parser));
    put("font-size", cssPropFactory.createFontSizeValueFactory(parser));
    put("display", cssPropFactory.createDisplayValueFactory(parser));
    put("float", cssPropFactory.createFloatValueFactory(parser));
    put("clear", cssPropFactory.createClearValueFactory(parser));
    put("height", cssPropFactory.createHeightValueFactory(parser));
    put("width", cssPropFactory.createWidthValueFactory(parser));
    put("background-color", cssPropFactory.createBackGroundColorValueFactory(parser));
    put("volume", cssPropFactory.createVolumeValueFactory(parser));
    put("speak", cssPropFactory.createSpeakValueFactory(parser));
    put("speak-numeral", cssPropFactory.createSpeakNumeralValueFactory(parser));
    put("speak-header", cssPropFactory.createSpeakHeaderValueFactory(parser));
    put("pause-after", cssPropFactory.createPauseAfterValueFactory(parser));
    put("pause-before", cssPropFactory.createPauseBeforeValueFactory(parser));
    put("speech-rate", cssPropFactory.createSpeechRateValueFactory(parser));
    put("pitch", cssPropFactory.createPitchValueFactory(parser));
    put("pitch-range", cssPropFactory.createPitchRangeValueFactory(parser));
    put("stress", cssPropFactory.createStressValueFactory(parser));
    put("voice-family", cssPropFactory.createVoiceFamilyValueFactory(parser));
    put("background-attachment", cssPropFactory.createBackGroundAttachmentValueFactory(parser));
    put("background-repeat", cssPropFactory.createBackGroundRepeatValueFactory(parser));
    put("background-image", cssPropFactory.createBackGroundImageValueFactory(parser));
    // Border, margin, padding and page-break factories take the property name as a second
    // argument, so one factory kind serves several properties; for example,
    // createBorderColorValueFactory is used for border-top-color and for border-left-color.
    put("border-top-color", cssPropFactory.createBorderColorValueFactory(parser,
                                                                     "border-top-color"));
    put("border-right-color", cssPropFactory.createBorderColorValueFactory(parser,
                                                                       "border-right-color"));
    put("border-bottom-color", cssPropFactory.createBorderColorValueFactory(parser,
                                                                        "border-bottom-color"));
    put("border-left-color", cssPropFactory.createBorderColorValueFactory(parser,
                                                                      "border-left-color"));
    put("border-top-style", cssPropFactory.createBorderStyleValueFactory(parser, "border-top-style"));
    put("border-right-style", cssPropFactory.createBorderStyleValueFactory(parser,
                                                                       "border-right-style"));
    put("border-bottom-style", cssPropFactory.createBorderStyleValueFactory(parser,
                                                                        "border-bottom-style"));
    put("border-left-style", cssPropFactory.createBorderStyleValueFactory(parser,
                                                                      "border-left-style"));
    put("border-top-width", cssPropFactory.createBorderWidthValueFactory(parser, "border-top-width"));
    put("border-right-width", cssPropFactory.createBorderWidthValueFactory(parser,
                                                                       "border-right-width"));
    put("border-bottom-width", cssPropFactory.createBorderWidthValueFactory(parser,
                                                                        "border-bottom-width"));
    put("border-left-width", cssPropFactory.createBorderWidthValueFactory(parser,
                                                                      "border-left-width"));

    put("page-break-before", cssPropFactory.createPageBreakValueFactory(parser, "page-break-before"));
    put("page-break-after", cssPropFactory.createPageBreakValueFactory(parser,
                                                                   "page-break-after"));
    put("page-break-inside", cssPropFactory.createPageBreakInsideValueFactory(parser));
    put("_orcl-repeat-labels", cssPropFactory.createOrclRepeatLabelsValueFactory(parser));
    put("text-align", cssPropFactory.createTextAlignValueFactory(parser));
    put("text-decoration", cssPropFactory.createTextDecorationValueFactory(parser));
    put("text-transform", cssPropFactory.createTextTransformValueFactory(parser));
    put("vertical-align",cssPropFactory.createVerticalAlignValueFactory(parser));
    put("letter-spacing",cssPropFactory.createLetterSpacingValueFactory(parser));
    put("white-space",cssPropFactory.createWhiteSpaceValueFactory(parser));
    put("word-spacing",cssPropFactory.createWordSpacingValueFactory(parser));
    put("text-indent",cssPropFactory.createTextIndentValueFactory(parser));
    put("_orcl-grid-cells",cssPropFactory.createOrclGridCellsValueFactory(parser));
    put("_orcl-label-side",cssPropFactory.createOrclLabelSideValueFactory(parser));
    put("_orcl-list-orient",cssPropFactory.createOrclListOrientValueFactory(parser));
    put("_orcl-grid-cellspan",cssPropFactory.createOrclGridCellSpanValueFactory(parser));

    put("list-style-image",cssPropFactory.createListStyleImageValueFactory(parser));
    put("list-style-position",cssPropFactory.createListStylePositionValueFactory(parser));
    put("list-style-type",cssPropFactory.createListStyleTypeValueFactory(parser));
    
    put("margin-top", cssPropFactory.createMarginValueFactory(parser, "margin-top"));
    put("margin-right", cssPropFactory.createMarginValueFactory(parser, "margin-right"));
    put("margin-bottom", cssPropFactory.createMarginValueFactory(parser, "margin-bottom"));
    put("margin-left", cssPropFactory.createMarginValueFactory(parser, "margin-left"));

    put("padding-top", cssPropFactory.createPaddingValueFactory(parser, "padding-top"));
    put("padding-right", cssPropFactory.createPaddingValueFactory(parser, "padding-right"));
    put("padding-bottom", cssPropFactory.createPaddingValueFactory(parser, "padding-bottom"));
    put("padding-left", cssPropFactory.createPaddingValueFactory(parser, "padding-left"));
   
    put("_orcl-bargein", cssPropFactory.createOrclBargeInValueFactory(
                                                              parser));
    put("_orcl-date-format", cssPropFactory.createOrclDateFormatValueFactory(parser));
    put("_orcl-time-format", cssPropFactory.createOrclTimeFormatValueFactory(parser));
    put("_orcl-duration-format", cssPropFactory.createOrclDurationFormatValueFactory(parser));
    put("_orcl-net-format", cssPropFactory.createOrclNetFormatValueFactory(parser));
    put("_orcl-pitch-contour-format", cssPropFactory.createOrclPitchContourValueFactory(parser));
    put("_orcl-fetch-audio", cssPropFactory.createOrclFetchAudioValueFactory(parser));
    put("_orcl-phonetic-alphabet", cssPropFactory.createOrclPhoneticAlphabetValueFactory(parser));
    put("_orcl-phonemes", cssPropFactory.createOrclPhonemesValueFactory(parser));
    // This map is passed in while the constructor is still running. When the say-as factory is
    // created, only the entries registered above this line are present, so _orcl-aural-props is
    // not yet in the map.
    put("_orcl-sayas-format", cssPropFactory.createOrclSayAsFormatValueFactory(parser, this));
    put("_orcl-aural-props", cssPropFactory.createOrclAuralPropsValueFactory(parser));
    
  }

  /**
   * Never returns null for a non-null name: a registered name yields its factory, and any other
   * name yields a content value factory. A null name throws NullPointerException from toLowerCase.
   */
  public ValueFactory get(String property)
  {
    // Normalising the same way as put keeps lookups independent of case; for example, get("Color")
    // and get("COLOR") both hit the "color" entry.
    ValueFactory valueFactory = (ValueFactory)valueFactories.get(property.toLowerCase().intern());
    if(valueFactory==null)
    {
      // Fallback for names with no registered factory, such as get("My-Prop"). It builds a
      // ContentValueFactory for "my-prop" with a new parser from CSSDocumentHandler and stores it,
      // so a later get("MY-PROP") returns that same instance instead of creating another.
      valueFactory = new ContentValueFactory(CSSDocumentHandler.createParser(), property.toLowerCase().intern());
      put(property, valueFactory);
    }
    return valueFactory;
  }

  /**
   * This is the single place where keys are normalised. An existing entry under the same
   * normalised name is replaced.
   */
  private void put(String property, ValueFactory factory)
  {
    valueFactories.put(property.toLowerCase().intern(), factory);
  }

}
