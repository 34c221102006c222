/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.DOMStyleSheetList): the style
 * sheets of a document, in the order they were added.
 */
package org.apache.batik.css;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.stylesheets.StyleSheet;
import org.w3c.dom.stylesheets.StyleSheetList;

public class DOMStyleSheetList implements StyleSheetList {

    private final List<StyleSheet> sheets = new ArrayList<StyleSheet>();

    public DOMStyleSheetList() {
    }

    public void append(StyleSheet sheet) {
        sheets.add(sheet);
    }

    public int getLength() {
        return sheets.size();
    }

    public StyleSheet item(int index) {
        return (index >= 0 && index < sheets.size()) ? sheets.get(index) : null;
    }
}
