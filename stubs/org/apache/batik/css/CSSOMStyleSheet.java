/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.CSSOMStyleSheet): a CSS style
 * sheet holding style rules and @media rules, parsed with the given SAC parser and value factories.
 */
package org.apache.batik.css;

import java.util.ArrayList;
import java.util.List;

import org.apache.batik.css.value.ValueFactoryMap;
import org.w3c.css.sac.Parser;
import org.w3c.css.sac.SelectorList;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSMediaRule;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.stylesheets.MediaList;
import org.w3c.dom.stylesheets.StyleSheet;

public class CSSOMStyleSheet implements CSSStyleSheet {

    private final Node ownerNode;
    private final StyleSheet parentStyleSheet;
    private final String href;
    private final String title;
    private final MediaList media;
    private final CSSRule ownerRule;
    private final ValueFactoryMap valueFactoryMap;
    private final Parser parser;
    private boolean disabled;
    private final RuleList rules = new RuleList();

    public CSSOMStyleSheet(Node ownerNode, StyleSheet parentStyleSheet, String href, String title,
                           MediaList media, CSSRule ownerRule, ValueFactoryMap valueFactoryMap,
                           Parser parser) {
        this.ownerNode = ownerNode;
        this.parentStyleSheet = parentStyleSheet;
        this.href = href;
        this.title = title;
        this.media = media;
        this.ownerRule = ownerRule;
        this.valueFactoryMap = valueFactoryMap;
        this.parser = parser;
    }

    /** Parses the text and adds its rules after the present ones. */
    public void appendRules(String text) throws DOMException {
        CSSDocumentHandler.parseRules(this, text);
    }

    public ValueFactoryMap getValueFactoryMap() {
        return valueFactoryMap;
    }

    public Parser getParser() {
        return parser;
    }

    public String getType() {
        return "text/css";
    }

    public boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public Node getOwnerNode() {
        return ownerNode;
    }

    public StyleSheet getParentStyleSheet() {
        return parentStyleSheet;
    }

    public String getHref() {
        return href;
    }

    public String getTitle() {
        return title;
    }

    /** May be null: the sheet is then for every medium. */
    public MediaList getMedia() {
        return media;
    }

    public CSSRule getOwnerRule() {
        return ownerRule;
    }

    public CSSRuleList getCssRules() {
        return rules;
    }

    /**
     * This stub never inserts and always throws NOT_SUPPORTED_ERR. The DOM CSSStyleSheet contract
     * inserts the parsed rule at the given index.
     */
    public int insertRule(String rule, int index) throws DOMException {
        throw CSSDOMExceptionFactory.createDOMException
            (DOMException.NOT_SUPPORTED_ERR, "insert.rule", new Object[] { rule });
    }

    public void deleteRule(int index) throws DOMException {
        // An index outside the list gives the IndexOutOfBoundsException of ArrayList here, where
        // the DOM contract raises a DOMException with INDEX_SIZE_ERR.
        rules.list.remove(index);
    }

    public String toString() {
        return rules.toString();
    }

    /** A list of rules. */
    static class RuleList implements CSSRuleList {

        final List<CSSRule> list = new ArrayList<CSSRule>();

        public int getLength() {
            return list.size();
        }

        public CSSRule item(int index) {
            return (index >= 0 && index < list.size()) ? list.get(index) : null;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (CSSRule r : list) {
                sb.append(r.getCssText()).append('\n');
            }
            return sb.toString();
        }
    }

    /** Common part of the rules of a sheet. */
    abstract static class Rule implements CSSRule {

        final CSSStyleSheet sheet;
        final CSSRule parent;

        Rule(CSSStyleSheet sheet, CSSRule parent) {
            this.sheet = sheet;
            this.parent = parent;
        }

        public void setCssText(String cssText) throws DOMException {
            throw CSSDOMExceptionFactory.createDOMException
                (DOMException.NO_MODIFICATION_ALLOWED_ERR, "readonly.rule", null);
        }

        public CSSStyleSheet getParentStyleSheet() {
            return sheet;
        }

        public CSSRule getParentRule() {
            return parent;
        }
    }

    /** selectors { declarations } */
    static class StyleRule extends Rule implements CSSStyleRule {

        final SelectorList selectors;
        final CSSOMStyleDeclaration style;

        StyleRule(CSSStyleSheet sheet, CSSRule parent, SelectorList selectors,
                  ValueFactoryMap factories) {
            super(sheet, parent);
            this.selectors = selectors;
            this.style = new CSSOMStyleDeclaration(this, factories);
        }

        public short getType() {
            return STYLE_RULE;
        }

        public String getSelectorText() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < selectors.getLength(); i++) {
                sb.append(i > 0 ? ", " : "").append(selectors.item(i));
            }
            return sb.toString();
        }

        public void setSelectorText(String selectorText) throws DOMException {
            // This always throws NO_MODIFICATION_ALLOWED_ERR through Rule.setCssText, so the
            // selectors never change. The DOM CSSStyleRule contract replaces them.
            setCssText(selectorText);
        }

        public CSSStyleDeclaration getStyle() {
            return style;
        }

        public String getCssText() {
            return getSelectorText() + " { " + style.getCssText() + " }";
        }
    }

    /** @media list { rules } */
    static class MediaRule extends Rule implements CSSMediaRule {

        final MediaList media;
        final RuleList rules = new RuleList();

        MediaRule(CSSStyleSheet sheet, MediaList media) {
            super(sheet, null);
            this.media = media;
        }

        public short getType() {
            return MEDIA_RULE;
        }

        public MediaList getMedia() {
            return media;
        }

        public CSSRuleList getCssRules() {
            return rules;
        }

        /**
         * This never inserts, unlike the DOM CSSMediaRule contract, which inserts the parsed rule
         * into the media block.
         */
        public int insertRule(String rule, int index) throws DOMException {
            throw CSSDOMExceptionFactory.createDOMException
                (DOMException.NOT_SUPPORTED_ERR, "insert.rule", new Object[] { rule });
        }

        /**
         * A bad index gives IndexOutOfBoundsException here rather than the DOM's INDEX_SIZE_ERR.
         */
        public void deleteRule(int index) throws DOMException {
            rules.list.remove(index);
        }

        public String getCssText() {
            return "@media " + media.getMediaText() + " {\n" + rules + "}";
        }
    }
}
