/*
 * Supplies, through one shared instance, the pair of objects the CSS engine needs for each
 * supported property: a ValueFactory that parses the property's values with the given SAC Parser,
 * and a RelativeValueResolver that holds its initial value and whether it is inherited. Most pairs
 * are built from three private helpers: map collects keyword constants from ValueConstants into a
 * PropertyMap, ident wraps that map in an identifier-only factory, and simple builds a resolver
 * from an initial value and an inherited flag. Factories that also accept numbers, lengths,
 * strings, URIs or colours receive the same kind of keyword map through their own factory class.
 * Each call returns new objects, so the only state they share is the single system colour
 * resolver.
 */
package oracle.panama.xhtml.css;

import oracle.panama.xhtml.XDevice;

import org.apache.batik.css.PropertyMap;
import org.apache.batik.css.value.DefaultSystemColorResolver;
import org.apache.batik.css.value.ImmutableString;
import org.apache.batik.css.value.ImmutableValue;
import org.apache.batik.css.value.RelativeValueResolver;
import org.apache.batik.css.value.SystemColorResolver;
import org.apache.batik.css.value.ValueFactory;
import org.apache.batik.css.value.ValueFactoryMap;
import org.w3c.css.sac.Parser;
import org.w3c.dom.css.CSSPrimitiveValue;

/**
 * The factories and resolvers of the CSS properties the transcoder knows: each property's
 * keywords, its CSS2 initial value and whether it is inherited. Properties whose initial value
 * depends on the user agent start as _null, which is never annotated.
 */
public class CSSPropertiesFactoryImpl implements CSSPropertiesFactory, ValueConstants {

    /**
     * Created when the class is loaded and returned by every getInstance call; it holds no
     * per-document state, because each create method builds new objects.
     */
    private static CSSPropertiesFactoryImpl instance = new CSSPropertiesFactoryImpl();

