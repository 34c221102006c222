/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.CSSDocumentHandler): the SAC
 * document handler that turns parsed CSS into the rules of a CSSOMStyleSheet or the declarations
 * of a CSSOMStyleDeclaration. Parsing is handed on to the served Batik 1.17 SAC parser.
 */
package org.apache.batik.css;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.apache.batik.css.value.ValueFactoryMap;
import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.DocumentHandler;
import org.w3c.css.sac.InputSource;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Parser;
import org.w3c.css.sac.SACMediaList;
import org.w3c.css.sac.SelectorList;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSRule;

public class CSSDocumentHandler implements DocumentHandler {

    private final CSSOMStyleSheet sheet;
    private final ValueFactoryMap factories;
    /** Where new rules go: the sheet's list, or that of the open @media rule. */
    private List<CSSRule> rules;
    private CSSRule mediaRule;
    /** The declaration that properties are set on; null outside a rule. */
    private CSSOMStyleDeclaration declaration;

    private CSSDocumentHandler(CSSOMStyleSheet sheet, CSSOMStyleDeclaration declaration,
                               ValueFactoryMap factories) {
        this.sheet = sheet;
        this.declaration = declaration;
        this.factories = factories;
        if (sheet != null) {
            rules = ((CSSOMStyleSheet.RuleList)sheet.getCssRules()).list;
        }
    }

    public static Parser createParser() {
        return new org.apache.batik.css.parser.Parser();
    }

    /** Adds the rules of the CSS text to the sheet. */
    public static void parseRules(CSSOMStyleSheet sheet, String text) throws DOMException {
        parse(sheet, new InputSource(new StringReader(text)));
    }

    private static void parse(CSSOMStyleSheet sheet, InputSource source) throws DOMException {
        Parser parser = sheet.getParser();
        parser.setDocumentHandler(new CSSDocumentHandler(sheet, null, sheet.getValueFactoryMap()));
        try {
            parser.parseStyleSheet(source);
        } catch (CSSException | IOException ex) {
            throw CSSDOMExceptionFactory.createDOMException
                (DOMException.SYNTAX_ERR, "style.sheet",
                 new Object[] { sheet.getHref(), ex.getMessage() });
        }
    }

    /** Sets the declarations of the text ("name: value; ...") on the declaration. */
    static void parseDeclarations(CSSOMStyleDeclaration decl, String text) throws DOMException {
        Parser parser = createParser();
        parser.setDocumentHandler(new CSSDocumentHandler(null, decl, decl.getValueFactoryMap()));
        try {
            parser.parseStyleDeclaration(new InputSource(new StringReader(text)));
        } catch (CSSException | IOException ex) {
            throw CSSDOMExceptionFactory.createDOMException
                (DOMException.SYNTAX_ERR, "style.declaration", new Object[] { text, ex.getMessage() });
        }
    }

    public void startMedia(SACMediaList media) throws CSSException {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < media.getLength(); i++) {
            text.append(i > 0 ? "," : "").append(media.item(i));
        }
        CSSOMStyleSheet.MediaRule rule =
            new CSSOMStyleSheet.MediaRule(sheet, new DOMMediaList(text.toString()));
        rules.add(rule);
        rules = rule.rules.list;
        mediaRule = rule;
    }

    public void endMedia(SACMediaList media) throws CSSException {
        rules = ((CSSOMStyleSheet.RuleList)sheet.getCssRules()).list;
        mediaRule = null;
    }

    public void startSelector(SelectorList selectors) throws CSSException {
        CSSOMStyleSheet.StyleRule rule =
            new CSSOMStyleSheet.StyleRule(sheet, mediaRule, selectors, factories);
        rules.add(rule);
        declaration = rule.style;
    }

    public void endSelector(SelectorList selectors) throws CSSException {
        declaration = null;
    }

    /** An invalid value drops its declaration only, as CSS requires. */
    public void property(String name, LexicalUnit value, boolean important) throws CSSException {
        if (declaration == null) {
            return;
        }
        try {
            factories.get(name).createCSSValue(value, declaration, important ? "important" : "");
        } catch (DOMException ex) {
            // ignored declaration
        }
    }

    public void startDocument(InputSource source) throws CSSException {
    }

    public void endDocument(InputSource source) throws CSSException {
    }

    public void comment(String text) throws CSSException {
    }

    public void ignorableAtRule(String atRule) throws CSSException {
    }

    public void namespaceDeclaration(String prefix, String uri) throws CSSException {
    }

    public void importStyle(String uri, SACMediaList media, String defaultNamespaceURI)
        throws CSSException {
    }

    public void startPage(String name, String pseudoPage) throws CSSException {
    }

    public void endPage(String name, String pseudoPage) throws CSSException {
    }

    public void startFontFace() throws CSSException {
    }

    public void endFontFace() throws CSSException {
    }
}
