/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.value.ValueConstants): the shared
 * CSS2 keyword and number values. Factories hand out these very objects, so resolvers may compare
 * them with ==.
 */
package org.apache.batik.css.value;

import org.w3c.dom.css.CSSPrimitiveValue;

public interface ValueConstants {
    ImmutableValue INHERIT_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_INHERIT, "inherit");
    ImmutableValue NONE_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "none");
    ImmutableValue NORMAL_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "normal");
    ImmutableValue BOLD_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "bold");
    ImmutableValue BOLDER_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "bolder");
    ImmutableValue LIGHTER_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "lighter");
    ImmutableValue SMALL_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "small");
    ImmutableValue MEDIUM_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "medium");
    ImmutableValue LARGE_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "large");
    ImmutableValue XX_SMALL_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "xx-small");
    ImmutableValue X_SMALL_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "x-small");
    ImmutableValue X_LARGE_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "x-large");
    ImmutableValue XX_LARGE_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "xx-large");
    ImmutableValue LARGER_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "larger");
    ImmutableValue SMALLER_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "smaller");
    ImmutableValue ITALIC_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "italic");
    ImmutableValue OBLIQUE_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "oblique");
    ImmutableValue SMALL_CAPS_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "small-caps");
    ImmutableValue SERIF_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "serif");
    ImmutableValue SANS_SERIF_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "sans-serif");
    ImmutableValue CURSIVE_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "cursive");
    ImmutableValue FANTASY_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "fantasy");
    ImmutableValue INLINE_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "inline");
    ImmutableValue BLOCK_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "block");
    ImmutableValue LIST_ITEM_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "list-item");
    ImmutableValue RUN_IN_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "run-in");
    ImmutableValue INLINE_TABLE_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "inline-table");
    ImmutableValue TABLE_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "table");
    ImmutableValue TABLE_ROW_GROUP_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "table-row-group");
    ImmutableValue TABLE_HEADER_GROUP_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "table-header-group");
    ImmutableValue TABLE_FOOTER_GROUP_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "table-footer-group");
    ImmutableValue TABLE_ROW_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "table-row");
    ImmutableValue TABLE_COLUMN_GROUP_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "table-column-group");
    ImmutableValue TABLE_COLUMN_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "table-column");
    ImmutableValue TABLE_CELL_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "table-cell");
    ImmutableValue TABLE_CAPTION_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "table-caption");
    ImmutableValue HIDDEN_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "hidden");
    ImmutableValue UNDERLINE_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "underline");
    ImmutableValue OVERLINE_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "overline");
    ImmutableValue LINE_THROUGH_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "line-through");
    ImmutableValue BLINK_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "blink");
    ImmutableValue X_SOFT_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "x-soft");
    ImmutableValue X_LOUD_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "x-loud");
    ImmutableValue X_SLOW_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "x-slow");
    ImmutableValue X_FAST_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "x-fast");
    ImmutableValue FASTER_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "faster");
    ImmutableValue SLOWER_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "slower");
    ImmutableValue X_LOW_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "x-low");
    ImmutableValue X_HIGH_VALUE = new ImmutableString(CSSPrimitiveValue.CSS_IDENT, "x-high");

    ImmutableValue NUMBER_100 = new ImmutableFloat(CSSPrimitiveValue.CSS_NUMBER, 100);
    ImmutableValue NUMBER_200 = new ImmutableFloat(CSSPrimitiveValue.CSS_NUMBER, 200);
    ImmutableValue NUMBER_300 = new ImmutableFloat(CSSPrimitiveValue.CSS_NUMBER, 300);
    ImmutableValue NUMBER_400 = new ImmutableFloat(CSSPrimitiveValue.CSS_NUMBER, 400);
    ImmutableValue NUMBER_500 = new ImmutableFloat(CSSPrimitiveValue.CSS_NUMBER, 500);
    ImmutableValue NUMBER_600 = new ImmutableFloat(CSSPrimitiveValue.CSS_NUMBER, 600);
    ImmutableValue NUMBER_700 = new ImmutableFloat(CSSPrimitiveValue.CSS_NUMBER, 700);
    ImmutableValue NUMBER_800 = new ImmutableFloat(CSSPrimitiveValue.CSS_NUMBER, 800);
    ImmutableValue NUMBER_900 = new ImmutableFloat(CSSPrimitiveValue.CSS_NUMBER, 900);
}
