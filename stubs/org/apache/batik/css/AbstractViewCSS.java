/*
 * Stand-in for the old Apache Batik CSS API (org.apache.batik.css.AbstractViewCSS): computes the
 * style of an element by the CSS2 cascade (user-agent sheet, the document's author sheets whose
 * media match, then the element's inline style; !important last), with selector matching done
 * here, then hands each property to its RelativeValueResolver for inheritance, initial value and
 * the computed value.
 */
package org.apache.batik.css;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.batik.css.value.RelativeValueResolver;
import org.apache.batik.css.value.ValueConstants;
import org.w3c.css.sac.AttributeCondition;
import org.w3c.css.sac.CombinatorCondition;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.ConditionalSelector;
import org.w3c.css.sac.DescendantSelector;
import org.w3c.css.sac.ElementSelector;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorList;
import org.w3c.css.sac.SiblingSelector;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSMediaRule;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.css.DocumentCSS;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.stylesheets.MediaList;
import org.w3c.dom.stylesheets.StyleSheetList;
import org.w3c.dom.views.DocumentView;

/**
 * Computes an element's style from the stub's own cascade and the registered resolvers; it proves
 * nothing about the real Batik class. getComputedStyle first takes the parent's computed style by
 * recursion, then ranks every matching declaration by weight, specificity and source order, and
 * lets each registered resolver fill in its property. Properties that no resolver claims keep
 * their cascaded value, or the parent's value when they are set to inherit. Each result is cached
 * in the computed map and never dropped, so later changes to the sheets or the element do not
 * show.
 */
public abstract class AbstractViewCSS implements ViewCSS {

    /** Origins passed to the resolvers. */
    private static final int USER_AGENT_ORIGIN = 0;
    private static final int AUTHOR_ORIGIN = 1;
    private static final int INHERITED_ORIGIN = 2;
    private static final int DEFAULT_ORIGIN = 3;

    /** Specificity of a style attribute, above any selector's. */
    private static final int INLINE_SPECIFICITY = 1 << 24;

    private final DocumentView document;

    private final Map<String, RelativeValueResolver> resolvers =
        new LinkedHashMap<String, RelativeValueResolver>();

    private CSSStyleSheet userAgentStyleSheet;

    /** Computed styles, by element (an element wrapper counts as the element it wraps). */
    private final Map<ElementKey, CSSOMReadOnlyStyleDeclaration> computed =
        new HashMap<ElementKey, CSSOMReadOnlyStyleDeclaration>();

    protected AbstractViewCSS(DocumentView document) {
        this.document = document;
    }

    public DocumentView getDocument() {
        return document;
    }

    /** Resolvers run in the order they are added; a property's later resolver replaces it. */
    public void addRelativeValueResolver(RelativeValueResolver resolver) {
        resolvers.put(resolver.getPropertyName(), resolver);
    }

    public void setUserAgentStyleSheet(CSSStyleSheet sheet) {
        userAgentStyleSheet = sheet;
    }

    /** Whether sheets and @media rules with these media apply; every medium by default. */
    protected boolean mediaMatch(MediaList ml) {
        return true;
    }

    /** The computed style of the element; the pseudo-element is not distinguished. */
    public CSSStyleDeclaration getComputedStyle(Element elt, String pseudoElt) {
        ElementKey key = new ElementKey(elt);
        CSSOMReadOnlyStyleDeclaration style = computed.get(key);
        if (style != null) {
            return style;
        }
        Element parent = HiddenChildElementSupport.getParentElement(elt);
        CSSOMReadOnlyStyleDeclaration parentStyle = (parent == null) ? null
            : (CSSOMReadOnlyStyleDeclaration)getComputedStyle(parent, null);
        Map<String, Declared> cascaded = cascade(elt);
        style = new CSSOMReadOnlyStyleDeclaration();

        for (RelativeValueResolver r : resolvers.values()) {
            String name = r.getPropertyName();
            Declared d = cascaded.remove(name);
            if (d != null && !d.isInherit()) {
                CSSOMReadOnlyValue v = d.readOnlyValue();
                style.setPropertyCSSValue(name, v, d.priority, d.origin);
                r.resolveValue(elt, pseudoElt, this, style, v, d.priority, d.origin);
            } else if (parentStyle != null && (d != null || r.isInheritedProperty())) {
                style.setPropertyCSSValue(name, (CSSOMReadOnlyValue)parentStyle
                                          .getPropertyCSSValue(name), "", INHERITED_ORIGIN);
            } else {
                CSSOMReadOnlyValue v = r.getDefaultValue();
                style.setPropertyCSSValue(name, v, "", DEFAULT_ORIGIN);
                r.resolveValue(elt, pseudoElt, this, style, v, "", DEFAULT_ORIGIN);
            }
        }
        // Properties without a resolver keep their cascaded value.
        for (Map.Entry<String, Declared> e : cascaded.entrySet()) {
            Declared d = e.getValue();
            CSSValue inherited = (parentStyle == null) ? null
                : parentStyle.getPropertyCSSValue(e.getKey());
            if (!d.isInherit()) {
                style.setPropertyCSSValue(e.getKey(), d.readOnlyValue(), d.priority, d.origin);
            } else if (inherited != null) {
                style.setPropertyCSSValue(e.getKey(), (CSSOMReadOnlyValue)inherited, "",
                                          INHERITED_ORIGIN);
            }
        }
        computed.put(key, style);
        return style;
    }