    /** The prosody keyword the voice transformer treats as "not set". */
    private static final ImmutableValue DEFAULT_VALUE =
        new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "default");

    /**
     * Shared by the background, border and color factories this instance creates, so all of them
     * resolve system colour names the same way.
     */
    private SystemColorResolver systemColorResolver = new DefaultSystemColorResolver();

    /**
     * Returns the interface type, so callers depend only on CSSPropertiesFactory.
     */
    public static CSSPropertiesFactory getInstance() {
        return instance;
    }

    /**
     * Private, so the static instance is the only one.
     */
    private CSSPropertiesFactoryImpl() {
    }

    /**
     * Keys each value by its own string value, so a lookup by the keyword's text returns the
     * constant. Two values with the same text leave only the later one, and no arguments give an
     * empty map, which the color factory uses. A new map is built on each call, so no two
     * factories share one.
     */
    private static PropertyMap map(ImmutableValue... values) {
        PropertyMap m = new PropertyMap();
        for (int i = 0; i < values.length; i++) {
            m.put(values[i].getStringValue(), values[i]);
        }
        return m;
    }

    /**
     * For properties whose values are keywords only; the map holds each keyword given for the
     * property.
     */
    private static ValueFactory ident(Parser p, String property, ImmutableValue... values) {
        return new IdentifierValueFactory(p, property, map(values));
    }

    /**
     * Most resolvers in this class come from this helper. The initial value is what a property
     * gets when nothing sets it, and the flag says whether the parent's value is used instead.
     */
    private static RelativeValueResolver simple(String property, ImmutableValue initial,
                                                boolean inherited) {
        return new SimpleRelativeValueResolver(property, initial, inherited);
    }

    // aural properties

    public ValueFactory createVolumeValueFactory(Parser parser) {
        // Accepts a number or one of these keywords. DEFAULT_VALUE is in the map and is also the
        // initial value below, so writing it explicitly gives the same value as leaving the
        // property unset.
        return new NumberIdentifierValueFactory(parser, CSS_VOLUME_PROPERTY,
            map(SILENT_VALUE, X_SOFT_VALUE, SOFT_VALUE, MEDIUM_VALUE, LOUD_VALUE, X_LOUD_VALUE,
                DEFAULT_VALUE));
    }

    public RelativeValueResolver createVolumeResolver() {
        return simple(CSS_VOLUME_PROPERTY, DEFAULT_VALUE, true);
    }

    public ValueFactory createSpeakValueFactory(Parser parser) {
        // Keywords only; NORMAL_VALUE, the initial value in createSpeakResolver, is one of them.
        return ident(parser, CSS_SPEAK_PROPERTY, NORMAL_VALUE, NONE_VALUE, SPELL_OUT_VALUE,
                     DATE_VALUE, TIME_VALUE, CURRENCY_VALUE, DURATION_VALUE, TELEPHONE_VALUE,
                     NET_VALUE, ADDRESS_VALUE, MEASUREMENT_VALUE, NAME_VALUE, DIGITS_VALUE);
    }

    public RelativeValueResolver createSpeakResolver() {
        return simple(CSS_SPEAK_PROPERTY, NORMAL_VALUE, true);
    }

    public ValueFactory createSpeakNumeralValueFactory(Parser parser) {
        return ident(parser, CSS_SPEAK_NUMERAL_PROPERTY, DIGITS_VALUE, CONTINUOUS_VALUE,
                     ORDINAL_VALUE, NONE_VALUE);
    }

    /**
     * The initial NONE_VALUE is one of the four keywords the factory is given.
     */
    public RelativeValueResolver createSpeakNumeralResolver() {
        return simple(CSS_SPEAK_NUMERAL_PROPERTY, NONE_VALUE, true);
    }

    public ValueFactory createSpeakHeaderValueFactory(Parser parser) {
        return ident(parser, CSS_SPEAK_HEADER_PROPERTY, ONCE_VALUE, ALWAYS_VALUE);
    }

    public RelativeValueResolver createSpeakHeaderResolver() {
        return simple(CSS_SPEAK_HEADER_PROPERTY, ONCE_VALUE, true);
    }

    /**
     * Both pause properties use PauseFactory and differ only in the property name passed to it.
     */
    public ValueFactory createPauseAfterValueFactory(Parser parser) {
        return new PauseFactory(parser, CSS_PAUSE_AFTER_PROPERTY);
    }

    /**
     * Pauses are not inherited, so each element starts from NONE_VALUE unless it sets its own.
     */
    public RelativeValueResolver createPauseAfterResolver() {
        return simple(CSS_PAUSE_AFTER_PROPERTY, NONE_VALUE, false);
    }

    public ValueFactory createPauseBeforeValueFactory(Parser parser) {
        return new PauseFactory(parser, CSS_PAUSE_BEFORE_PROPERTY);
    }

    public RelativeValueResolver createPauseBeforeResolver() {
        return simple(CSS_PAUSE_BEFORE_PROPERTY, NONE_VALUE, false);
    }

    /**
     * Follows the volume pattern: a number or a keyword, with DEFAULT_VALUE both accepted and
     * initial.
     */
    public ValueFactory createSpeechRateValueFactory(Parser parser) {
        return new NumberIdentifierValueFactory(parser, CSS_SPEECH_RATE_PROPERTY,
            map(X_SLOW_VALUE, SLOW_VALUE, MEDIUM_VALUE, FAST_VALUE, X_FAST_VALUE, FASTER_VALUE,
                SLOWER_VALUE, DEFAULT_VALUE));
    }

    public RelativeValueResolver createSpeechRateResolver() {
        return simple(CSS_SPEECH_RATE_PROPERTY, DEFAULT_VALUE, true);
    }

    /**
     * Pitch and pitch range accept the same keywords, but each call builds its own map.
     */
    public ValueFactory createPitchValueFactory(Parser parser) {
        return new NumberIdentifierValueFactory(parser, CSS_PITCH_PROPERTY,
            map(X_LOW_VALUE, LOW_VALUE, MEDIUM_VALUE, HIGH_VALUE, X_HIGH_VALUE, DEFAULT_VALUE));
    }

    public RelativeValueResolver createPitchResolver() {
        return simple(CSS_PITCH_PROPERTY, DEFAULT_VALUE, true);
    }

    public ValueFactory createPitchRangeValueFactory(Parser parser) {
        return new NumberIdentifierValueFactory(parser, CSS_PITCH_RANGE_PROPERTY,
            map(X_LOW_VALUE, LOW_VALUE, MEDIUM_VALUE, HIGH_VALUE, X_HIGH_VALUE, DEFAULT_VALUE));
    }

    public RelativeValueResolver createPitchRangeResolver() {
        return simple(CSS_PITCH_RANGE_PROPERTY, DEFAULT_VALUE, true);
    }

    /**
     * Unlike the other number-or-keyword aural properties, stress has no DEFAULT_VALUE keyword and
     * starts at NONE_VALUE.
     */
    public ValueFactory createStressValueFactory(Parser parser) {
        return new NumberIdentifierValueFactory(parser, CSS_STRESS_PROPERTY,
            map(NONE_VALUE, REDUCED_VALUE, MODERATE_VALUE, STRONG_VALUE));
    }

    public RelativeValueResolver createStressResolver() {
        return simple(CSS_STRESS_PROPERTY, NONE_VALUE, true);
    }

    /**
     * Accepts a string or one of these keywords.
     */
    public ValueFactory createVoiceFamilyValueFactory(Parser parser) {
        return new StringIdentifierValueFactory(parser, CSS_VOICE_FAMILY_PROPERTY,
            map(MALE_VALUE, FEMALE_VALUE, NEUTRAL_VALUE, CHILD_VALUE, TEENAGER_VALUE,
                ADULT_VALUE, ELDER_VALUE));
    }

    public RelativeValueResolver createVoiceFamilyResolver() {
        return simple(CSS_VOICE_FAMILY_PROPERTY, NULL_VALUE, true);
    }

    // voice extensions

    public ValueFactory createOrclBargeInValueFactory(Parser parser) {
        // Each voice extension resolver below starts at NULL_VALUE; all of them except aural-props
        // and phonemes are inherited.
        return ident(parser, CSS_ORCL_BARGE_IN_PROPERTY, TRUE_VALUE, FALSE_VALUE);
    }

    public RelativeValueResolver createOrclBargeInResolver() {
        return simple(CSS_ORCL_BARGE_IN_PROPERTY, NULL_VALUE, true);
    }

    public ValueFactory createOrclDateFormatValueFactory(Parser parser) {
        return ident(parser, CSS_ORCL_DATE_FORMAT_PROPERTY, DMY_VALUE, MDY_VALUE, YMD_VALUE,
                     YM_VALUE, MY_VALUE, MD_VALUE, Y_VALUE);
    }

    public RelativeValueResolver createOrclDateFormatResolver() {
        return simple(CSS_ORCL_DATE_FORMAT_PROPERTY, NULL_VALUE, true);
    }

    /**
     * The time and duration formats accept the same six keywords, each from its own map.
     */
    public ValueFactory createOrclTimeFormatValueFactory(Parser parser) {
        return ident(parser, CSS_ORCL_TIME_FORMAT_PROPERTY, HM_VALUE, HMS_VALUE, MS_VALUE,
                     H_VALUE, M_VALUE, S_VALUE);
    }

    public RelativeValueResolver createOrclTimeFormatResolver() {
        return simple(CSS_ORCL_TIME_FORMAT_PROPERTY, NULL_VALUE, true);
    }

    public ValueFactory createOrclDurationFormatValueFactory(Parser parser) {
        return ident(parser, CSS_ORCL_DURATION_FORMAT_PROPERTY, HM_VALUE, HMS_VALUE, MS_VALUE,
                     H_VALUE, M_VALUE, S_VALUE);
    }

    public RelativeValueResolver createOrclDurationFormatResolver() {
        return simple(CSS_ORCL_DURATION_FORMAT_PROPERTY, NULL_VALUE, true);
    }

    public ValueFactory createOrclNetFormatValueFactory(Parser parser) {
        return ident(parser, CSS_ORCL_NET_FORMAT_PROPERTY, EMAIL_VALUE, URL_VALUE);
    }

    public RelativeValueResolver createOrclNetFormatResolver() {
        return simple(CSS_ORCL_NET_FORMAT_PROPERTY, NULL_VALUE, true);
    }

    /**
     * The only factory in this class that is given the ValueFactoryMap of the other properties.
     */
    public ValueFactory createOrclSayAsFormatValueFactory(Parser parser, ValueFactoryMap props) {
        return new OrclSayAsFormatValueFactory(parser, props);
    }

    /**
     * No keyword map is given; parsing is left to OrclAuralPropsValueFactory.
     */
    public ValueFactory createOrclAuralPropsValueFactory(Parser parser) {
        return new OrclAuralPropsValueFactory(parser);
    }

    public RelativeValueResolver createOrclAuralPropsResolver() {
        return simple(CSS_ORCL_AURAL_PROPS_PROPERTY, NULL_VALUE, false);
    }

    public ValueFactory createOrclPitchContourValueFactory(Parser parser) {
        // Pitch contour, phonetic alphabet, phonemes and the table column separator take plain
        // strings, with no keyword map.
        return new StringValueFactory(parser, CSS_ORCL_PITCH_CONTOUR_PROPERTY);
    }

    public RelativeValueResolver createOrclPitchContourResolver() {
        return simple(CSS_ORCL_PITCH_CONTOUR_PROPERTY, NULL_VALUE, true);
    }

    /**
     * Accepts a URI or the single keyword NONE_VALUE, in the same shape as background-image and
     * list-style-image.
     */
    public ValueFactory createOrclFetchAudioValueFactory(Parser parser) {
        return new URIIdentifierValueFactory(parser, CSS_ORCL_FETCH_AUDIO_PROPERTY,
                                             map(NONE_VALUE));
    }

    public RelativeValueResolver createOrclFetchAudioResolver() {
        return simple(CSS_ORCL_FETCH_AUDIO_PROPERTY, NULL_VALUE, true);
    }

    public ValueFactory createOrclPhoneticAlphabetValueFactory(Parser parser) {
        return new StringValueFactory(parser, CSS_ORCL_PHONETIC_ALPHABET_PROPERTY);
    }

    public RelativeValueResolver createOrclPhoneticAlphabetResolver() {
        return simple(CSS_ORCL_PHONETIC_ALPHABET_PROPERTY, NULL_VALUE, true);
    }

    public ValueFactory createOrclPhonemesValueFactory(Parser parser) {
        return new StringValueFactory(parser, CSS_ORCL_PHONEMES_PROPERTY);
    }

    public RelativeValueResolver createOrclPhonemesResolver() {
        return simple(CSS_ORCL_PHONEMES_PROPERTY, NULL_VALUE, false);
    }

    // background

    public ValueFactory createBackGroundAttachmentValueFactory(Parser parser) {
        // None of the background properties is inherited, and each one starts at one of its own
        // keywords.
        return ident(parser, CSS_BACKGROUND_ATTACHMENT_PROPERTY, SCROLL_VALUE, FIXED_VALUE);
    }

    public RelativeValueResolver createBackGroundAttachmentResolver() {
        return simple(CSS_BACKGROUND_ATTACHMENT_PROPERTY, SCROLL_VALUE, false);
    }

    /**
     * Accepts a colour or TRANSPARENT_VALUE, with system colour names going through the shared
     * resolver.
     */
    public ValueFactory createBackGroundColorValueFactory(Parser parser) {
        return new ColorIdentifierValueFactory(parser, CSS_BACKGROUND_COLOR_PROPERTY,
                                               systemColorResolver, map(TRANSPARENT_VALUE));
    }

    public RelativeValueResolver createBackGroundColorResolver() {
        return simple(CSS_BACKGROUND_COLOR_PROPERTY, TRANSPARENT_VALUE, false);
    }

    public ValueFactory createBackGroundImageValueFactory(Parser parser) {
        return new URIIdentifierValueFactory(parser, CSS_BACKGROUND_IMAGE_PROPERTY,
                                             map(NONE_VALUE));
    }

    public RelativeValueResolver createBackGroundImageResolver() {
        return simple(CSS_BACKGROUND_IMAGE_PROPERTY, NONE_VALUE, false);
    }

    public ValueFactory createBackGroundRepeatValueFactory(Parser parser) {
        return ident(parser, CSS_BACKGROUND_REPEAT_PROPERTY, REPEAT_VALUE, REPEAT_X_VALUE,
                     REPEAT_Y_VALUE, NO_REPEAT_VALUE);
    }

    public RelativeValueResolver createBackGroundRepeatResolver() {
        return simple(CSS_BACKGROUND_REPEAT_PROPERTY, REPEAT_VALUE, false);
    }

    // borders

    public ValueFactory createBorderColorValueFactory(Parser parser, String propertyName) {
        // The caller names the property, so one method serves any border colour property it is
        // asked for. The resolver is BorderColorResolver rather than simple, so no initial value
        // is given here.
        return new ColorIdentifierValueFactory(parser, propertyName, systemColorResolver,
                                               map(TRANSPARENT_VALUE));
    }

    public RelativeValueResolver createBorderColorResolver(String propertyName) {
        return new BorderColorResolver(propertyName);
    }

    /**
     * Keywords only; createBorderStyleResolver sets the initial value to NONE_VALUE, one of them.
     */
    public ValueFactory createBorderStyleValueFactory(Parser parser, String propertyName) {
        return ident(parser, propertyName, NONE_VALUE, HIDDEN_VALUE, DOTTED_VALUE, DASHED_VALUE,
                     SOLID_VALUE, DOUBLE_VALUE, GROOVE_VALUE, RIDGE_VALUE, INSET_VALUE,
                     OUTSET_VALUE);
    }

    public RelativeValueResolver createBorderStyleResolver(String property) {
        return simple(property, NONE_VALUE, false);
    }

    /**
     * Accepts a length, a percentage or one of three width keywords; MEDIUM_VALUE is also the
     * initial width.
     */
    public ValueFactory createBorderWidthValueFactory(Parser parser, String propertyName) {
        return new LengthPercentageIdentifierValueFactory(parser, propertyName,
            map(THIN_VALUE, MEDIUM_VALUE, THICK_VALUE));
    }

    public RelativeValueResolver createBorderWidthResolver(String property) {
        return simple(property, MEDIUM_VALUE, false);
    }

    // fonts and colour

    public ValueFactory createColorValueFactory(Parser parser) {
        // The keyword map is empty, so this factory adds no keywords beyond what
        // ColorIdentifierValueFactory handles itself.
        return new ColorIdentifierValueFactory(parser, "color", systemColorResolver,
                                               map());
    }

    /**
     * The initial colour is NULL_VALUE, and the property is inherited.
     */
    public RelativeValueResolver createColorResolver() {
        return simple("color", NULL_VALUE, true);
    }

    /**
     * Accepts a string or one of the generic family keywords.
     */
    public ValueFactory createFontFamilyValueFactory(Parser parser) {
        return new StringIdentifierValueFactory(parser, "font-family",
            map(SERIF_VALUE, SANS_SERIF_VALUE, SAN_SERIF_VALUE, CURSIVE_VALUE, FANTASY_VALUE,
                MONOSPACE_VALUE));
    }

    public RelativeValueResolver createFontFamilyResolver() {
        return simple("font-family", SAN_SERIF_VALUE, true);
    }

    /**
     * Accepts a length, a percentage or a size keyword, including the relative LARGER_VALUE and
     * SMALLER_VALUE.
     */
    public ValueFactory createFontSizeValueFactory(Parser parser) {
        return new LengthPercentageIdentifierValueFactory(parser, "font-size",
            map(XX_SMALL_VALUE, X_SMALL_VALUE, SMALL_VALUE, MEDIUM_VALUE, LARGE_VALUE,
                X_LARGE_VALUE, XX_LARGE_VALUE, LARGER_VALUE, SMALLER_VALUE));
    }

    /**
     * Uses PercentageRelativeValueResolver rather than simple; it starts at MEDIUM_VALUE and is
     * inherited.
     */
    public RelativeValueResolver createFontSizeResolver() {
        return new PercentageRelativeValueResolver("font-size", MEDIUM_VALUE, true);
    }

    public ValueFactory createFontStyleValueFactory(Parser parser) {
        return ident(parser, "font-style", NORMAL_VALUE, ITALIC_VALUE, OBLIQUE_VALUE);
    }

    public RelativeValueResolver createFontStyleResolver() {
        return simple("font-style", NORMAL_VALUE, true);
    }

    public ValueFactory createFontVariantValueFactory(Parser parser) {
        return ident(parser, "font-variant", NORMAL_VALUE, SMALL_CAPS_VALUE);
    }

    public RelativeValueResolver createFontVariantResolver() {
        return simple("font-variant", NORMAL_VALUE, true);
    }

    /**
     * Accepts a number or one of four keywords.
     */
    public ValueFactory createFontWeightFactory(Parser parser) {
        return new NumberIdentifierValueFactory(parser, "font-weight",
            map(NORMAL_VALUE, BOLD_VALUE, BOLDER_VALUE, LIGHTER_VALUE));
    }

    /**
     * FontWeightResolver supplies its own initial value, so none is given here.
     */
    public RelativeValueResolver createFontWeightResolver() {
        return new FontWeightResolver();
    }

    // box

    public ValueFactory createDisplayValueFactory(Parser parser) {
        // The CSS2 display keywords plus CARD_VALUE and three grid values.
        return ident(parser, CSS_DISPLAY_PROPERTY, INLINE_VALUE, BLOCK_VALUE, LIST_ITEM_VALUE,
                     RUN_IN_VALUE, INLINE_TABLE_VALUE, TABLE_VALUE, TABLE_ROW_GROUP_VALUE,
                     TABLE_HEADER_GROUP_VALUE, TABLE_FOOTER_GROUP_VALUE, TABLE_ROW_VALUE,
                     TABLE_COLUMN_GROUP_VALUE, TABLE_COLUMN_VALUE, TABLE_CELL_VALUE,
                     TABLE_CAPTION_VALUE, NONE_VALUE, CARD_VALUE, GRID_VALUE, GRID_LABEL_VALUE,
                     GRID_CELL_VALUE);
    }

    /**
     * The initial INLINE_VALUE is not inherited.
     */
    public RelativeValueResolver createDisplayResolver() {
        return simple(CSS_DISPLAY_PROPERTY, INLINE_VALUE, false);
    }

    /**
     * Float and clear both start at NONE_VALUE and are not inherited.
     */
    public ValueFactory createFloatValueFactory(Parser parser) {
        return ident(parser, CSS_FLOAT_PROPERTY, LEFT_VALUE, RIGHT_VALUE, NONE_VALUE);
    }

    public RelativeValueResolver createFloatResolver() {
        return simple(CSS_FLOAT_PROPERTY, NONE_VALUE, false);
    }

    public ValueFactory createClearValueFactory(Parser parser) {
        return ident(parser, CSS_CLEAR_PROPERTY, NONE_VALUE, LEFT_VALUE, RIGHT_VALUE, BOTH_VALUE);
    }

    public RelativeValueResolver createClearResolver() {
        return simple(CSS_CLEAR_PROPERTY, NONE_VALUE, false);
    }

    /**
     * Accepts a length, a percentage or AUTO_VALUE; width uses a factory of the same shape.
     */
    public ValueFactory createHeightValueFactory(Parser parser) {
        return new LengthPercentageIdentifierValueFactory(parser, CSS_HEIGHT_PROPERTY,
                                                          map(AUTO_VALUE));
    }

    /** The root's height is the device's screen height (px, or em on a grid device). */
    public RelativeValueResolver createHeightResolver(XDevice device) {
        // With no device there is no screen size to read, so the root gets AUTO_VALUE.
        return new HeightWidthResolver(CSS_HEIGHT_PROPERTY, device,
            (device == null) ? AUTO_VALUE : CSSUtil.getScreenHeight(device));
    }

    public ValueFactory createWidthValueFactory(Parser parser) {
        return new LengthPercentageIdentifierValueFactory(parser, CSS_WIDTH_PROPERTY,
                                                          map(AUTO_VALUE));
    }

    /** The root's width is the device's screen width (px, or em on a grid device). */
    public RelativeValueResolver createWidthResolver(XDevice device) {
        // Same rule as height: AUTO_VALUE when no device is given.
        return new HeightWidthResolver(CSS_WIDTH_PROPERTY, device,
            (device == null) ? AUTO_VALUE : CSSUtil.getScreenWidth(device));
    }

    // paged media

    public ValueFactory createPageBreakValueFactory(Parser parser, String propertyName) {
        // The caller names the property, so one method builds the factory for each page-break
        // property it is called with.
        return ident(parser, propertyName, AUTO_VALUE, ALWAYS_VALUE, AVOID_VALUE, LEFT_VALUE,
                     RIGHT_VALUE);
    }

    /**
     * These start at AUTO_VALUE and are not inherited.
     */
    public RelativeValueResolver createPageBreakResolver(String propertyName) {
        return simple(propertyName, AUTO_VALUE, false);
    }

    public ValueFactory createPageBreakInsideValueFactory(Parser parser) {
        return ident(parser, CSS_PAGE_BREAK_INSIDE_PROPERTY, AUTO_VALUE, AVOID_VALUE);
    }

    /**
     * Unlike the page-break properties built by createPageBreakResolver, page-break-inside is
     * inherited.
     */
    public RelativeValueResolver createPageBreakInsideResolver() {
        return simple(CSS_PAGE_BREAK_INSIDE_PROPERTY, AUTO_VALUE, true);
    }

    public ValueFactory createOrclRepeatLabelsValueFactory(Parser parser) {
        return ident(parser, CSS_ORCL_REPEAT_LABELS_PROPERTY, NONE_VALUE, ONCE_VALUE,
                     ALWAYS_VALUE);
    }

    /**
     * Starts at NULL_VALUE, which is not one of the three keywords the factory accepts.
     */
    public RelativeValueResolver createOrclRepeatLabelsResolver() {
        return simple(CSS_ORCL_REPEAT_LABELS_PROPERTY, NULL_VALUE, true);
    }

    // text

    public ValueFactory createTextAlignValueFactory(Parser parser) {
        return ident(parser, CSS_TEXT_ALIGN_PROPERTY, LEFT_VALUE, RIGHT_VALUE, CENTER_VALUE,
                     JUSTIFY_VALUE);
    }

    public RelativeValueResolver createTextAlignResolver() {
        // Text alignment starts at LEFT_VALUE and is inherited.
        return simple(CSS_TEXT_ALIGN_PROPERTY, LEFT_VALUE, true);
    }

    public ValueFactory createTextDecorationValueFactory(Parser parser) {
        // The property is named by a literal string rather than a constant, as are color, the font
        // properties and the spacing properties.
        return ident(parser, "text-decoration", NONE_VALUE, UNDERLINE_VALUE,
                     OVERLINE_VALUE, LINE_THROUGH_VALUE, BLINK_VALUE);
    }

    public RelativeValueResolver createTextDecorationResolver() {
        // Not inherited; among the text properties here only vertical-align shares this.
        return simple("text-decoration", NONE_VALUE, false);
    }

    public ValueFactory createTextTransformValueFactory(Parser parser) {
        return ident(parser, CSS_TEXT_TRANSFORM_PROPERTY, CAPITALIZE_VALUE, UPPERCASE_VALUE,
                     LOWERCASE_VALUE, NONE_VALUE);
    }

    public RelativeValueResolver createTextTransformResolver() {
        return simple(CSS_TEXT_TRANSFORM_PROPERTY, NONE_VALUE, true);
    }

    public ValueFactory createVerticalAlignValueFactory(Parser parser) {
        // Accepts a length, a percentage or one of eight alignment keywords.
        return new LengthPercentageIdentifierValueFactory(parser, CSS_VERTICAL_ALIGN_PROPERTY,
            map(BASELINE_VALUE, SUB_VALUE, SUPER_VALUE, TOP_VALUE, TEXT_TOP_VALUE, MIDDLE_VALUE,
                BOTTOM_VALUE, TEXT_BOTTOM_VALUE));
    }

    public RelativeValueResolver createVerticalAlignResolver() {
        return simple(CSS_VERTICAL_ALIGN_PROPERTY, BASELINE_VALUE, false);
    }

    public ValueFactory createWhiteSpaceValueFactory(Parser parser) {
        return ident(parser, CSS_WHITE_SPACE_PROPERTY, NORMAL_VALUE, PRE_VALUE, NOWRAP_VALUE);
    }

    public RelativeValueResolver createWhiteSpaceResolver() {
        return simple(CSS_WHITE_SPACE_PROPERTY, NORMAL_VALUE, true);
    }

    /**
     * Letter and word spacing accept a length, a percentage or NORMAL_VALUE, which is also their
     * initial value.
     */
    public ValueFactory createLetterSpacingValueFactory(Parser parser) {
        return new LengthPercentageIdentifierValueFactory(parser, "letter-spacing",
                                                          map(NORMAL_VALUE));
    }

    public RelativeValueResolver createLetterSpacingResolver() {
        return simple("letter-spacing", NORMAL_VALUE, true);
    }

    public ValueFactory createWordSpacingValueFactory(Parser parser) {
        return new LengthPercentageIdentifierValueFactory(parser, "word-spacing",
                                                          map(NORMAL_VALUE));
    }

    public RelativeValueResolver createWordSpacingResolver() {
        return simple("word-spacing", NORMAL_VALUE, true);
    }

    /**
     * Lengths and percentages only, with no keyword map.
     */
    public ValueFactory createTextIndentValueFactory(Parser parser) {
        return new LengthPercentageValueFactory(parser, CSS_TEXT_INDENT_PROPERTY);
    }

    public RelativeValueResolver createTextIndentResolver() {
        // The initial indent is NUMBER_0, and percentages go through
        // PercentageRelativeValueResolver.
        return new PercentageRelativeValueResolver(CSS_TEXT_INDENT_PROPERTY, NUMBER_0, true);
    }

    // grids and lists

    public ValueFactory createOrclGridCellsValueFactory(Parser parser) {
        // Numbers only.
        return new NumberValueFactory(parser, CSS_ORCL_GRID_CELLS_PROPERTY);
    }

    public RelativeValueResolver createOrclGridCellsResolver() {
        // Grid cells start at NULL_VALUE and are not inherited.
        return simple(CSS_ORCL_GRID_CELLS_PROPERTY, NULL_VALUE, false);
    }

    public ValueFactory createOrclListOrientValueFactory(Parser parser) {
        return ident(parser, CSS_ORCL_LIST_ORIENT_PROPERTY, HORIZONTAL_VALUE, VERTICAL_VALUE);
    }

    public RelativeValueResolver createOrclListOrientResolver() {
        return simple(CSS_ORCL_LIST_ORIENT_PROPERTY, NULL_VALUE, false);
    }

    /**
     * Accepts a number or ALL_VALUE.
     */
    public ValueFactory createOrclGridCellSpanValueFactory(Parser parser) {
        return new NumberIdentifierValueFactory(parser, CSS_ORCL_GRID_CELLSPAN_PROPERTY,
                                                map(ALL_VALUE));
    }

    public RelativeValueResolver createOrclGridCellSpanResolver() {
        return simple(CSS_ORCL_GRID_CELLSPAN_PROPERTY, NULL_VALUE, false);
    }

    public ValueFactory createOrclLabelSideValueFactory(Parser parser) {
        return ident(parser, CSS_ORCL_LABEL_SIDE_PROPERTY, LEFT_VALUE, RIGHT_VALUE, TOP_VALUE,
                     BOTTOM_VALUE);
    }

    /**
     * Among the orcl grid and list properties, only the label side is inherited.
     */
    public RelativeValueResolver createOrclLabelSideResolver() {
        return simple(CSS_ORCL_LABEL_SIDE_PROPERTY, NULL_VALUE, true);
    }

    public ValueFactory createOrclTableColValueFactory(Parser parser) {
        return new StringValueFactory(parser, CSS_ORCL_TABLE_COL_SEPARATOR_PROPERTY);
    }

    public RelativeValueResolver createOrclTableColResolver() {
        return simple(CSS_ORCL_TABLE_COL_SEPARATOR_PROPERTY, NULL_VALUE, false);
    }

    /**
     * List style image, position and type are all inherited, starting at NONE_VALUE, OUTSIDE_VALUE
     * and DISC_VALUE.
     */
    public ValueFactory createListStyleImageValueFactory(Parser parser) {
        return new URIIdentifierValueFactory(parser, CSS_LIST_STYLE_IMAGE_PROPERTY,
                                             map(NONE_VALUE));
    }

    public RelativeValueResolver createListStyleImageResolver() {
        return simple(CSS_LIST_STYLE_IMAGE_PROPERTY, NONE_VALUE, true);
    }

    public ValueFactory createListStylePositionValueFactory(Parser parser) {
        return ident(parser, CSS_LIST_STYLE_POSITION_PROPERTY, INSIDE_VALUE, OUTSIDE_VALUE);
    }

    public RelativeValueResolver createListStylePositionResolver() {
        return simple(CSS_LIST_STYLE_POSITION_PROPERTY, OUTSIDE_VALUE, true);
    }

    public ValueFactory createListStyleTypeValueFactory(Parser parser) {
        return ident(parser, CSS_LIST_STYLE_TYPE_PROPERTY, DISC_VALUE, CIRCLE_VALUE,
                     SQUARE_VALUE, DECIMAL_VALUE, LOWER_ROMAN_VALUE, UPPER_ROMAN_VALUE,
                     LOWER_ALPHA_VALUE, UPPER_ALPHA_VALUE, NONE_VALUE);
    }

    public RelativeValueResolver createListStyleTypeResolver() {
        return simple(CSS_LIST_STYLE_TYPE_PROPERTY, DISC_VALUE, true);
    }

    // spacing

    public ValueFactory createMarginValueFactory(Parser parser, String propertyName) {
        // Accepts a length, a percentage or AUTO_VALUE; padding below has no auto keyword.
        return new LengthPercentageIdentifierValueFactory(parser, propertyName, map(AUTO_VALUE));
    }

    public RelativeValueResolver createMarginResolver(String propertyName) {
        // MarginResolver rather than simple, so no initial value is set here; padding uses the
        // same resolver.
        return new MarginResolver(propertyName);
    }

    public ValueFactory createPaddingValueFactory(Parser parser, String propertyName) {
        // Lengths and percentages only.
        return new LengthPercentageValueFactory(parser, propertyName);
    }

    /** Padding percentages resolve against the parent's padding as margins do. */
    public RelativeValueResolver createPaddingResolver(String propertyName) {
        return new MarginResolver(propertyName);
    }
}