    /** The winning declaration of each property set on the element. */
    private Map<String, Declared> cascade(Element elt) {
        List<Declared> found = new ArrayList<Declared>();
        if (userAgentStyleSheet != null && mediaMatch(userAgentStyleSheet.getMedia())) {
            collect(userAgentStyleSheet.getCssRules(), elt, USER_AGENT_ORIGIN, found);
        }
        if (document instanceof DocumentCSS) {
            StyleSheetList sheets = ((DocumentCSS)document).getStyleSheets();
            for (int i = 0; i < sheets.getLength(); i++) {
                if (sheets.item(i) instanceof CSSStyleSheet) {
                    CSSStyleSheet ss = (CSSStyleSheet)sheets.item(i);
                    if (!ss.getDisabled() && mediaMatch(ss.getMedia())) {
                        collect(ss.getCssRules(), elt, AUTHOR_ORIGIN, found);
                    }
                }
            }
        }
        if (elt instanceof ExtendedElementCSSInlineStyle
            && ((ExtendedElementCSSInlineStyle)elt).hasStyle()) {
            add(((ExtendedElementCSSInlineStyle)elt).getStyle(), AUTHOR_ORIGIN,
                INLINE_SPECIFICITY, found);
        }
        Declared[] sorted = found.toArray(new Declared[found.size()]);
        Arrays.sort(sorted);   // stable: among equals, the later declaration wins
        Map<String, Declared> result = new LinkedHashMap<String, Declared>();
        for (Declared d : sorted) {
            result.put(d.name, d);
        }
        return result;
    }

    private void collect(CSSRuleList rules, Element elt, int origin, List<Declared> found) {
        for (int i = 0; i < rules.getLength(); i++) {
            CSSRule rule = rules.item(i);
            if (rule instanceof CSSOMStyleSheet.StyleRule) {
                CSSOMStyleSheet.StyleRule sr = (CSSOMStyleSheet.StyleRule)rule;
                int best = -1;
                SelectorList sl = sr.selectors;
                for (int j = 0; j < sl.getLength(); j++) {
                    if (matches(sl.item(j), elt)) {
                        best = Math.max(best, specificity(sl.item(j)));
                    }
                }
                if (best >= 0) {
                    add(sr.style, origin, best, found);
                }
            } else if (rule instanceof CSSMediaRule
                       && mediaMatch(((CSSMediaRule)rule).getMedia())) {
                collect(((CSSMediaRule)rule).getCssRules(), elt, origin, found);
            }
        }
    }

    private static void add(CSSStyleDeclaration decl, int origin, int specificity,
                            List<Declared> found) {
        for (int i = 0; i < decl.getLength(); i++) {
            String name = decl.item(i);
            found.add(new Declared(name, decl.getPropertyCSSValue(name),
                                   decl.getPropertyPriority(name), origin, specificity,
                                   found.size()));
        }
    }

    private static boolean matches(Selector s, Element e) {
        switch (s.getSelectorType()) {
        case Selector.SAC_ELEMENT_NODE_SELECTOR:
            String name = ((ElementSelector)s).getLocalName();
            String local = (e.getLocalName() != null) ? e.getLocalName() : e.getNodeName();
            return name == null || name.equals(local);
        case Selector.SAC_CONDITIONAL_SELECTOR:
            ConditionalSelector cs = (ConditionalSelector)s;
            return matches(cs.getSimpleSelector(), e) && matches(cs.getCondition(), e);
        case Selector.SAC_DESCENDANT_SELECTOR:
        case Selector.SAC_CHILD_SELECTOR:
            DescendantSelector ds = (DescendantSelector)s;
            if (!matches(ds.getSimpleSelector(), e)) {
                return false;
            }
            for (Element p = HiddenChildElementSupport.getParentElement(e); p != null;
                 p = HiddenChildElementSupport.getParentElement(p)) {
                if (matches(ds.getAncestorSelector(), p)) {
                    return true;
                }
                if (s.getSelectorType() == Selector.SAC_CHILD_SELECTOR) {
                    return false;
                }
            }
            return false;
        case Selector.SAC_DIRECT_ADJACENT_SELECTOR:
            SiblingSelector ss = (SiblingSelector)s;
            Node prev = e.getPreviousSibling();
            while (prev != null && !(prev instanceof Element)) {
                prev = prev.getPreviousSibling();
            }
            return matches(ss.getSiblingSelector(), e) && prev != null
                && matches(ss.getSelector(), (Element)prev);
        default:
            return false;
        }
    }

    private static boolean matches(Condition c, Element e) {
        switch (c.getConditionType()) {
        case Condition.SAC_AND_CONDITION:
            CombinatorCondition cc = (CombinatorCondition)c;
            return matches(cc.getFirstCondition(), e) && matches(cc.getSecondCondition(), e);
        case Condition.SAC_ID_CONDITION:
            return ((AttributeCondition)c).getValue().equals(e.getAttribute("id"));
        case Condition.SAC_CLASS_CONDITION:
            return words(e.getAttribute("class")).contains(((AttributeCondition)c).getValue());
        case Condition.SAC_ATTRIBUTE_CONDITION:
        case Condition.SAC_ONE_OF_ATTRIBUTE_CONDITION:
        case Condition.SAC_BEGIN_HYPHEN_ATTRIBUTE_CONDITION:
            AttributeCondition ac = (AttributeCondition)c;
            if (!e.hasAttribute(ac.getLocalName())) {
                return false;
            }
            String v = e.getAttribute(ac.getLocalName());
            if (!ac.getSpecified()) {
                return true;
            }
            if (c.getConditionType() == Condition.SAC_ONE_OF_ATTRIBUTE_CONDITION) {
                return words(v).contains(ac.getValue());
            }
            if (c.getConditionType() == Condition.SAC_BEGIN_HYPHEN_ATTRIBUTE_CONDITION) {
                return v.equals(ac.getValue()) || v.startsWith(ac.getValue() + "-");
            }
            return v.equals(ac.getValue());
        default:
            // pseudo-classes (:link, :hover, ...) and others never match a plain element
            return false;
        }
    }

    private static List<String> words(String s) {
        return Arrays.asList(s.trim().split("\\s+"));
    }

    /** Ids count 10000, classes, attributes and pseudo-classes 100, element names 1. */
    private static int specificity(Selector s) {
        switch (s.getSelectorType()) {
        case Selector.SAC_ELEMENT_NODE_SELECTOR:
            return (((ElementSelector)s).getLocalName() != null) ? 1 : 0;
        case Selector.SAC_PSEUDO_ELEMENT_SELECTOR:
            return 1;
        case Selector.SAC_CONDITIONAL_SELECTOR:
            ConditionalSelector cs = (ConditionalSelector)s;
            return specificity(cs.getSimpleSelector()) + specificity(cs.getCondition());
        case Selector.SAC_DESCENDANT_SELECTOR:
        case Selector.SAC_CHILD_SELECTOR:
            DescendantSelector ds = (DescendantSelector)s;
            return specificity(ds.getAncestorSelector()) + specificity(ds.getSimpleSelector());
        case Selector.SAC_DIRECT_ADJACENT_SELECTOR:
            SiblingSelector ss = (SiblingSelector)s;
            return specificity(ss.getSelector()) + specificity(ss.getSiblingSelector());
        default:
            return 0;
        }
    }

    private static int specificity(Condition c) {
        switch (c.getConditionType()) {
        case Condition.SAC_AND_CONDITION:
            CombinatorCondition cc = (CombinatorCondition)c;
            return specificity(cc.getFirstCondition()) + specificity(cc.getSecondCondition());
        case Condition.SAC_ID_CONDITION:
            return 10000;
        default:
            return 100;
        }
    }

    /** One declaration met in the cascade. */
    private static class Declared implements Comparable<Declared> {

        final String name;
        final CSSValue value;
        final String priority;
        final int origin;
        final int specificity;
        final int order;

        Declared(String name, CSSValue value, String priority, int origin, int specificity,
                 int order) {
            this.name = name;
            this.value = value;
            this.priority = priority;
            this.origin = origin;
            this.specificity = specificity;
            this.order = order;
        }

        /** User-agent declarations, then author ones, then author !important ones. */
        private int weight() {
            if (origin == USER_AGENT_ORIGIN) {
                return 0;
            }
            return "important".equalsIgnoreCase(priority) ? 2 : 1;
        }

        boolean isInherit() {
            return ((CSSOMReadOnlyValue)value).getImmutableValue() == ValueConstants.INHERIT_VALUE;
        }

        CSSOMReadOnlyValue readOnlyValue() {
            return (value instanceof CSSOMValue) ? ((CSSOMValue)value).createReadOnlyCopy()
                : (CSSOMReadOnlyValue)value;
        }

        public int compareTo(Declared o) {
            if (weight() != o.weight()) {
                return weight() - o.weight();
            }
            if (specificity != o.specificity) {
                return specificity - o.specificity;
            }
            return order - o.order;
        }
    }

    /** An element as a map key; equal to a wrapper whose equals says it is that element. */
    private static class ElementKey {

        final Element element;

        ElementKey(Element element) {
            this.element = element;
        }

        public int hashCode() {
            return element.hashCode();
        }

        public boolean equals(Object o) {
            if (!(o instanceof ElementKey)) {
                return false;
            }
            Element other = ((ElementKey)o).element;
            return element == other || element.equals(other) || other.equals(element);
        }
    }
}
